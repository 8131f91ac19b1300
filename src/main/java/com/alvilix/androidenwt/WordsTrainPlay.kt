/*
 * A word-spelling game screen. It shows a picture of an object and lays its letters out shuffled
 * in a row. A train rolls in from the right, and the player drags each letter onto a wagon; once
 * every wagon holds a letter, the spelling is checked. Control runs createScenario →
 * initializeLettersPanel and setupTrain → startTrain → touchListener and checkMatchDaba →
 * checkWordIsCompleted → setNextWord, and the departure animation ends by calling startWordPlay
 * for the next word. Level, totalBoxes, matchedBoxes and the word counters live in the companion
 * object, so they outlast the activity until onDestroy resets them. Ads load only after the
 * billing callback finds no purchase.
 */
package com.alvilix.androidenwt

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.ilmasoft.aspectratioimageview.AspectRatioImageView
import com.alvilix.billing.BillingManager
import com.alvilix.dialogs.InAppDialog
import com.alvilix.dialogs.SettingsDialog
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.models.DabaModel
import com.alvilix.models.LetterModel
import com.alvilix.utils.AdMobHelper
import com.alvilix.utils.AdTimer
import com.alvilix.utils.AssetDecoder
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.CoinsManager
import com.alvilix.utils.DecodedAssets
import com.alvilix.utils.LevelManager
import com.alvilix.utils.MediaPlayerManager
import com.alvilix.utils.MyUtils
import com.alvilix.utils.PowerMenuUtils
import com.alvilix.utils.SettingsManager
import com.alvilix.utils.TrainMediaPlayerManager
import com.skydoves.powermenu.PowerMenu

import io.github.inflationx.calligraphy3.CalligraphyUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.disposables.CompositeDisposable

import java.util.Collections

/**
 * The class takes its own button clicks through onClick and billing results through the
 * BillingManager callbacks. The flags trainArriving, trainDeparting and hintEnabled decide which
 * buttons respond while animations or a hint are running.
 */
class WordsTrainPlay : BaseActivity(), View.OnClickListener, BillingManager.BillingUpdatesListener {

    /**
     * Created in loadInterstitialAd, which runs only from onPurchasesUpdated when no purchase is
     * found. initializeAdsTask and initializeVideoAdsTask read it.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var levelManager : LevelManager
    private lateinit var disposables: CompositeDisposable
    private lateinit var adTimer : AdTimer
    private lateinit var coinManager : CoinsManager
    /**
     * Created in loadVideoAd on the same no-purchase path as the interstitial.
     * reloadRewardedVideoAd requests a new video into this same object after each close or
     * failure.
     */
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    private lateinit var billingManager: BillingManager

    private lateinit var mSettingsManager: SettingsManager
    /**
     * Each handler holds its own group of delayed runnables, so removeCallbacksAndMessages(null)
     * on one clears only that group. The four groups are: interstitial timers, video timers, the
     * hint start delay, and the repeating smoke clouds.
     */
    private val adHandler = Handler()
    private val videoAdHandler = Handler()
    private val mHandler = Handler()
    private var smokeHandler  = Handler()

    /**
     * The current word as characters. Wagon i expects word[i]. word.indexOf picks a letter's
     * colour, so a repeated letter takes the colour of its first occurrence.
     */
    private lateinit var word : CharArray
    /**
     * Every word from R.array.objects_list, in resource order. A word's position here is the index
     * DecodedAssets uses for its picture and its spoken sound.
     */
    private lateinit var allWordsList: MutableList<String>
    /**
     * Holds only the words whose length equals totalBoxes, shuffled. correctAnsCount walks through
     * it one right answer at a time.
     */
    private lateinit var wordsList : MutableList<String>
    /**
     * Shuffled once per activity. Entries are picked by a letter's position in the word, so the
     * array needs at least as many colours as the longest word has letters.
     */
    private lateinit var colorsList : MutableList<Int>
    /**
     * The draggable buttons in on-screen order. Slot count shows word[wordIndexList[count]-1], so
     * this order differs from the word's order.
     */
    private lateinit var lettersList : MutableList<AppCompatButton>
    /**
     * Wagon views in train order, left to right after the engine. Each carries a DabaModel for
     * word[i] as its tag.
     */
    private lateinit var dabbasList : MutableList<AspectRatioImageView>
    /**
     * The alphabet from resources. playLetterSound looks up the upper-cased letter here to choose
     * its sound.
     */
    private lateinit var abcList: MutableList<String>
    /**
     * A shuffled arrangement of the one-based positions 1..totalBoxes. createUniqueIndexArray
     * fills it, and initializeLettersPanel and hintNextLetter read it.
     */
    private lateinit var wordIndexList: MutableList<Int>
    private lateinit var wordsModelList: MutableList<LetterModel>

    /**
     * Letter box width in pixels, set by setLetterBoxHW. The box height is 0.8 of this, and a
     * wagon is this plus one grid_1 margin wide.
     */
    var bWidth: Int = 0
    /**
     * The offset from the finger to the view's top-left, taken on ACTION_DOWN. Adding it back on
     * each move keeps the grab point under the finger.
     */
    var dX : Float = 0f
    var dY : Float = 0f
    /**
     * The number most recently drawn by numberPresentInArray.
     */
    var mNumber: Int = 0

    /**
     * Slack in pixels around a wagon within which a drop still counts. setEnvironment sets it to a
     * third of bWidth.
     */
    var dragdistance: Int = 0
    var levelMenu : PowerMenu? = null
    var screenHeight: Int = 0
    var screenWidth: Int = 0

    /**
     * A source-only marker placed on level. It leaves nothing in the compiled class and checks
     * nothing at run time.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Levels

    /**
     * Drag handling for the letter buttons. It is attached only when the train's arrival slide
     * ends, and removed during a hint and after a right word. Every event returns true, so the
     * button consumes the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    val touchListener = View.OnTouchListener { view, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - motionEvent.rawX
                dY = view.y - motionEvent.rawY


                // Raised elevation plus bringToFront keeps the dragged letter drawn above the
                // other letters and the train while it moves.
                ViewCompat.setElevation(view, resources.getDimension(R.dimen.grid_4))
                view.bringToFront()

                view.invalidate()
                view.requestLayout()
            }

            // A zero-duration animate() moves the view straight to the finger on each move event.
            // Adding dX and dY restores the grab offset.
            MotionEvent.ACTION_MOVE -> view.animate()
                    .x(motionEvent.rawX + dX)
                    .y(motionEvent.rawY + dY)
                    .setDuration(0)
                    .start()
            // On release, each wagon is tried in train order. The first one checkMatchDaba accepts
            // takes the letter, and checkMatchDaba has already moved the letter and updated
            // matchedBoxes.
            MotionEvent.ACTION_UP -> {


                var isMatched = false
                for (i in 0 until totalBoxes) {
                    if (checkMatchDaba(view, dabbasList[i])) {
                        isMatched = true

                        // Without a purchase, an ad may show after a successful drop once ads are
                        // allowed, but not on the drop that fills the last wagon.
                        if(!isPurchased){
                            if(shouldShowAds && matchedBoxes != totalBoxes){
                                initializeAdsTask()
                            }
                        }

                        val letterModel = view.tag as LetterModel

                        // The word check waits for the letter's sound to finish. It runs only when
                        // every wagon is counted as filled.
                        playLetterSound(letterModel.letter.toString()) {
                            if (matchedBoxes == totalBoxes) {
                                checkWordIsCompleted()
                            }
                        }

                        break
                    }

                }
                // The letter landed away from every wagon. If it had been placed, it gives up its
                // wagon and one matched count and gets its coloured text on the plain box back. In
                // every case it springs back to its home spot.
                if (!isMatched) {

                        val wordModel = view.tag as LetterModel
                        if (wordModel.isAdjust) {
                            matchedBoxes--
                            wordModel.isAdjust = false
                            val letterButton = view as AppCompatButton
                            letterButton.setTextColor(colorsList[word.indexOf(wordModel.letter!!)])
                            letterButton.background = ContextCompat.getDrawable(this,R.drawable.letter_bg_box)
                            resetDabba(wordModel)
                        }
                        letterPositionAnim(view, wordModel.initX, wordModel.initY)

                }
            }
        }
        true
    }

    override fun onBillingClientSetupFinished() {}

    /**
     * Each purchase with the named SKU hides the ad button and sets isPurchased. That flag later
     * decides whether ads show and whether levels 4 and 5 are locked.
     */
    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        purchases!!.forEach {
            Log.e("Tiitle","SKU: " + it.sku)
            if(it.sku == "com.alvilix.androidenwt.producta") {
                findViewById<AppCompatImageButton>(R.id.ad_button).visibility = View.GONE
                isPurchased = true
            }
        }

