// Part of the Google Mobile Ads stand-in (see ../MobileAds.kt).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class AppOpenAd private constructor(private val adUnitId: String) {

    fun show(activity: Activity, callback: FullScreenContentCallback) {
        if (!(activity as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return callback.onAdFailedToShowFullScreenContent(AdError(3, "The app is not in the foreground"))
        }
        println("Ad stand-in: app-open ad $adUnitId shown and closed")
        callback.onAdDismissedFullScreenContent()
    }

    abstract class AppOpenAdLoadCallback {
        open fun onAppOpenAdLoaded(ad: AppOpenAd) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) {
            // Unlike the real SDK, whose network load can fail, this stub always loads after a
            // fixed 500 ms.
            Handler(Looper.getMainLooper()).postDelayed({ callback.onAppOpenAdLoaded(AppOpenAd(adUnitId)) }, 500)
        }
    }
}
