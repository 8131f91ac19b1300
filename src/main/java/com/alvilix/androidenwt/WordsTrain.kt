/*
 * Runs the start screen of a train-themed game: tapping start plays a departure scene, and
 * finishing the next screen brings the train back. On departure the title, more-apps button and
 * clouds slide off, the engine drives left while a self-reposting Handler callback spawns smoke
 * puffs, and when the engine animation ends the game screen is opened for a result. A RESULT_OK
 * from that screen plays the arrival scene, which reverses the exits and re-enables the buttons
 * when the engine lands. The companion flags trainArriving and trainDeparting gate the back button
 * while either scene runs, and smokeHandler's queue is cleared when each train animation ends. At
 * creation the activity also loads assets in the background, fetches ad delays over the network,
 * subscribes to two event buses and may show a rate dialog.
 */
package com.alvilix.androidenwt

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.ilmasoft.aspectratioimageview.AspectRatioImageView
import com.galvivia.captchadialog.CaptchaDialog
import com.alvilix.models.AdsTimeModel
import com.alvilix.moreapps.MoreApps
import com.alvilix.moreapps.events.RxBus
import com.alvilix.moreapps.events.RxEvent
import com.alvilix.moreapps.utils.MyHttpClient
import com.alvilix.utils.AdTimer
import com.alvilix.utils.DecodedAssets
import com.alvilix.utils.LocaleManager
import com.alvilix.utils.MediaPlayerManager
import com.alvilix.utils.MyUtils
import com.alvilix.utils.Network
import com.alvilix.utils.SettingsManager
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.vorlonsoft.android.rate.AppRate

import cz.msebera.android.httpclient.Header

import io.reactivex.disposables.CompositeDisposable

import org.jetbrains.anko.doAsync

/**
 * The activity is its own click listener for the two buttons that registerListeners wires up.
 */
class WordsTrain : BaseActivity(), View.OnClickListener {

    lateinit var decodedAssets: DecodedAssets
    lateinit var mSettingsManager: SettingsManager
    /**
     * Time of the last back press in milliseconds. Because it starts at 0, the first press always
     * shows the exit toast instead of closing.
     */
    private var back_pressed: Long? = 0L
    /**
     * Tags the game-screen launch so onActivityResult can recognise its reply.
     */
    private var REQUEST_CODE: Int = 99
    /**
     * Read once in onCreate. screenHeight sets how far each smoke puff rises.
     */
    var screenHeight = 0
    var screenWidth = 0

    /**
     * Holds the repeating smoke callbacks. Only removeCallbacksAndMessages(null), called in the
     * train animation end listeners and in onDestroy, stops the loops.
     */
    private val smokeHandler = Handler()
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private val TIME_DELAY = 1000
    /**
     * Being in the companion object, these flags are shared by every WordsTrain instance, not kept
     * per activity, which is why onDestroy resets them.
     */
    companion object {
        private var trainArriving = false
        private var trainDeparting = false
    }
    private lateinit var disposables: CompositeDisposable

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.start_button -> {
                disappearScene()
            }