        // Without a purchase, both ad types start loading, and ads may show only after
        // adTimer.initialTime seconds have passed.
        if (!isPurchased) {
            loadInterstitialAd()
            loadVideoAd()
            scheduleAdTimer(adTimer.initialTime){
                shouldShowAds = true
            }
        }

    }

    override fun onConsumeFinished(token: String, result: Int) {}

    fun retryBannerAdLoad(){
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    /**
     * The delay is given in seconds and posted on adHandler. Example: 30 becomes a 30000 ms delay.
     */
    fun scheduleAdTimer(time: Long, runnable: Runnable){
        adHandler.postDelayed(runnable, time * 1000)
    }

    /**
     * Works like scheduleAdTimer but posts on videoAdHandler, so the two groups of timers can be
     * cleared separately.
     */
    fun scheduleVideoAdTimer(time: Long, runnable: Runnable){
        videoAdHandler.postDelayed(runnable, time * 1000)
    }

    /**
     * Prefers a loaded rewarded video and then clears shouldShowVideo. Otherwise it falls back to
     * a loaded interstitial, and with neither loaded it does nothing. Background music pauses
     * before either ad shows and resumes in the close callbacks.
     */
    fun initializeVideoAdsTask(){
        if(mRewardedVideoAd.isLoaded){
            BGMediaPlayerManager.getInstance().pause()
            mRewardedVideoAd.show()
            shouldShowVideo = false
        }else {
            if(mInterstitialAd.isLoaded){
                BGMediaPlayerManager.getInstance().pause()
                mInterstitialAd.show()
            }
        }
    }

    /**
     * Alternates the two ad types. A loaded interstitial shows when shouldShowVideo is false and
     * then sets it to true, so the next call goes to initializeVideoAdsTask. Example with both
     * loaded: interstitial, then video, then interstitial again.
     */
    fun initializeAdsTask(){

        if(mInterstitialAd.isLoaded && !shouldShowVideo){
            BGMediaPlayerManager.getInstance().pause()
            mInterstitialAd.show()
            shouldShowVideo = true
        } else {
            initializeVideoAdsTask()
        }
    }

    fun loadInterstitialAd(){
        mInterstitialAd = AdMobHelper.loadInterstitial(this, object : AdListener() {
            // shouldShowInApp flips on every ad close and is shared by both ad types, so the
            // in-app alert appears on every second close.
            override fun onAdClosed() {
                if(shouldShowInApp) {
                    MyUtils.inAppAlert(this@WordsTrainPlay)
                    shouldShowInApp = false
                } else {
                    shouldShowInApp = true
                }

                // Music resumes and ads stay off for adTimer.secondaryTime seconds. Then a fresh
                // interstitial is requested and ads are allowed again.
                BGMediaPlayerManager.getInstance().resume()
                shouldShowAds = false
                scheduleAdTimer(adTimer.secondaryTime){
                    retryAdLoad()
                    shouldShowAds = true
                }
                super.onAdClosed()
            }

            // After a load failure, ads stay off for adTimer.failTime seconds. Then they are
            // allowed again and another load is requested.
            override fun onAdFailedToLoad(errorCode: Int) {
                shouldShowAds = false
                scheduleAdTimer(adTimer.failTime){
                    shouldShowAds = true
                    retryAdLoad()
                }
                super.onAdFailedToLoad(errorCode)
            }
        })
    }

    private fun reloadRewardedVideoAd(){
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit),
                AdRequest.Builder().build())
    }

    private fun loadVideoAd(){
        mRewardedVideoAd = AdMobHelper.loadVideo(this, object : RewardedVideoAdListener{
            // Uses the same every-second-close in-app alert as the interstitial, through the
            // shared shouldShowInApp flag.
            override fun onRewardedVideoAdClosed() {
                if(shouldShowInApp) {
                    MyUtils.inAppAlert(this@WordsTrainPlay)
                    shouldShowInApp = false
                } else {
                    shouldShowInApp = true
                }

                // The ad button fades out over 100 ms and is disabled. onRewardedVideoAdLoaded
                // turns it back on when the next video arrives.
                val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f)
                ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageButton>(R.id.ad_button), alphaHolder).apply {
                    duration = 100
                    start()
                }

                findViewById<AppCompatImageButton>(R.id.ad_button).isEnabled = false
                // The 100 coins are granted only if onRewarded fired during this viewing. Clearing
                // the flag makes the reward count once.
                if(isVideoRewarded){
                    updateCoins(100)
                    isVideoRewarded = false
                }
                shouldShowAds = false
                BGMediaPlayerManager.getInstance().resume()
                // After adTimer.secondaryTime seconds a new video is requested and ads are allowed
                // again.
                scheduleVideoAdTimer(adTimer.secondaryTime){
                    reloadRewardedVideoAd()
                    shouldShowAds = true
                }
            }
            override fun onRewardedVideoAdLeftApplication() { }
            // A loaded video fades the ad button in over one second and enables it. onClick checks
            // isEnabled before showing the video.
            override fun onRewardedVideoAdLoaded() {
                val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f)
                ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageButton>(R.id.ad_button), alphaHolder).apply {
                    duration = 1000
                    start()
                }

                findViewById<AppCompatImageButton>(R.id.ad_button).isEnabled = true
            }
            override fun onRewardedVideoAdOpened() { }
            override fun onRewardedVideoStarted() { }
            override fun onRewarded(reward: RewardItem?) {
                isVideoRewarded = true
            }

            // A failed video load retries after adTimer.failTime seconds and leaves shouldShowAds
            // unchanged.
            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                scheduleVideoAdTimer(adTimer.failTime){
                    reloadRewardedVideoAd()
                }
            }
            override fun onRewardedVideoCompleted() { }

        })
    }


    fun retryAdLoad(){
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }


    /**
     * Reports RESULT_OK to the caller and swaps in fade transitions. trainFinalDepartureAnim calls
     * this once the train has left the screen.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
        overridePendingTransition(
                R.anim.fade_in,
                R.anim.fade_out)
    }

    /**
     * Background sound is set up again from the current settings each time the screen returns to
     * the foreground.
     */
    override fun onResume() {
        MyUtils.setBackgroundSound(this, mSettingsManager)
        super.onResume()
    }

    override fun onStop() {
        BGMediaPlayerManager.getInstance().stop()
        super.onStop()
    }

    /**
     * Home finishes the game only while the train is standing still. Refresh and hint also stay
     * off while a hint sequence is running.
     */
    override fun onClick(v: View?) {

        when(v?.id){

            R.id.home_button->{
                if(!trainArriving && !trainDeparting)
                    finishPlay()
            }
            R.id.settings_button->{
                SettingsDialog.show(this)
            }
            R.id.word_image->{
                imageClicked()
            }
            R.id.level_button->{
                if(levelMenu!!.isShowing) {
                    levelMenu?.dismiss()
                }else{
                    levelMenu?.showAsDropDown(v)
                }

            }
            R.id.refresh_button->{
                if (!trainDeparting && !trainArriving && !hintEnabled) {
                    refreshLetters()
                }
            }

            R.id.hint_button->{
                if (!hintEnabled && !trainDeparting && !trainArriving) {
                    hintStep1()
                }
            }

            // The ad button is enabled only while a rewarded video is loaded, so a tap on a faded
            // button is ignored.
            R.id.ad_button->{
                if (findViewById<AppCompatImageButton>(R.id.ad_button).isEnabled) {
                    initializeVideoAdsTask()
                }

            }
        }

    }

    /**
     * Sends every placed letter home and restores its look, then clears every wagon. Because
     * nothing stays placed, matchedBoxes can drop straight to 0.
     */
    private fun refreshLetters() {
        matchedBoxes = 0
        for (i in lettersList.indices) {
            val letter = lettersList[i]
            val letterModel = letter.tag as LetterModel
            if (letterModel.isAdjust) {
                letterModel.isAdjust = false
                letterPositionAnim(letter, letterModel.initX, letterModel.initY)
                letter.setTextColor(colorsList[word.indexOf(letterModel.letter!!)])
                letter.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
            }
        }
        resetTrainDabba()
    }

    /**
     * Clears the fixed flag and both letter links on every taken wagon. Moving the letters is left
     * to the caller.
     */
    private fun resetTrainDabba() {
        for (i in dabbasList.indices) {
            val daba = dabbasList[i]
            val dabaModel = daba.tag as DabaModel
            if (dabaModel.isFixed) {
                dabaModel.isFixed = false
                dabaModel.letterBox = null
                dabaModel.letterDropped = null
                Log.d("Boggy Index: ", i.toString())

            }
        }

    }
    /**
     * The single entry point for a new round. It is called after the first layout in onCreate,
     * after a level change fades out, and at the end of each departure.
     */
    fun startWordPlay() {
        createScenario()
    }

    fun initializeLevelsMenu(){

        // position is zero-based, so menu item 3 means level 4. The clicked item is selected first
        // and the menu closes.
        levelMenu = PowerMenuUtils.getLevelMenu(this, this){position, item ->
            levelMenu?.setSelectedPosition(position)
            levelMenu?.dismiss()
            // Without a purchase, positions 3 and 4 need levelManager unlocks. Both flags open
            // either level, while level4 alone opens position 3 only. Otherwise the menu selection
            // returns to the current level and the in-app dialog opens.
            if(!isPurchased && position > 2){

                   if(levelManager.level4 && levelManager.level5){
                       if (hintEnabled){
                           // A hint sequence still pending on mHandler is dropped before the level
                           // changes, and the hint and refresh buttons work again.
                           mHandler.removeCallbacksAndMessages(null)
                           hintEnabled = false
                       }
                       setSelectedLevel(position+1)
                       findViewById<AppCompatButton>(R.id.level_button).text = item.title

                   } else if (levelManager.level4 && position == 3){
                       if (hintEnabled){
                           mHandler.removeCallbacksAndMessages(null)
                           hintEnabled = false
                       }
                       setSelectedLevel(position+1)
                       findViewById<AppCompatButton>(R.id.level_button).text = item.title

                   }else {
                       levelMenu?.setSelectedPosition(level-1)
                       InAppDialog.show(this)
                   }

            } else {
                if (hintEnabled){
                    mHandler.removeCallbacksAndMessages(null)
                    hintEnabled = false
                }
                setSelectedLevel(position+1)
                // Only this branch stores the chosen level in the settings.
                mSettingsManager.level = position +1
                findViewById<AppCompatButton>(R.id.level_button).text = item.title
            }
        }


    }

    fun initializeColors(){
        colorsList = resources.getIntArray(R.array.hebrightcolors).toMutableList()
        Collections.shuffle(colorsList)

    }

    fun initializeWordsList(){
        allWordsList = resources.getStringArray(R.array.objects_list).toMutableList()
    }

    fun filterWordsList(){
        wordsList = mutableListOf()
        allWordsList.forEach {
            // Example: at HARD totalBoxes is 5, so only five-letter words remain. nextWord reads
            // wordsList[correctAnsCount], so the resource array must hold words of every length a
            // level asks for.
            if(it.length == totalBoxes ){
                wordsList.add(it)
            }
        }
        Collections.shuffle(wordsList)
    }

    /**
     * Choosing the current level again does nothing. Otherwise the counters restart and any
     * playing clip stops. initializeLevel sets totalBoxes before filterWordsList uses it, and the
     * scene fades out before the new round starts.
     */
    fun setSelectedLevel(newLevel: Int){
        if(newLevel != level){
            level = newLevel

            index = 0
            matchedBoxes = 0
            correctAnsCount = 0
            MediaPlayerManager.getInstance().stop()
            initializeLevel()
            filterWordsList()
            changeLevelScene()
        }
    }

    /**
     * Letters, the picture and the train fade out together over one second. The new round starts
     * from onAnimationEnd, so it is built on a scene that already looks empty.
     */
    private fun changeLevelScene() {

        val fadeOutObjs = mutableListOf<Animator>()

        lettersList.forEach {
            fadeOutObjs.add(ObjectAnimator.ofFloat(it, "alpha", 0f))
        }

        val wordContainerAnim = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.word_container), "alpha", 0f)
        val trainContainerAnim = ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.train_container), "alpha", 0f)


        fadeOutObjs.add(wordContainerAnim)
        fadeOutObjs.add(trainContainerAnim)

        AnimatorSet().apply {
            playTogether(fadeOutObjs)
            interpolator = AccelerateInterpolator()
            duration = 1000
            start()
            addListener(object : AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    startWordPlay()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }
    }

    /**
     * The picture card pulses to 1.1× and back over 600 ms. The word is spoken only when the sound
     * hint setting is on.
     */
    fun imageClicked(){
        findViewById<CardView>(R.id.word_card).bringToFront()

        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1.0f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f,1.0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<CardView>(R.id.word_card), scaleXHolder, scaleYHolder )
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 600
        animator.start()

        if(mSettingsManager.soundHint) {
            MediaPlayerManager.getInstance().play(this, DecodedAssets.getObjectSound(index))
        }
    }

    /**
     * The 100 ms delay gives the bar a measured height. The bar is then placed one height above
     * the top and slides back to its layout spot while fading in.
     */
    fun showTopBar(){
        Handler().postDelayed({
            findViewById<ConstraintLayout>(R.id.top_action_bar).y = -findViewById<ConstraintLayout>(R.id.top_action_bar).height.toFloat()

            val yHolder = PropertyValuesHolder.ofFloat("translationY", 0f)
            val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)

            ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.top_action_bar),yHolder, alphaHolder).apply {
                duration = 1500
                interpolator = FastOutSlowInInterpolator()
                start()
            }
        }, 100)
    }

    fun hideTopBarAndWord(){
        disappearWordAnim()
        hideTopBarAnim()

    }

    /**
     * After a one-second wait the bar slides up by its own height, out of view.
     */
    private fun hideTopBarAnim() {

        val yHolder = PropertyValuesHolder.ofFloat("translationY", -findViewById<ConstraintLayout>(R.id.top_action_bar).height.toFloat())
        ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.top_action_bar), yHolder).apply {
            startDelay = 1000
            interpolator = FastOutSlowInInterpolator()
            duration = 1500
            start()
        }
    }


    /**
     * Fades the letter buttons and the picture together over one second. The views stay in the
     * layout with alpha 0.
     */
    fun disappearWordAnim() {
        val fadeOutObjs = mutableListOf<Animator>()
        lettersList.forEach {
            fadeOutObjs.add(ObjectAnimator.ofFloat(it,"alpha", 0f))
        }
        fadeOutObjs.add(ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.word_container), "alpha", 0f))
        AnimatorSet().apply {
            playTogether(fadeOutObjs)
            interpolator = AccelerateInterpolator()
            duration = 1000
            start()
        }
    }

    /**
     * An open level menu closes first. Otherwise back acts like the home button, but only while
     * the train is not moving.
     */
    override fun onBackPressed() {
        if(levelMenu!!.isShowing){
            levelMenu?.dismiss()
        }else {
            if(!trainArriving && !trainDeparting)
                finishPlay()
        }

    }




    /**
     * Sets isPlayEnded so that finishPlay starts the exit only once. The exit ends with finish()
     * when the train has gone.
     */
    fun disappearScene() {
        isPlayEnded = true
        hideTopBarAndWord()
        trainFinalDepartureAnim()
    }

    /**
     * setContentView has to come before setEnvironment, which looks up views. The managers are
     * built first because setEnvironment reads the coins. The first word waits for one layout pass,
     * because the letter row is centred on the root width.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        screenHeight = ScreenUtils.getScreenHeight()
        screenWidth = ScreenUtils.getScreenWidth()

        setContentView(R.layout.activity_words_train_play)
        mSettingsManager = SettingsManager(this)
        coinManager = CoinsManager(this)
        levelManager = LevelManager(this)
        disposables = CompositeDisposable()
        adTimer = AdTimer(this)
        setEnvironment()
        showTopBar()

        registerSettingEvents()

        // The ads library is initialised here, but no ad loads until the billing callback reports
        // that nothing was purchased.
        MobileAds.initialize(this)
        billingManager = BillingManager(this, this)

        findViewById<ConstraintLayout>(R.id.root_container).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<ConstraintLayout>(R.id.root_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                startWordPlay()
            }
        })

    }

    /**
     * Every subscription is added to disposables, which onDestroy disposes, so bus events stop
     * reaching this screen once it is destroyed.
     */
    private fun registerSettingEvents() {
        disposables.add(RxBus.listen(RxEvent.VolumeEvent::class.java).subscribe{
            // The volume is multiplied by 0.01 for the player and stored unchanged in the
            // settings. Example: 50 becomes 0.5.
            BGMediaPlayerManager.getInstance().setVolume((it.volume * 0.01).toFloat())
            mSettingsManager.soundLevel = it.volume
        })

        disposables.add(RxBus.listen(RxEvent.SoundEvent::class.java).subscribe {
            MyUtils.setBackgroundSound(this, mSettingsManager)
        })
        // Hides or shows the picture without removing it from the layout, so nothing around it
        // moves.
        disposables.add(RxBus.listen(RxEvent.ImageHintEvent::class.java).subscribe {
            if(it.hint){
                findViewById<ConstraintLayout>(R.id.word_container).visibility = View.VISIBLE
            }else{
                findViewById<ConstraintLayout>(R.id.word_container).visibility = View.INVISIBLE
            }
        })

        disposables.add(RxBus.listen(RxEvent.FontEvent::class.java).subscribe {
            changeFont()
        })

        disposables.add(RxBus.listen(RxEvent.WTTextChangeEvent::class.java).subscribe{
            changeTextStyle()
        })
        disposables.add(RxBus.listen(RxEvent.VideoAdEvent::class.java).subscribe{
            initializeVideoAdsTask()
        })

        disposables.add(RxBus.listen(RxEvent.StartInAppEvent::class.java).subscribe{
            startActivity(Intent(this, InApp::class.java))
        })

        // Only the displayed coin count is refreshed from coinManager.
        disposables.add(RxBus.listen(RxEvent.LevelUnlockedEvent::class.java).subscribe{
            val coinsButton = findViewById<AppCompatButton>(R.id.coins_button)
            coinsButton.text = coinManager.coins.toString()
        })
    }

    /**
     * Applies the font chosen in settings, from the fonts folder, to each current letter button.
     */
    fun changeFont(){
        lettersList.forEach {
            CalligraphyUtils.applyFontToTextView(this, it, "fonts/" + mSettingsManager.font)
        }
    }

    fun changeTextStyle(){
        for(button in lettersList){
            changeTextStyle(button, button.text.toString())
        }
    }

    /**
     * textStyle 1 upper-cases and 2 lower-cases the text. Any other value leaves the text as it
     * is.
     */
    fun changeTextStyle(box: AppCompatButton?, alphabet: String?) {
        if(mSettingsManager.textStyle == 1){
            box?.text = alphabet?.toUpperCase()
            box?.invalidate()
            box?.requestLayout()
        }else if(mSettingsManager.textStyle == 2){
            box?.text = alphabet?.toLowerCase()
            box?.invalidate()
            box?.requestLayout()
        }
    }

    /**
     * Order matters here. The word list is filtered with whatever totalBoxes currently holds, and
     * dragdistance is derived only after setLetterBoxHW sets bWidth. Example: a bWidth of 108
     * gives a dragdistance of 36.
     */
    fun setEnvironment (){
        lettersList = mutableListOf()
        dabbasList = mutableListOf()
        abcList = resources.getStringArray(R.array.en_abc).toMutableList()

        initializeColors()
        initializeWordsList()
        filterWordsList()

        initializeLevelsMenu()
        registerListeners()
        setLetterBoxHW()

        val button = findViewById<AppCompatButton>(R.id.coins_button)
        button.setText(coinManager.coins.toString())
        dragdistance = bWidth/3


    }

    /**
     * Each call moves up one level. CHAMPION matches no branch and stays where it is.
     */
    fun increaseLevel(){

        when(level){
            EASY -> level = MEDIUM
            MEDIUM -> level = HARD
            HARD -> level = MASTER
            MASTER -> level = CHAMPION
        }

    }

    fun nextWord(){
        // index is the word's position in allWordsList, which DecodedAssets uses for the image and
        // the sound. correctAnsCount is the position in the filtered, shuffled list.
        index = allWordsList.indexOf(wordsList[correctAnsCount])

        // The word text serves as the picture's content description.
        findViewById<AppCompatImageView>(R.id.word_image).contentDescription = wordsList[correctAnsCount]
        findViewById<AppCompatImageView>(R.id.word_image).setImageBitmap(AssetDecoder.convertToBitmap(DecodedAssets.getObjectImage(index)))

        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f)
        // Fades the picture container back to full alpha over 1.5 s, after disappearWordAnim or
        // hideWordBox had faded it out.
        ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.word_container), alphaHolder).apply {
            interpolator = AccelerateInterpolator()
            duration = 1500
            start()
        }
    }

    fun registerListeners() {

        findViewById<AppCompatImageButton>(R.id.home_button).setOnClickListener (this)
        findViewById<AppCompatImageButton>(R.id.settings_button).setOnClickListener (this)
        findViewById<AppCompatImageView>(R.id.word_image).setOnClickListener (this)
        findViewById<AppCompatImageButton>(R.id.refresh_button).setOnClickListener (this)
        findViewById<AppCompatButton>(R.id.level_button).setOnClickListener (this)
        findViewById<AppCompatImageButton>(R.id.hint_button).setOnClickListener (this)
        findViewById<AppCompatImageButton>(R.id.ad_button).setOnClickListener (this)

    }

    /**
     * Starts a word. The counters and the once-per-word hint charge reset, the level sets
     * totalBoxes, and the next word's picture and letters are built. After the next layout pass
     * the letters' home spots are stored and the train is built.
     */
    fun createScenario() {

        wordsModelList = mutableListOf()
        matchedBoxes = 0
        firstAttempt = true
        hintUsed = false

        initializeLevel()
        nextWord()

        initializeLettersPanel()

        findViewById<ConstraintLayout>(R.id.root_container).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<ConstraintLayout>(R.id.root_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                initializeLettersLocation()
                setupTrain()
            }
        })

    }

    /**
     * The completion of the arrival sound is ignored. The arrival really ends in trainAppearAnim's
     * listener.
     */
    private fun startTrain() {

        trainAppearAnim()
        engineArrivalSmoke()
        playArrivalSound {

        }
    }

    /**
     * The sound plays only when the train sound setting is on, but the volume is set from
     * soundLevel on every call. Example: 80 becomes 0.8.
     */
    fun playDepartureSound(listener: MediaPlayer.OnCompletionListener){
        if(mSettingsManager.trainSound) {
            TrainMediaPlayerManager.getInstance().play(this, DecodedAssets.getTrainSound(1), listener)
        }

        TrainMediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel * 0.01).toFloat())
    }

    fun playArrivalSound(listener: MediaPlayer.OnCompletionListener){
        if(mSettingsManager.trainSound) {
            TrainMediaPlayerManager.getInstance().play(this, DecodedAssets.getTrainSound(0), listener)
        }
        TrainMediaPlayerManager.getInstance().setVolume((mSettingsManager.soundLevel * 0.01).toFloat())
    }

    /**
     * Reposts itself every 400 ms, so clouds keep coming until smokeHandler is cleared, which the
     * end of trainAppearAnim does.
     */
    fun engineArrivalSmoke() {

        smokeHandler.postDelayed({
            addArrivalCloud(findViewById<ConstraintLayout>(R.id.train_container).x)
            engineArrivalSmoke()
        }, 400)

    }

    /**
     * Each cloud is a new view anchored to the top of the train container and the root's left
     * edge. It is then moved to the train's x plus 1% of the train width. Example: a train at x
     * 500 with width 1000 puts the cloud at 510.
     */
    fun addArrivalCloud(trainPos: Float) {
        val cloudView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        cloudView.id = View.generateViewId()

        findViewById<ConstraintLayout>(R.id.root_container).addView(cloudView)
        cloudView.alpha = 1f


        // The root's current constraints are cloned and applied back, so the constraints of the
        // root's other children are kept while the cloud's two are added.
        val constraint = ConstraintSet()
        constraint.clone(findViewById<ConstraintLayout>(R.id.root_container))
        constraint.connect(cloudView.id, ConstraintSet.BOTTOM, findViewById<ConstraintLayout>(R.id.train_container).id, ConstraintSet.TOP, 0)
        constraint.connect(cloudView.id, ConstraintSet.LEFT,findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.LEFT, 0)
        constraint.applyTo(findViewById<ConstraintLayout>(R.id.root_container))


        cloudView.x = trainPos + (findViewById<ConstraintLayout>(R.id.train_container).width*0.01).toInt()
        cloudArrivalAnim(cloudView)
    }

    /**
     * Over one second the cloud rises a quarter of the screen height, grows from 0.95 to 1.7 and
     * fades out. It then removes itself from its parent.
     */
    fun cloudArrivalAnim(cloudView: AspectRatioImageView) {

        val yHolder = PropertyValuesHolder.ofFloat("translationY", -(screenHeight/4).toFloat())
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f)
        val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
        val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)
        ObjectAnimator.ofPropertyValuesHolder(cloudView, yHolder, alphaHolder, scaleXHolder, scaleYHolder).apply {
            duration = 1000
            start()
            addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }
                override fun onAnimationRepeat(animation: Animator?) {
                }
                override fun onAnimationCancel(animation: Animator?) {
                }
                override fun onAnimationEnd(animation: Animator?) {
                    // The faded cloud is no longer needed
                    (cloudView.parent as? ViewGroup)?.removeView(cloudView)
                }
            })
        }
    }

    /**
     * The train starts with its left edge at the root's right edge and slides back to its layout
     * spot over 5042 ms. Letters become draggable only when the slide ends.
     */
    fun trainAppearAnim() {
        trainArriving = true
        findViewById<ConstraintLayout>(R.id.train_container).alpha = 1f
        findViewById<ConstraintLayout>(R.id.train_container).x = findViewById<ConstraintLayout>(R.id.root_container).width.toFloat()
        val translationXHolder = PropertyValuesHolder.ofFloat("translationX", 0f)
        ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.train_container), translationXHolder).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 5042
            start()
            addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }
                override fun onAnimationRepeat(animation: Animator?) {
                }
                override fun onAnimationCancel(animation: Animator?) {
                }
                override fun onAnimationEnd(animation: Animator?) {
                    trainArriving = false
                    // Ending the slide also stops the arrival smoke loop.
                    smokeHandler.removeCallbacksAndMessages(null)
                    addTouchListeners()
                }
            })
        }


    }

    /**
     * Runs 100 ms after layout so that each button's x and y are settled. These become the home
     * spots that spring-backs, refresh and hints return to.
     */
    fun initializeLettersLocation() {
        Handler().postDelayed({
            lettersList.forEach {
                val letterModel = it.tag as LetterModel
                letterModel.initX = it.x
                letterModel.initY = it.y
            }
        }, 100)
    }


    /**
     * The isPlayEnded check stops a second tap from starting the exit twice. The flag is cleared
     * only in onDestroy.
     */
    fun finishPlay() {
        if(!isPlayEnded) {
            if(levelMenu!!.isShowing)
                levelMenu?.dismiss()
            disappearScene()
        }
    }

    // Fills wordIndexList with the numbers 1..totalBoxes in random order
    fun createUniqueIndexArray(){

        // The empty loop body repeats numberPresentInArray, which adds a fresh number and returns
        // false, or returns true on a repeat so another number is drawn. For three boxes the
        // result may be [2, 3, 1].
        wordIndexList = mutableListOf<Int>()

        for(i in 1..totalBoxes) {
            do {

            } while (numberPresentInArray())
        }
    }

    /**
     * Wraps the context with ViewPump so that the Calligraphy font setup applies to views created
     * for this screen.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Draws with MyUtils.getRandom(1, totalBoxes+1). A number not yet in the list is added and
     * gives false; a repeat gives true.
     */
    fun numberPresentInArray(): Boolean {
        mNumber = MyUtils.getRandom(1, totalBoxes+1)
        if(!wordIndexList.contains(mNumber)) {
            wordIndexList.add(mNumber)
            return false
        }
        return true
    }

    fun initializeLettersPanel(){

        // The picture index and the letters come from the same allWordsList entry, so both show
        // the same word.
        word = allWordsList[index].toCharArray()

        // The previous word's buttons are removed from the root before the new ones are built.
        if(lettersList.size > 0){
            lettersList.forEach {
                findViewById<ConstraintLayout>(R.id.root_container).removeView(it)
            }
        }
        lettersList.clear()

        val margin = resources.getDimension(R.dimen.grid_1).toInt()
        // Example: three boxes of 108 px with 8 px margins give 2·8 + 3·108 = 340. A 1080 px root
        // then gives sX = (1080 − 340) / 2 = 370.
        val contentWidth = (margin * (totalBoxes-1)) + (bWidth * totalBoxes)

        val sX = (findViewById<ConstraintLayout>(R.id.root_container).width - contentWidth).div(2)


        createUniqueIndexArray()

        for (count in word.indices){
            // A one-based entry becomes a zero-based position, so an entry of 2 puts word[1] into
            // slot count.
            val letterIndex = wordIndexList[count]-1
            val letterButton = createLetterBox(word[letterIndex], letterIndex)
            // Ids come from resources named letter1, letter2 and so on, looked up by name.
            val resID = MyUtils.getResID("letter${count+1}","id", this)
            letterButton.id = resID
            findViewById<ConstraintLayout>(R.id.root_container).addView(letterButton)
            // Each button starts invisible, and the fade-in after the loop reveals them all
            // together.
            letterButton.alpha = 0f


            val squareConstraint1 = ConstraintSet()

            squareConstraint1.clone(findViewById<ConstraintLayout>(R.id.root_container))
            // The width is fixed by layoutParams, so the ratio sets the height. The two
            // constraints hold the button vertically between the letters guideline and the train
            // guideline.
            squareConstraint1.setDimensionRatio(letterButton.id,"W, 0.8 : 1")
            squareConstraint1.connect(letterButton.id, ConstraintSet.TOP, findViewById<Guideline>(R.id.letters_top_guideline).id, ConstraintSet.BOTTOM, 0)
            squareConstraint1.connect(letterButton.id, ConstraintSet.BOTTOM, findViewById<Guideline>(R.id.train_top_guideline).id, ConstraintSet.TOP, 0)
            squareConstraint1.applyTo(findViewById<ConstraintLayout>(R.id.root_container))

            findViewById<ConstraintLayout>(R.id.root_container).requestLayout()
            findViewById<ConstraintLayout>(R.id.root_container).invalidate()

            // x is set after the constraints, which shifts the button from its constrained spot
            // into its slot in the row.
            letterButton.x = getAlphabetX(sX, count, margin).toFloat()
            lettersList.add(count, letterButton)
        }

        val fadeInObjs = mutableListOf<Animator>()

        lettersList.forEach {
            fadeInObjs.add(ObjectAnimator.ofFloat(it, "alpha", 1f))
        }

        AnimatorSet().apply {
            playTogether(fadeInObjs)
            interpolator = AccelerateInterpolator()
            duration = 1500
            start()
        }
    }

    /**
     * Slot i starts i box widths and i margins after startingPoint. Example: with sX 370, bWidth
     * 108 and margin 8, the slots sit at 370, 486 and 602.
     */
    fun getAlphabetX(startingPoint:Int,i :Int, margin: Int) : Int {

        return if(i ==0)
            startingPoint
        else startingPoint + (bWidth *i) + (margin*i)

    }

    /**
     * Two springs, one per axis, move the view to (x, y). Stiffness 50 with low bounce gives a
     * slow return that overshoots a little.
     */
    fun letterPositionAnim(view: View?, x: Float, y: Float){

        createSpringAnim(view, DynamicAnimation.Y).animateToFinalPosition(y)
        createSpringAnim(view, DynamicAnimation.X).animateToFinalPosition(x)

    }
    fun letterHintPositionAnim(view: View?, x: Float, y: Float){

        createHintSpringAnim(view, DynamicAnimation.Y).animateToFinalPosition(y)
        createHintSpringAnim(view, DynamicAnimation.X).animateToFinalPosition(x)

    }

    /**
     * Stiffness 1500 with no bounce snaps the letter into place almost at once. It is used when a
     * letter is dropped back onto its own wagon.
     */
    fun letterFastFixPositionAnim(view: View?, x: Float, y: Float){

        createFastFixSpringAnim(view, DynamicAnimation.Y).animateToFinalPosition(y)
        createFastFixSpringAnim(view, DynamicAnimation.X).animateToFinalPosition(x)

    }
    fun createFastFixSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return SpringAnimation(view, property).setSpring(SpringForce().apply {
            stiffness = 1500f
            dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        })
    }
    fun createSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return SpringAnimation(view, property).setSpring(SpringForce().apply {
            stiffness = 50f
            dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
        })
    }

    /**
     * The same spring as createSpringAnim, used for the moves a hint makes and for putting letters
     * back afterwards.
     */
    fun createHintSpringAnim(view: View?, property: DynamicAnimation.ViewProperty): SpringAnimation {
        return  SpringAnimation(view, property).setSpring(SpringForce().apply {
            stiffness = 50f
            dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
        })


    }

    /**
     * The button is bWidth wide and 0.8·bWidth tall. Its LetterModel tag keeps the letter and its
     * position in the word, which the hint and the wagon checks compare.
     */
    fun createLetterBox(letter: Char?, index: Int?):AppCompatButton{
        val letterBox = AppCompatButton(this@WordsTrainPlay)
        letterBox.layoutParams = ConstraintLayout.LayoutParams(bWidth, (bWidth*0.8).toInt())

        val text = if(mSettingsManager.textStyle == 1){
            letter.toString().toUpperCase()
        } else{
            letter.toString().toLowerCase()
        }
        letterBox.text = text


        letterBox.tag = LetterModel(letter, index)
        letterBox.gravity = Gravity.CENTER
        // The colour comes from the letter's first position in word, so two equal letters look the
        // same.
        letterBox.setTextColor(colorsList[word.indexOf(letter!!)])
        // Clearing the transformation method stops the button from upper-casing the text itself,
        // so textStyle alone decides the case.
        letterBox.transformationMethod = null
        letterBox.background = ContextCompat.getDrawable(this@WordsTrainPlay, R.drawable.letter_bg_box)
        // The text size adjusts between 12 and bWidth/3 in steps of 1, counted in dip.
        letterBox.setAutoSizeTextTypeUniformWithConfiguration(12, (bWidth / 3f).toInt(), 1, TypedValue.COMPLEX_UNIT_DIP )
        val padding = (bWidth / 16f).toInt()
        letterBox.setPadding(padding, padding,padding, padding)
        CalligraphyUtils.applyFontToTextView(this@WordsTrainPlay, letterBox, "fonts/" + mSettingsManager.font)

        return letterBox
    }


    /**
     * Sends the train off with its departure sound and a smoke cloud every 600 ms. The next word
     * starts when trainDepartureAnim ends.
     */
    private fun setNextWord() {

        if(level == CHAMPION && index == wordsList.size){
            index = 0
            correctAnsCount = 0
            Collections.shuffle(wordsList)
        }

        trainDepartureAnim()
        playDepartureSound {

        }
        engineSmoke()


    }

    /**
     * The picture fades out after a three-second wait, while the success sounds are playing.
     */
    private fun hideWordBox(){

        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f)
        ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.word_container), alphaHolder).apply {
            duration = 1000
            startDelay = 3000
            interpolator = AccelerateInterpolator()
            start()
        }
    }

    fun engineSmoke() {

        smokeHandler.postDelayed({
            addCloud(findViewById<ConstraintLayout>(R.id.train_container).x)
            engineSmoke()
        }, 600)

    }

    /**
     * Works like addArrivalCloud, but the cloud starts exactly at the train's x and the loop runs
     * every 600 ms.
     */
    fun addCloud(trainPos: Float) {
        val cloudView = AspectRatioImageView(this)
        cloudView.setBackgroundResource(R.drawable.engine_smoke)
        cloudView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        cloudView.id = View.generateViewId()

        findViewById<ConstraintLayout>(R.id.root_container).addView(cloudView)
        cloudView.alpha = 1f

        val constraint = ConstraintSet()
        constraint.clone(findViewById<ConstraintLayout>(R.id.root_container))
        constraint.connect(cloudView.id, ConstraintSet.BOTTOM, findViewById<ConstraintLayout>(R.id.train_container).id, ConstraintSet.TOP, 0)
        constraint.connect(cloudView.id, ConstraintSet.LEFT,findViewById<ConstraintLayout>(R.id.root_container).id, ConstraintSet.LEFT)
        constraint.applyTo(findViewById<ConstraintLayout>(R.id.root_container))


        cloudView.x = trainPos
        cloudAnim(cloudView)
    }

     fun cloudAnim(cloudView: AspectRatioImageView) {

         val yHolder = PropertyValuesHolder.ofFloat("translationY", -(screenHeight/4).toFloat())
         val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f)
         val scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.95f, 1.7f)
         val scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.95f, 1.7f)
         // The same rise, growth and fade as cloudArrivalAnim. Here the removal listener is added
         // before start.
         ObjectAnimator.ofPropertyValuesHolder(cloudView, yHolder, scaleXHolder, scaleYHolder, alphaHolder).apply {
            duration = 1000
            // The faded cloud is no longer needed
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    (cloudView.parent as? ViewGroup)?.removeView(cloudView)
                }
            })
            start()
        }
    }

    /**
     * The letters move left with the train, so the built word leaves on its wagons. Each letter's
     * translation becomes −(root width − x), and the train moves one root width to the left; all
     * of this runs together over 4911 ms.
     */
    fun trainDepartureAnim() {

        trainDeparting = true
        val animObjs = mutableListOf<Animator>()
        if (lettersList.size > 0) {
            for (i in lettersList.indices) {
                animObjs.add(ObjectAnimator.ofFloat(lettersList[i], "translationX", -(findViewById<ConstraintLayout>(R.id.root_container).width.toFloat() - lettersList[i].x)))
            }
        }

        val translationXHolder = PropertyValuesHolder.ofFloat("translationX", -findViewById<ConstraintLayout>(R.id.root_container).width.toFloat())
        animObjs.add(ObjectAnimator.ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.train_container), translationXHolder))

        AnimatorSet().apply {
            playTogether(animObjs)
            interpolator = AccelerateInterpolator()
            duration = 4911
            start()
            addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }
                override fun onAnimationRepeat(animation: Animator?) {
                }
                override fun onAnimationCancel(animation: Animator?) {
                }
                // The next word's round begins once the train has gone, and the smoke loop is
                // stopped after that.
                override fun onAnimationEnd(animation: Animator?) {
                    trainDeparting = false
                    startWordPlay()
                    smokeHandler.removeCallbacksAndMessages(null)

                }
            })
        }

    }

    /**
     * Used when leaving the game. The train drives off by one screen width with smoke and sound,
     * and the activity finishes when it is gone.
     */
    fun trainFinalDepartureAnim() {
        trainDeparting = true
        engineSmoke()
        playDepartureSound {

        }


        val translationXHolder = PropertyValuesHolder.ofFloat("translationX", -ScreenUtils.getScreenWidth().toFloat())
        ObjectAnimator
                .ofPropertyValuesHolder(findViewById<ConstraintLayout>(R.id.train_container), translationXHolder).apply {
                    interpolator = AccelerateInterpolator()
                    duration = 4911
                    start()
                    addListener(object : AnimatorListener{
                        override fun onAnimationStart(animation: Animator?) {

                        }

                        override fun onAnimationRepeat(animation: Animator?) {

                        }

                        override fun onAnimationCancel(animation: Animator?) {

                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            trainDeparting = false
                            finish()
                        }

                    })
                }


    }

    // Frees the wagon that holds this very letter button (not a twin of its letter)
    private fun resetDabba(thisModel: LetterModel) {
        for (i in dabbasList.indices) {
            val dabaModel = dabbasList[i].tag as DabaModel
            val letterDropped = dabaModel.letterDropped
            if (dabaModel.isFixed && letterDropped == thisModel) {
                dabaModel.isFixed = false
                dabaModel.letterDropped = null
                return
            }
            Log.d("Reset Boggy Index: ", i.toString())
        }
    }

    /**
     * A hit test in root coordinates. Wagon positions are relative to the train container, so the
     * container's left and top are added; this holds once the arrival slide has left the container
     * with no translation. Example: for a wagon spanning 200–320 and dragdistance 36, x must lie
     * between 164 and 356, and x + width must stay below 356.
     */
    fun checkMatchDaba(view: View, dropTarget: View): Boolean {

        val x = view.x
        val y = view.y

        val r = x + view.width
        val b = y + view.height

        val dabaLeft = findViewById<ConstraintLayout>(R.id.train_container).left + dropTarget.x
        val dabaTop = findViewById<ConstraintLayout>(R.id.train_container).top +  dropTarget.y
        val dabaRight = findViewById<ConstraintLayout>(R.id.train_container).left + dropTarget.right
        val dabaBottom = findViewById<ConstraintLayout>(R.id.train_container).top + dropTarget.bottom

        if (x > dabaLeft - dragdistance && x < dabaRight + dragdistance && y > dabaTop - dragdistance && y < dabaBottom + dragdistance
                && r < dabaRight + dragdistance && b < dabaBottom + dragdistance) {


            val dabaModel = dropTarget.tag as DabaModel
            val letterModel = view.tag as LetterModel

            // The letter is dropped back on the wagon it already sits in, so it only snaps back
            // to the same right-aligned spot as a normal drop, and matchedBoxes stays the same.
            if(letterModel == dabaModel.letterDropped){
                letterFastFixPositionAnim(view, dabaLeft + (dropTarget.width - view.width), dabaTop)
                return true
            }

            // Counting works like this. The target wagon adds 1, which is cancelled if it was
            // already taken, since its count just passes to the new letter. A letter leaving
            // another wagon subtracts 1 and frees that wagon. Example: A in wagon 0 (count 1)
            // dragged to empty wagon 1 gives +1 then −1, leaving the count at 1.
            matchedBoxes++
            if(dabaModel.isFixed){
                matchedBoxes--

                if(letterModel.isAdjust){
                    matchedBoxes--
                    resetDabba(letterModel)
                }

                // The letter already sitting in the taken wagon goes home and loses its placed
                // look. It keeps no count, because the wagon's count passed to the new letter.
                val fixedLetter = dabaModel.letterBox
                val fixedLetterModel = fixedLetter?.tag as LetterModel
                fixedLetterModel.isAdjust = false
                fixedLetter!!.setTextColor(colorsList[word.indexOf(fixedLetterModel.letter!!)])
                fixedLetter.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)

                letterPositionAnim(fixedLetter, fixedLetterModel.initX, fixedLetterModel.initY)

            } else{
                if(letterModel.isAdjust){
                    matchedBoxes--
                    resetDabba(letterModel)
                }

            }
            // The letter and wagon are linked both ways. The letter snaps right-aligned to the
            // wagon's top and turns white on its own colour.
            letterModel.isAdjust = true
            dabaModel.isFixed = true
            dabaModel.letterBox = view as AppCompatButton// dragged button
            dabaModel.letterDropped = letterModel

            letterPositionAnim(view, dabaLeft + (dropTarget.width - view.width), dabaTop)
            view.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            view.background = ColorDrawable(colorsList[word.indexOf(letterModel.letter!!)])

            return true
        }
        return false
    }

    /**
     * The sound is chosen by the upper-cased letter's position in abcList.
     */
    fun playLetterSound(letter: String, listener: MediaPlayer.OnCompletionListener){
        MediaPlayerManager.getInstance().play(this, DecodedAssets.getABCSound(abcList.indexOf(letter.toUpperCase())), listener)
    }

    /**
     * Called only when matchedBoxes equals totalBoxes, so each wagon is expected to hold a letter.
     * Wagons compare letters, not positions, so two equal letters swapped still count as right.
     */
    private fun checkWordIsCompleted() {

        var isMatched = true
        dabbasList.forEach {
            val currentDabaModel = it.tag as DabaModel
            val letterDroppedModel = currentDabaModel.letterDropped as LetterModel
            if(currentDabaModel.letter != letterDroppedModel.letter) {

                isMatched = false
            }

        }

        if(!isMatched) {

            // A wrong word costs level × 5 coins, but only on the first wrong try, because
            // createScenario resets firstAttempt. Example: at HARD the charge is −15.
            if(firstAttempt){
                updateCoins(-level*5)
                firstAttempt = false
            }

            MediaPlayerManager.getInstance().play(this,DecodedAssets.getSadSound(MyUtils.getRandom(0, 6)) )

        }else {

            // Dragging stops for the rest of this word. The word's sound plays and is followed by
            // a random happy clip.
            removeTouchListeners()
            MediaPlayerManager.getInstance().play(this, DecodedAssets.getObjectSound(index), MediaPlayer.OnCompletionListener {
                MediaPlayerManager.getInstance().play(this, DecodedAssets.getHappySound(MyUtils.getRandom(0, 6)))
            })

            correctEvaluation()
            hideWordBox()
            // Without a purchase, levels above 3 go on only when levelManager has unlocked them:
            // level 4 needs level4, level 5 needs both, as in the level menu. Otherwise the
            // in-app dialog is shown and play restarts at EASY.
            if (!isPurchased) {
                if (level > 3) {
                    if (levelManager.level5 && levelManager.level4) {
                        setNextWord()
                    } else {
                        if (levelManager.level4 && level == 4) {
                            setNextWord()
                        } else {
                            InAppDialog.show(this)
                            replayLevel()
                        }
                    }
                }else setNextWord()
            } else {
                setNextWord()
            }
        }



    }
    /**
     * Sends play back to EASY with the three-letter word list, then lets the train leave as it
     * does after a right word.
     */
    private fun replayLevel() {
        correctAnsCount = 0
        index = 0
        level = EASY
        initializeLevel()
        filterWordsList()
        setNextWord()
    }

    private fun addTouchListeners() {
        lettersList.forEach{
            it.setOnTouchListener(touchListener)
        }
    }

    private fun removeTouchListeners() {
        lettersList.forEach{
            it.setOnTouchListener(null)
        }
    }

    /**
     * Each right word earns 10 × level coins. When the list runs out, the level rises and the list
     * is rebuilt; at CHAMPION the count steps back by one so wordsList[correctAnsCount] stays in
     * range. Example: with 12 five-letter words, the twelfth right word at HARD moves play to
     * MASTER with correctAnsCount 0.
     */
    private fun correctEvaluation(){
        correctAnsCount++

        coinBubbleAnim(10*level)

        if(wordsList.size <= correctAnsCount) {

            if(level == CHAMPION){
                correctAnsCount--
            } else correctAnsCount = 0
            increaseLevel()
            initializeLevel()
            filterWordsList()
        }


    }
        /**
         * Clears the old train and adds the engine plus one wagon per letter. The arrival starts
         * only after the container's next layout pass, once the widths are known.
         */
        fun setupTrain() {
            resetTrain()
            val engine = addTrainEngine()
            if(totalBoxes > 0) {
                for(i in 0 until totalBoxes) {
                    addDabba(i, engine)
                }
            }
            findViewById<ConstraintLayout>(R.id.train_container).invalidate()
            findViewById<ConstraintLayout>(R.id.train_container).requestLayout()
            findViewById<ConstraintLayout>(R.id.train_container).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    findViewById<ConstraintLayout>(R.id.train_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    startTrain()
                }

            })

    }

        /**
         * The container is hidden while it is rebuilt, and trainAppearAnim sets its alpha back to
         * 1.
         */
        private fun resetTrain() {
            findViewById<ConstraintLayout>(R.id.train_container).alpha = 0f
            dabbasList.clear()
            findViewById<ConstraintLayout>(R.id.train_container).removeAllViews()
        }

        /**
         * Wagon i is attached to wagon i−1, or to the engine when i is 0, so wagons must be added
         * in order. Each is bWidth plus one grid_1 wide and sits on the container's bottom.
         */
        private fun addDabba(i :Int, engine :AspectRatioImageView){
            val boxView = AspectRatioImageView(this)

            boxView.id = MyUtils.getResID("train_dabba${i+1}", "id", this)
            boxView.setAspectRatioEnabled(true)
            boxView.setDominantMeasurement(0)
            boxView.setBackgroundResource(R.drawable.train_dabba)

            // The wagon's tag records the letter it expects and its position. checkWordIsCompleted
            // and the hint read them.
            boxView.tag = DabaModel(word[i],i)
            findViewById<ConstraintLayout>(R.id.train_container).addView(boxView)
            val squareConstraint = ConstraintSet()

            squareConstraint.clone(findViewById<ConstraintLayout>(R.id.train_container))

            squareConstraint.constrainWidth(boxView.id, bWidth + resources.getDimension(R.dimen.grid_1).toInt())

            if(i>0){
                val previousBox = dabbasList[i-1]
                squareConstraint.connect(boxView.id, ConstraintSet.LEFT, previousBox.id, ConstraintSet.RIGHT, 0)

            }else{
                squareConstraint.connect(boxView.id, ConstraintSet.LEFT, engine.id, ConstraintSet.RIGHT, 0)
            }


            squareConstraint.connect(boxView.id, ConstraintSet.BOTTOM, findViewById<ConstraintLayout>(R.id.train_container).id, ConstraintSet.BOTTOM, 0)
            squareConstraint.applyTo(findViewById<ConstraintLayout>(R.id.train_container))

            dabbasList.add(boxView)
        }

        /**
         * The engine is stretched to the container's full height. Its id comes from a resource
         * named train_engine.
         */
        private fun addTrainEngine(): AspectRatioImageView {
            val engineView = AspectRatioImageView(this)

            engineView.id = MyUtils.getResID("train_engine", "id", this)
            engineView.setAspectRatioEnabled(true)
            engineView.setDominantMeasurement(1)
            engineView.setBackgroundResource(R.drawable.train_engine)

            findViewById<ConstraintLayout>(R.id.train_container).addView(engineView)
            val squareConstraint = ConstraintSet()

            squareConstraint.clone(findViewById<ConstraintLayout>(R.id.train_container))
            squareConstraint.connect(engineView.id, ConstraintSet.TOP, findViewById<ConstraintLayout>(R.id.train_container).id, ConstraintSet.TOP, 0)
            squareConstraint.connect(engineView.id, ConstraintSet.BOTTOM, findViewById<ConstraintLayout>(R.id.train_container).id, ConstraintSet.BOTTOM, 0)
            squareConstraint.applyTo(findViewById<ConstraintLayout>(R.id.train_container))

            findViewById<ConstraintLayout>(R.id.train_container).requestLayout()
            findViewById<ConstraintLayout>(R.id.train_container).invalidate()

            return engineView
        }

    /**
     * Handlers, billing and subscriptions are released first, so no delayed task or event runs on
     * a destroyed screen. The companion values last as long as the process, so they are reset here
     * for the next visit.
     */
    override fun onDestroy() {
        adHandler.removeCallbacksAndMessages(null)
        videoAdHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
        smokeHandler.removeCallbacksAndMessages(null)
        billingManager.destroy()

        disposables.dispose()

        matchedBoxes = 0
        index = 0
        totalBoxes = 3
        correctAnsCount = 0
        isPlayEnded = false
        trainDeparting = false
        trainArriving = false
        isPurchased = false
        shouldShowAds = false
        hintEnabled = false
        firstAttempt = true
        hintUsed = false
        isVideoRewarded = false
        level = EASY
        shouldShowVideo = false
        super.onDestroy()
    }

    /**
     * Sets the level button's label, the menu selection and totalBoxes. totalBoxes is level + 2,
     * so MASTER (4) uses six-letter words.
     */
    fun initializeLevel() {
        when(level){
            EASY -> {
                findViewById<AppCompatButton>(R.id.level_button).text =  getString(R.string.level1)
                levelMenu?.setSelectedPosition(0)
                totalBoxes = 3

            }
            MEDIUM -> {
                findViewById<AppCompatButton>(R.id.level_button).text =  getString(R.string.level2)
                levelMenu?.setSelectedPosition(1)
                totalBoxes = 4

            }

            HARD -> {
                findViewById<AppCompatButton>(R.id.level_button).text =  getString(R.string.level3)
                levelMenu?.setSelectedPosition(2)
                totalBoxes = 5

            }

            MASTER -> {
                findViewById<AppCompatButton>(R.id.level_button).text =  getString(R.string.level4)
                levelMenu?.setSelectedPosition(3)
                totalBoxes = 6
            }
            CHAMPION -> {
                findViewById<AppCompatButton>(R.id.level_button).text =  getString(R.string.level5)
                levelMenu?.setSelectedPosition(4)
                totalBoxes = 7
            }
        }
    }

    /**
     * The box is a tenth of the screen width, capped at 19% of the height. Example: 2340 × 1080
     * gives 234, which is capped to 205.
     */
    fun setLetterBoxHW(){

        bWidth = screenWidth / 10

        if(bWidth > screenHeight * 0.19){
            bWidth = (screenHeight * 0.19).toInt()
        }
    }

    /**
     * Shared game state kept on the class itself. It carries across rounds and activity instances
     * until onDestroy resets it.
     */
    companion object  {

        const val MEDIUM = 2
        const val EASY = 1
        const val HARD = 3
        const val MASTER = 4
        const val CHAMPION = 5

        /**
         * The number of right answers at this level, which is also the position of the next word
         * in wordsList.
         */
        var correctAnsCount = 0

        /**
         * The position of the current word in allWordsList.
         */
        private var index = 0

        private var hintIndex = 0
        /**
         * The number of wagons counted as holding a letter. checkMatchDaba, failed drops and
         * refresh change it.
         */
        var matchedBoxes = 0
        /**
         * Letters per word and wagons per train, set by initializeLevel.
         */
        var totalBoxes = 3

        private var firstAttempt = true
        private var hintUsed = false
        private var hintEnabled = false
        private  var isPlayEnded = false
        internal var isPurchased = false
        private var shouldShowAds = false
        private var shouldShowInApp = false
        private var isVideoRewarded = false
        private var shouldShowVideo = false

        private var trainArriving = false
        private var trainDeparting = false

        @Levels
        var level = EASY

    }


    /**
     * The coin total changes only when the bubble animation ends, about two seconds later.
     */
    private fun updateCoins(coins: Int) {
            coinBubbleAnim(coins)
    }

    /**
     * The bubble shows a text such as "+10" or "- 5". It waits one second, then rises by its own
     * height and fades over one second. At the end the coins are added and shown, and the bubble
     * moves back down by its height to where it started.
     */
    private fun coinBubbleAnim(coins: Int) {

        findViewById<AppCompatTextView>(R.id.coins_bubble).text = if(coins < 0)"- ${-coins}" else "+${coins}"
        ViewCompat.setElevation(findViewById<AppCompatTextView>(R.id.coins_bubble), resources.getDimension(R.dimen.grid_1))
        findViewById<AppCompatTextView>(R.id.coins_bubble).alpha = 1f
        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatTextView>(R.id.coins_bubble),
                PropertyValuesHolder.ofFloat("translationY", 0f, -findViewById<AppCompatTextView>(R.id.coins_bubble).height.toFloat()),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                )
        animator.duration = 1000
        animator.startDelay = 1000
        animator.start()
        animator.addListener(object : AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?){}
            override fun onAnimationEnd(animation: Animator?) {
                coinManager.coins = coinManager.coins + coins
                val coinsButton = findViewById<AppCompatButton>(R.id.coins_button)
                coinsButton.setText(coinManager.coins.toString())

                findViewById<AppCompatTextView>(R.id.coins_bubble).y = findViewById<AppCompatTextView>(R.id.coins_bubble).y + findViewById<AppCompatTextView>(R.id.coins_bubble).height
            }
            override fun onAnimationCancel(animation: Animator?){}
            override fun onAnimationStart(animation: Animator?){}
        })

    }

    /**
     * A hint needs more than one coin and charges level × 5 only once per word. Misplaced and
     * unplaced letters move onto their right wagons, and after 600 ms the letters are spoken in
     * order. The models are left unchanged, so hintStep2 can put everything back.
     */
    private fun hintStep1() {

        if(coinManager.coins > 1){
            hintEnabled = true
            if(!hintUsed) {
                updateCoins(-level*5)
                hintUsed = true
            }

            for (item in dabbasList){
                val dabaModel = item.tag as DabaModel
                val letterDroppedModel = dabaModel.letterDropped

                if(dabaModel.isFixed){

                    // Compares the wagon's position with the letter's position in the word. An
                    // equal letter taken from another position therefore counts as misplaced here.
                    if(dabaModel.index!=letterDroppedModel!!.index){
                        val fixedLetter = dabaModel.letterBox
                        fixToCorrectBoggy(fixedLetter)

                    }
                }
            }
            lettersList.forEach {
                val letterModel = it.tag as LetterModel

                if(!letterModel.isAdjust){
                    fixLetterToBoggy(it)
                }
            }
            mHandler.postDelayed({
                runHint()
            }, 600)
        } else {
            Toast.makeText(this, getString(R.string.no_coin_for_hint), Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Moves the letter, right-aligned, onto the wagon for its own word position and gives it the
     * placed look, without linking it to that wagon.
     */
    private fun fixLetterToBoggy(box: AppCompatButton?) {
        val letterBoxModel = box?.tag as LetterModel
        val currentBoggyIndex = letterBoxModel.index!!

        val fixedBoggy = dabbasList[currentBoggyIndex]

        val dabaLeft = findViewById<ConstraintLayout>(R.id.train_container).left + fixedBoggy.x
        val dabaTop = findViewById<ConstraintLayout>(R.id.train_container).top + fixedBoggy.y
        letterHintPositionAnim(box, dabaLeft + (fixedBoggy.width - box!!.width), dabaTop)
        box.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        box.background = ColorDrawable(colorsList[word.indexOf(letterBoxModel.letter!!)])

    }

    private fun fixToCorrectBoggy(box: AppCompatButton?) {
        val letterBoxModel = box?.tag as LetterModel
        val correctBoggy = dabbasList[letterBoxModel.index!!]
        val dabaLeft = findViewById<ConstraintLayout>(R.id.train_container).left + correctBoggy.x
        val dabaTop = findViewById<ConstraintLayout>(R.id.train_container).top +  correctBoggy.y
        letterHintPositionAnim(box, dabaLeft + (correctBoggy.width - box!!.width), dabaTop)

    }

    /**
     * Touch is turned off while the letters are spoken, and the chain starts at the word's first
     * letter.
     */
    private fun runHint() {
        removeTouchListeners()
        hintIndex = 0
        hintNextLetter(hintIndex)
    }

    /**
     * lettersList[count] holds word[wordIndexList[count]-1], so the button showing
     * word[letterIndex] is the one whose entry is letterIndex+1.
     */
    private fun hintNextLetter(letterIndex: Int) {
        val alphabet = word[letterIndex].toString()
        val box = lettersList[wordIndexList.indexOf(letterIndex+1)]
        hintScaleAnim(box, alphabet)
    }

    private fun hintScaleAnim(box: AppCompatButton, alphabet: String) {
        findViewById<CardView>(R.id.word_card).bringToFront()

        ObjectAnimator.ofPropertyValuesHolder(box,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f,1.0f)
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 600
            start()
        }
        // Each letter's sound ends by starting the next one. After the last, the whole word is
        // spoken and hintStep2 runs.
        playLetterSound(alphabet) {
            hintIndex++
            if(hintIndex < lettersList.size){
                hintNextLetter(hintIndex)
            }else if(hintIndex == lettersList.size) {

                MediaPlayerManager.getInstance().play(this, DecodedAssets.getObjectSound(index), MediaPlayer.OnCompletionListener {
                    hintStep2()
                })


            }
        }
    }

    /**
     * Letters that were not really placed go home with their plain look, placed letters go back to
     * their own wagons, and dragging resumes.
     */
    private fun hintStep2() {
        lettersList.forEach {
            val letterModel = it.tag as LetterModel

            if(!letterModel.isAdjust){
                resetHintLetters(it)
            }
        }
        dabbasList.forEach {
            val dabaModel = it.tag as DabaModel
            if(dabaModel.isFixed) {
                resetToFixedBoggy(it)
            }

        }
        hintEnabled = false
        addTouchListeners()

    }

    private fun resetHintLetters(box: AppCompatButton) {

        val currentLetters = box.tag as LetterModel
        letterHintPositionAnim(box, currentLetters.initX, currentLetters.initY)
        box.setTextColor(colorsList[word.indexOf(currentLetters.letter!!)])
        box.background = ContextCompat.getDrawable(this, R.drawable.letter_bg_box)
    }

    /**
     * Puts a wagon's linked letter back, right-aligned, on that wagon after the hint moved it
     * away.
     */
    private fun resetToFixedBoggy(boggy: AspectRatioImageView) {
        val dabaModel = boggy.tag as DabaModel
        val fixedBox = dabaModel.letterBox

        val dabaLeft = findViewById<ConstraintLayout>(R.id.train_container).left + boggy.x
        val dabaTop = findViewById<ConstraintLayout>(R.id.train_container).top +  boggy.y

        letterHintPositionAnim(fixedBox, dabaLeft + (boggy.width - fixedBox!!.width), dabaTop)

    }
}
