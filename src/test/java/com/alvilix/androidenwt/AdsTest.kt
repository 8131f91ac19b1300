/*
 * Robolectric tests of the game screen's ads, run with test purchases set on BillingClient. They
 * cover owned products removing ads, unpaid play alternating interstitial and video after the
 * stored delays, failed loads waiting the fail time, and the video offer dialog. Each test starts
 * through Game.start, steps the clock with drops and Host.idle, and reads the ads through
 * isLoaded: a shown ad stays unloaded until it reloads.
 */
package com.alvilix.androidenwt

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvilix.dialogs.VideoAdDialog
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent
import com.alvilix.utils.CoinsManager
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.reward.RewardedVideoAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// AdTimer defaults: fail 30 s, initial 60 s, secondary 90 s. Game.start() returns 6 to 12 s after
// the purchases were known (its setup runs the clock 6 s, then the train arrives in 6 s).
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Before fun setUp() {
        Host.setUpMedia()
        // The every-second-close flag lives in WordsTrainPlay's companion and outlives the screen.
        WordsTrainPlay::class.java.getDeclaredField("shouldShowInApp").apply { isAccessible = true }.setBoolean(null, false)
    }

    /**
     * Called with no products, so the next test starts with none owned.
     */
    @After fun tearDown() = BillingClient.setTestPurchases()

    private fun field(a: WordsTrainPlay, name: String): Any? =
        WordsTrainPlay::class.java.getDeclaredField(name).apply { isAccessible = true }.get(a)

    private fun interstitial(a: WordsTrainPlay) = field(a, "mInterstitialAd") as InterstitialAd
    private fun video(a: WordsTrainPlay) = field(a, "mRewardedVideoAd") as RewardedVideoAd
    private fun adButton(a: WordsTrainPlay) = a.findViewById<View>(R.id.ad_button)!!

    // The first letter dropped on its own wagon again: each drop may show an ad, none fills the train.
    private fun drop(a: WordsTrainPlay) = Game.drop(a, Game.letterFor(a, 0), Game.wagons(a)[0])

    /**
     * A product set before start reaches the screen during setup, so the ad button is gone and
     * neither ad object is created.
     */
    @Test fun ownedProductHidesAdButtonAndLoadsNoAds() {
        BillingClient.setTestPurchases("com.alvilix.androidenwt.producta")
        val play = Game.start()
        val a = play.get()
        assertEquals(View.GONE, adButton(a).visibility)
        assertNull(field(a, "mInterstitialAd"))
        assertNull(field(a, "mRewardedVideoAd"))
        Game.finish(play)
    }

    @Test fun unpaidLoadsBothAdsAndAllowsTheFirstAfterInitialTime() {
        val play = Game.start()
        val a = play.get()
        assertTrue(interstitial(a).isLoaded && video(a).isLoaded)
        assertTrue(adButton(a).isEnabled)
        // Start returns at 6 to 12 s, and each drop advances the clock by 1.02 s. So 47 s more
        // puts this drop before the 60 s initial delay, and the next one after it.
        Host.idle(47_000)
        drop(a) // at 53..59 s
        assertTrue(interstitial(a).isLoaded)
        Host.idle(7_000)
        drop(a) // at 61..67 s
        assertFalse(interstitial(a).isLoaded)
        Game.finish(play)
    }

    @Test fun dropsAlternateInterstitialAndVideoAndEverySecondCloseOffersTheFullVersion() {
        val play = Game.start()
        val a = play.get()
        // 55 s after start is 61 to 67 s, past the initial delay, so this drop shows the
        // interstitial; its close brings no offer.
        Host.idle(55_000)
        drop(a)
        assertFalse(interstitial(a).isLoaded)
        assertTrue(video(a).isLoaded)
        assertNull(ShadowDialog.getLatestDialog())
        // 90 s, the secondary delay, lets the interstitial reload. The next drop shows the video
        // instead, and that second close brings the full-version offer.
        Host.idle(90_000)
        assertTrue(interstitial(a).isLoaded)
        drop(a)
        assertTrue(interstitial(a).isLoaded)
        assertFalse(video(a).isLoaded)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertEquals(a.getString(R.string.inapp_title), alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle(10)
        assertEquals(InApp::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        Game.finish(play)
    }

    @Test fun adButtonVideoAdds100CoinsAndFailedLoadsRetryAfterFailTime() {
        val play = Game.start()
        val a = play.get()
        // 3 s after the button shows the video, the reward has added 100 coins, and the button
        // stays off while no video is loaded.
        adButton(a).performClick()
        Host.idle(3_000)
        assertEquals(100, CoinsManager(a).coins)
        assertFalse(adButton(a).isEnabled)
        video(a).rewardedVideoAdListener.onRewardedVideoAdFailedToLoad(0) // the retry comes after 30 s, not 90 s
        // The button is still off 29 s after the failed load and back at 31 s, so the retry used
        // the 30 s fail time.
        Host.idle(29_000)
        assertFalse(adButton(a).isEnabled)
        Host.idle(2_000)
        assertTrue(adButton(a).isEnabled)
        // 3 + 31 + 21 s after start is past 60 s, so only the failed interstitial can hold the
        // next ad back.
        Host.idle(21_000)
        interstitial(a).adListener.onAdFailedToLoad(0) // ads held back until the retry
        // This drop comes 28 s after the failure, before the 30 s retry, so no ad shows. The next
        // drop, about 31 s after the failure, shows one.
        Host.idle(28_000)
        drop(a)
        assertTrue(interstitial(a).isLoaded)
        Host.idle(2_000)
        drop(a)
        assertFalse(interstitial(a).isLoaded)
        Game.finish(play)
    }

    @Test fun videoOfferWatchShowsAVideoAndCancelOnlyCloses() {
        val events = mutableListOf<Any>()
        // Subscribed before start because a PublishSubject only delivers events published after
        // subscription.
        val sub = RxBus.listen(RxEvent.VideoAdEvent::class.java).subscribe { events += it }
        val play = Game.start()
        val a = play.get()
        fun offer(button: Int) {
            VideoAdDialog.show(a)
            Host.idle(10)
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<View>(button).performClick()
            Host.idle(10)
            assertFalse(d.isShowing)
        }
        offer(R.id.cancel_button)
        assertTrue(events.isEmpty())
        assertTrue(video(a).isLoaded)
        offer(R.id.watch_button)
        assertEquals(listOf(RxEvent.VideoAdEvent(true)), events)
        assertFalse(video(a).isLoaded)
        // RxBus outlives the test, so the subscription is disposed to keep later events out of
        // this list.
        sub.dispose()
        Game.finish(play)
    }
}
