/*
 * Builds AdMob interstitial and rewarded video ads and starts loading them. Callers keep the
 * returned ad and learn the load result through the listener they pass.
 */
package com.alvilix.utils

import android.app.Activity
import com.alvilix.androidenwt.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

/**
 * Each call creates an ad, sets its listener and starts loading it.
 */
object AdMobHelper {

    fun loadInterstitial(activity: Activity, listener: AdListener): InterstitialAd {
        val ad = InterstitialAd(activity)
        // The listener is set before loadAd, so no load callback is missed.
        ad.adListener = listener
        ad.loadAd(AdRequest.Builder().build())
        return ad
    }

    fun loadVideo(activity: Activity, listener: RewardedVideoAdListener): RewardedVideoAd {
        val ad = MobileAds.getRewardedVideoAdInstance(activity)
        ad.rewardedVideoAdListener = listener
        // The ad unit ID is read from the video_ad_unit string resource.
        ad.loadAd(activity.getString(R.string.video_ad_unit), AdRequest.Builder().build())
        return ad
    }
}
