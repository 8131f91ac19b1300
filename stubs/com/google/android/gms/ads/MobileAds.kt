// Stand-in for Google Mobile Ads MobileAds: nothing to initialize; hands out a new stand-in rewarded video ad.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.reward.RewardedVideoAd

object MobileAds {
    fun initialize(context: Context) {}

    fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}
