/*
 * Wraps a single interstitial ad that starts loading on construction and reloads itself after each
 * close, so show can be called repeatedly; a call made before loading finishes does nothing.
 */
package com.meltanex.hleka.cdj

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

class InterstitialAd(
    private val context: Context,
    // AdMob Ad Unit ID
    private val adUnitId: String) {
    private var interstitialAd = newInterstitialAd()

    private fun newInterstitialAd(): com.google.android.gms.ads.InterstitialAd {
        return com.google.android.gms.ads.InterstitialAd(context).apply {
            adUnitId = this@InterstitialAd.adUnitId
            adListener = object : AdListener() {
                // Reloading here prepares the next ad as soon as the current one is dismissed.
                override fun onAdClosed() {
                    loadInterstitial()
                }
            }
        }
    }

    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest)
    }

    fun show() {
        // When no ad is loaded yet, the request is dropped rather than queued.
        if (interstitialAd.isLoaded) interstitialAd.show()
    }

    init {
        interstitialAd = newInterstitialAd()
        loadInterstitial()
    }
}