            R.id.more_apps -> {
                CaptchaDialog(this, object : CaptchaDialog.CaptchaDialogInterface {
                    // Runs when the dialog calls back: opens MoreApps, limited to this app's own
                    // package, with a fixed langCode of "en".
                    override fun captchaMatched(matched: Boolean) {
                        val intent = Intent(this@WordsTrain, MoreApps::class.java)
                        intent.setPackage(this@WordsTrain.packageName)
                        intent.putExtra("langCode", "en")
                        startActivity(intent)
                    }
                }).show()
            }

        }
    }

    /**
     * Disabling the buttons first stops a second tap from restarting the sequence mid-flight.
     * Every start() call returns at once, so all exit animations run in parallel, and engineSmoke
     * starts the 600 ms puff loop.
     */
    fun disappearScene() {
        disableButton()
        titleDisappearAnim()
        moreAppsDisappear()
        cloudDisappear()
        cloudDisappear2()
        trainAnim()
        engineSmoke()
    }

    /**
     * Mirror of disappearScene, run from onActivityResult. The buttons stay disabled until
     * trainAppearAnim's end listener enables them again.
     */
    fun appearScene() {
        trainArriving = true
        titleAppearAnim()
        moreAppsAppear()
        cloudAppear()
        cloudAppear2()
        trainAppearAnim()
        engineArrivalSmoke()
        playArrivalSound()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // decodedAssets is assigned on a background thread, so reading it before that finishes
        // throws for an uninitialized lateinit.
        doAsync {
            // Every other read of assets in this class goes through static DecodedAssets calls,
            // not this field.
            decodedAssets = DecodedAssets(this@WordsTrain)
        }
        mSettingsManager = SettingsManager(this)

        disposables = CompositeDisposable()
        // Screen size is read from the display, not the layout, so it is ready before
        // setContentView.
        screenHeight = com.blankj.utilcode.util.ScreenUtils.getScreenHeight()
        screenWidth = com.blankj.utilcode.util.ScreenUtils.getScreenWidth()
        setContentView(R.layout.activity_words_train)

        // This must come after setContentView, because findViewById returns views only once the
        // layout is inflated.
        registerListeners()
        showRateUsDialog()

        listenEvents()
        getAdsTime()
    }

    /**
     * Does nothing when no network is available. On success the body is parsed as JSON and only
     * the first model is used; an empty list does nothing. Any exception, including a null body or
     * a null delay inside doAction, is caught and printed. HTTP failures are only logged.
     */
    fun getAdsTime() {
        if (Network.isAvailable(this)) {

            var adsTimeModelList: List<AdsTimeModel>? = null
            val params = RequestParams()
            val url = resources.getString(R.string.ads_timer_url)
            MyHttpClient.get(this, url, params, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        // A null body throws NullPointerException here, and the catch below
                        // handles it.
                        val text = String(responseBody!!)
                        adsTimeModelList = AdsTimeModel.parseJson(text)

                        if (adsTimeModelList!!.size > 0) {
                            doAction(adsTimeModelList?.get(0))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
                    Log.e("Response", "" + responseBody + " " + error)
                }
            })
        }
    }

    /**
     * Sets the three interstitial delays on a fresh AdTimer. A null model or any null delay throws
     * at its !!, and onSuccess's try block catches that.
     */
    fun doAction(model: AdsTimeModel?) {
        val adTimer = AdTimer(this)
        adTimer.setFailTime(model?.getInterstitialFailedDelay()!!)
        adTimer.setInitialTime(model.getInterstitialFirstAdDelay()!!)
        adTimer.setSecondaryTime(model.getInterstitialAdDelay()!!)
    }

    private fun analyticsEvent(app: String) {
        val bundle = Bundle()
        bundle.putString("app_name", app)
    }

    private fun purchaseEvent(app: String) {
        val bundle = Bundle()
        bundle.putString("purchase_details", app)
    }

    /**
     * Both subscriptions go into disposables so onDestroy can end them. The two RxBus classes come
     * from different packages, so each event type is heard on its own bus.
     */
    private fun listenEvents() {
        val event = RxBus.listen(RxEvent.AppClickEvent::class.java)
                .subscribe { t -> analyticsEvent(t.name) }
        disposables.add(event)

        val eventPurchase = com.alvilix.events.RxBus.listen(com.alvilix.events.RxEvent.AppPurchaseEvent::class.java)
                .subscribe { t -> purchaseEvent(t.name) }
        disposables.add(eventPurchase)
    }

    fun registerListeners() {
        this.findViewById<AppCompatImageButton>(R.id.start_button)
                .setOnClickListener(this)

        this.findViewById<AppCompatImageButton>(R.id.more_apps)
                .setOnClickListener(this)
    }

    /**
     * monitor() records this launch toward AppRate's conditions. The dialog then appears only
     * after 3 days from install and 10 launches, and after "later" it waits the 3-day remind
     * interval.
     */
    fun showRateUsDialog() {
        AppRate.with(this)
                .setThemeResId(R.style.AlertDialogTheme)
                .setInstallDays(3.toByte())
                .setLaunchTimes(10.toByte())
                .setRemindInterval(3.toByte())
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener {
                    // Only the positive button opens the store listing.
                    if (it.toInt() == DialogInterface.BUTTON_POSITIVE) {
                        MyUtils.openMarket(this, packageName)
                    }
                }
                .monitor()

        AppRate.showRateDialogIfMeetsConditions(this)
    }

    /**
     * With a single target value, the animator starts from the view's current translation. For
     * example, a 200 px tall title moves from 0 to -200 and fades out over 2 s. The height is read
     * when this is called, so the layout must already be measured.
     */
    fun titleDisappearAnim() {
        val animatedValues = PropertyValuesHolder
                .ofFloat(
                        "translationY",
                        (-this.findViewById<ConstraintLayout>(R.id.title_container).height.toFloat()))
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<ConstraintLayout>(R.id.title_container), animatedValues, alpha)
                .apply {
                    interpolator = FastOutSlowInInterpolator()
                    duration = 2000
                    start()
                }
    }

    /**
     * Shifts the button right by its right margin plus its width, e.g. 16 + 48 = 64 px, which
     * moves it past the screen edge while it fades.
     */
    fun moreAppsDisappear() {
        val lp = this.findViewById<AppCompatImageButton>(R.id.more_apps).layoutParams as ConstraintLayout.LayoutParams
        val animatedValues = PropertyValuesHolder
                .ofFloat(
                        "translationX",
                        (lp.rightMargin.toFloat() + this.findViewById<AppCompatImageButton>(R.id.more_apps).width))
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)

        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<AppCompatImageButton>(R.id.more_apps), animatedValues, alpha)
                .apply {
                    interpolator = FastOutSlowInInterpolator()
                    duration = 2000
                    start()
                }
    }

    /**
     * Translation 0 returns the button to its laid-out position after moreAppsDisappear moved it.
     */
    fun moreAppsAppear() {
        val animatedValues = PropertyValuesHolder
                .ofFloat("translationX", 0f)
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<AppCompatImageButton>(R.id.more_apps), animatedValues, alpha)
                .apply {
                    interpolator = AccelerateInterpolator()
                    duration = 2000
                    start()
                }
    }

    /**
     * Moves the cloud left by its left margin plus its width, so it leaves past the left edge. The
     * set's duration and interpolator apply to the one child animator, and alpha is left
     * unchanged.
     */
    fun cloudDisappear() {
        val params = (this.findViewById<AspectRatioImageView>(R.id.cloud).layoutParams as ConstraintLayout.LayoutParams)

        AnimatorSet()
                .apply {
                    interpolator = AccelerateInterpolator()
                    duration = 2000
                    play(ObjectAnimator
                            .ofFloat(
                                    this@WordsTrain.findViewById<AspectRatioImageView>(R.id.cloud),
                                    "translationX",
                                    (-(params.leftMargin.toFloat() + this@WordsTrain.findViewById<AspectRatioImageView>(R.id.cloud).width))))

                    start()
                }
    }

    /**
     * OvershootInterpolator carries the cloud slightly past translation 0 before it settles there.
     */
    fun cloudAppear() {
        val animatedValues = PropertyValuesHolder
                .ofFloat("translationX", 0f)
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<AspectRatioImageView>(R.id.cloud), alpha, animatedValues)
                .apply {
                    interpolator = OvershootInterpolator()
                    duration = 2000
                    start()
                }
    }

    /**
     * Mirror of cloudDisappear for the second cloud: moves right by marginEnd plus its width.
     */
    fun cloudDisappear2() {
        val params = (this.findViewById<AspectRatioImageView>(R.id.cloud2).layoutParams as ConstraintLayout.LayoutParams)

        AnimatorSet()
                .apply {
                    interpolator = AccelerateInterpolator()
                    duration = 2000
                    play(ObjectAnimator
                            .ofFloat(
                                    this@WordsTrain.findViewById<AspectRatioImageView>(R.id.cloud2),
                                    "translationX",
                                    (params.marginEnd.toFloat() + this@WordsTrain.findViewById<AspectRatioImageView>(R.id.cloud2).width)))

                    start()
                }
    }

    fun cloudAppear2() {
        val animatedValues = PropertyValuesHolder
                .ofFloat(
                        "translationX",
                        0f)
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<AspectRatioImageView>(R.id.cloud2), alpha, animatedValues)
                .apply {
                    interpolator = OvershootInterpolator()
                    duration = 2000
                    start()
                }
    }

    /**
     * At 4000 ms this takes twice as long as the title's exit.
     */
    fun titleAppearAnim() {
        val animatedValues = PropertyValuesHolder
                .ofFloat("translationY", 0f)
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<ConstraintLayout>(R.id.title_container), animatedValues, alpha)
                .apply {
                    interpolator = FastOutSlowInInterpolator()
                    duration = 4000
                    start()
                }
    }

    // Keeps puffing smoke until the arrival animation clears the handler
    fun engineArrivalSmoke() {
        smokeHandler.postDelayed({
            addArrivalCloud(this.findViewById<AspectRatioImageView>(R.id.train_engine).x)
            // Each run re-posts itself with no counter, so puffs appear every 400 ms until the
            // handler is cleared.
            engineArrivalSmoke()
        }, 400)
    }

    /**
     * Both buttons stay disabled for the whole departure, the game screen and the arrival.
     */
    fun disableButton() {
        this.findViewById<AppCompatImageButton>(R.id.start_button).isEnabled = false
        this.findViewById<AppCompatImageButton>(R.id.more_apps).isEnabled = false
    }

    fun enableButton() {
        this.findViewById<AppCompatImageButton>(R.id.start_button).isEnabled = true
        this.findViewById<AppCompatImageButton>(R.id.more_apps).isEnabled = true
    }

    // Keeps puffing smoke until the departure animation clears the handler
    fun engineSmoke() {
        smokeHandler.postDelayed({
            addCloud(this.findViewById<AspectRatioImageView>(R.id.train_engine).x)
            engineSmoke()
        }, 600)
    }

    /**
     * Creates one smoke puff at horizontal position x. Vertically, the puff is anchored with its
     * bottom to the engine's top and its start to the parent's start, then setX sets its
     * horizontal place.
     */
    fun addCloud(x: Float) {
        AspectRatioImageView(this).apply cloud@{
            setBackgroundResource(R.drawable.engine_smoke)

            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // ConstraintSet connects views by id, so the new view needs a unique one.
            id = View.generateViewId()
            (this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container)).addView(this)
            alpha = 1f
            ConstraintSet().apply {
                // Cloning after addView puts the new puff into the set. applyTo then keeps the
                // existing constraints and adds the two new ones.
                clone(this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container))

                connect(this@cloud.id, ConstraintSet.BOTTOM, this@WordsTrain.findViewById<AspectRatioImageView>(R.id.train_engine).id, ConstraintSet.TOP)
                connect(this@cloud.id, ConstraintSet.START, this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.START)

                applyTo(this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container))
            }
            // Raises the puff's z-order by the grid_1 dimension.
            ViewCompat.setElevation(this, resources.getDimension(R.dimen.grid_1))
            setX(x)

            cloudAnim(this)
        }
    }

    /**
     * Each puff rises a quarter of the screen height, e.g. -480 px on a 1920 px screen, while it
     * grows from 0.95 to 1.7 scale and fades from 1 to 0 over 1 s.
     */
    fun cloudAnim(cloudView: AspectRatioImageView) {
        val translationY = PropertyValuesHolder
                .ofFloat(
                        "translationY",
                        -(screenHeight / 4).toFloat())
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f)

        val scaleX: PropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
        val scaleY: PropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)

        ObjectAnimator
                .ofPropertyValuesHolder(cloudView, translationY, scaleX, scaleY, alpha)
                .apply {
                    duration = 1000
                    // The faded puff is no longer needed
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            (cloudView.parent as? ViewGroup)?.removeView(cloudView)
                        }
                    })
                    start()
                }
    }

    /**
     * Same as addCloud, but no elevation is set and the puff sits 1% of the engine's width to the
     * right, truncated. For example, a 300 px engine gives 3.0, which becomes 3 px.
     */
    fun addArrivalCloud(x: Float) {
        AspectRatioImageView(this).apply cloud@{
            setBackgroundResource(R.drawable.engine_smoke)

            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            id = View.generateViewId()
            (this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container)).addView(this)
            alpha = 1f
            ConstraintSet().apply {
                clone(this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container))

                connect(this@cloud.id, ConstraintSet.BOTTOM, this@WordsTrain.findViewById<AspectRatioImageView>(R.id.train_engine).id, ConstraintSet.TOP)
                connect(this@cloud.id, ConstraintSet.START, this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.START)

                applyTo(this@WordsTrain.findViewById<ConstraintLayout>(R.id.root_container))
            }
            setX(x + (this@WordsTrain.findViewById<AspectRatioImageView>(R.id.train_engine).width * 0.01).toInt())

            cloudArrivalAnim(this)
        }
    }

    /**
     * Same motion and cleanup as cloudAnim, used for the arrival puffs.
     */
    fun cloudArrivalAnim(cloudView: AspectRatioImageView) {
        val translationY = PropertyValuesHolder
                .ofFloat(
                        "translationY",
                        -(screenHeight / 4).toFloat())
        val alpha: PropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0f)

        val scaleX: PropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
        val scaleY: PropertyValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)

        ObjectAnimator
                .ofPropertyValuesHolder(cloudView, translationY, scaleX, scaleY, alpha)
                .apply {
                    duration = 1000
                    // The faded puff is no longer needed
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            (cloudView.parent as? ViewGroup)?.removeView(cloudView)
                        }
                    })
                    start()
                }
    }

    /**
     * Plays the departure sound with an empty completion listener and moves the engine left by the
     * full screen width over 4911 ms.
     */
    fun trainAnim() {
        trainDeparting = true
        playDepartureSound {

        }

        val animatedValues = PropertyValuesHolder
                .ofFloat(
                        "translationX",
                        -com.blankj.utilcode.util.ScreenUtils.getScreenWidth().toFloat())

        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<AspectRatioImageView>(R.id.train_engine), animatedValues)
                .apply {
                    interpolator = AccelerateInterpolator()
                    duration = 4911
                    start()

                    // The listener is attached after start() but still gets onAnimationEnd,
                    // because the animation ends on a later frame.
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            // Stops the departure smoke loop before the game screen opens.
                            smokeHandler.removeCallbacksAndMessages(null)
                            startTrainPlay()
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }

                    })
                }
    }

    /**
     * Setting x to the root's width changes translationX so the engine starts just past the right
     * edge. For example, with a layout left of 100 and a root 1080 wide, translationX becomes 980
     * and then animates to 0.
     */
    fun trainAppearAnim() {
        trainArriving = true
        this.findViewById<AspectRatioImageView>(R.id.train_engine).x = this.findViewById<ConstraintLayout>(R.id.root_container).width.toFloat()
        val animatedValues = PropertyValuesHolder
                .ofFloat(
                        "translationX",
                        0f)

        ObjectAnimator
                .ofPropertyValuesHolder(this.findViewById<AspectRatioImageView>(R.id.train_engine), animatedValues)
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = 5042
                    start()

                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        // Only here does the arrival finish: back presses are allowed again, the
                        // smoke stops and the buttons work again.
                        override fun onAnimationEnd(animation: Animator?) {
                            trainArriving = false
                            smokeHandler.removeCallbacksAndMessages(null)
                            enableButton()
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationStart(animation: Animator?) {
                        }
                    })
                }
    }

    /**
     * The companion flags outlive this instance, so they are reset here. Clearing smokeHandler
     * also stops pending callbacks that would otherwise keep using this activity's views.
     */
    override fun onDestroy() {
        trainArriving = false
        trainDeparting = false
        smokeHandler.removeCallbacksAndMessages(null)
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Back presses are ignored while the train moves. Otherwise a press within 1000 ms of the
     * previous one exits: press at t shows the toast, and a press at t+800 passes t+1000 > t+800
     * and closes.
     */
    override fun onBackPressed() {
        if (!trainArriving && !trainDeparting) {

            if (back_pressed!! + TIME_DELAY > System.currentTimeMillis()) super.onBackPressed()
            else Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_SHORT).show()
            back_pressed = System.currentTimeMillis()

        }
    }

    /**
     * Clears the departing flag, passes the current locale language to the game screen, and uses a
     * fade transition in place of the default one.
     */
    fun startTrainPlay() {
        trainDeparting = false
        val intent = Intent(applicationContext, WordsTrainPlay::class.java).apply {
            putExtra("langCode", LocaleManager.getLanguage(this@WordsTrain))
        }

        startActivityForResult(intent, REQUEST_CODE)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onStop() {
        // Stops whatever the shared media player is playing when the activity leaves the screen.
        MediaPlayerManager.getInstance().stop()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK reply to REQUEST_CODE runs the arrival scene.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            appearScene()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The settings sound level is scaled by 0.01 for setVolume, e.g. 75 becomes 0.75. The volume
     * is set right after playback starts.
     */
    fun playDepartureSound(listener: MediaPlayer.OnCompletionListener) {
        MediaPlayerManager.getInstance().play(this, DecodedAssets.getTrainSound(1), listener)
        MediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel * 0.01).toFloat())
    }

    /**
     * Plays train sound 0 with no completion listener, at the same scaled volume as the departure
     * sound.
     */
    fun playArrivalSound() {
        MediaPlayerManager.getInstance().play(this, DecodedAssets.getTrainSound(0))
        MediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel * 0.01).toFloat())
    }
}
