// Stand-in for Google Mobile Ads RewardItem: the reward of a watched video.
package com.google.android.gms.ads.reward

class RewardItem(val type: String, val amount: Int)
