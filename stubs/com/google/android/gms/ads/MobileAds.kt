// Stand-in for Google Mobile Ads, an ad service that is not rebuilt (no served version has the
// app's API): an ad loads later on the main looper; showing it prints a line and closes it at once.
// An app-open ad fails to show while its activity is not in the foreground.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class AdError(val code: Int, val message: String)

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener = AdListener()
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { isLoaded = true }
    }

    fun show() {
        println("Ad stand-in: interstitial ad $adUnitId shown and closed")
        isLoaded = false
        adListener.onAdClosed()
    }
}
