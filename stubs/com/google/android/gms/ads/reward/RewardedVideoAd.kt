// Stand-in for Google Mobile Ads RewardedVideoAd: loads and plays to the end on the main looper, no network.
package com.google.android.gms.ads.reward

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardedVideoAd {
    lateinit var rewardedVideoAdListener: RewardedVideoAdListener
    var isLoaded = false
        private set

    fun loadAd(adUnitId: String, request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            rewardedVideoAdListener.onRewardedVideoAdLoaded()
        }
    }

    /**
     * A loaded video is watched to the end and rewards; it must be loaded again before the next show.
     */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Handler(Looper.getMainLooper()).post {
            rewardedVideoAdListener.onRewardedVideoAdOpened()
            rewardedVideoAdListener.onRewardedVideoStarted()
            rewardedVideoAdListener.onRewardedVideoCompleted()
            // The reward is always 100 coins here; the library's reward type and amount come from
            // the ad unit.
            rewardedVideoAdListener.onRewarded(RewardItem("coins", 100))
            rewardedVideoAdListener.onRewardedVideoAdClosed()
        }
    }
}
