// Stand-in for Google Mobile Ads InterstitialAd: loads and shows on the main looper, no network.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {
    /**
     * Unlike the library's optional listener, this one must be set before loadAd.
     */
    lateinit var adListener: AdListener
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            adListener.onAdLoaded()
        }
    }

    /**
     * A loaded ad opens and closes at once; it must be loaded again before the next show.
     */
    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Handler(Looper.getMainLooper()).post {
            adListener.onAdOpened()
            adListener.onAdClosed()
        }
    }
}
