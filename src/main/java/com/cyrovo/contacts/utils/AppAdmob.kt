/*
 * Static helpers that load Google Mobile Ads banners and interstitials and decide when time-based
 * ads may show. Each timer reads an interval in seconds from the preferences under a Remote Config
 * key name, compares it with the last-shown time stored under its own timestamp key, and records
 * the new time when the ad is allowed. A true KEY_Ad_Remove_Count preference blocks banners and
 * both timers. The companion's string fields hold fetched Remote Config values, while the timers
 * read the preferences.
 */
package com.cyrovo.contacts.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.cyrovo.contacts.AppApplication
import com.cyrovo.contacts.R
import com.cyrovo.contacts.data.Call_SharedPreference
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Google Mobile Ads helpers. The times come from Remote Config (FBRemoteConfig), in seconds
 * between two ads; an empty or unreadable time shows no ad.
 */
class AppAdmob {
    companion object {
        const val TAG = "AppAdmob"
        const val KEY_INTERSTITIAL_TIMESTAMP = "Ad_Interstitial_Timestamp"
        const val KEY_OPEN_AD_TIMESTAMP = "Ad_Open_Timestamp"

        /**
         * AdsTest shows an empty fetched value stored in these fields while the saved preference
         * keeps its earlier value.
         */
        var interstitialAdTime: String = ""
        var openAdTime: String = ""
        var nativeAdFrequency: String = ""
        var rewardAdType: String = ""

        /**
         * The context is not used; every request is a plain default AdRequest.
         */
        fun getAdsRequest(context: Context?): AdRequest = AdRequest.Builder().build()

        fun initializeMobileSDK(context: Context, appOpenAdManager: AppApplication.AppOpenAdManager?) {
            MobileAds.initialize(context)
            // The SDK is initialised before the app-open manager, if one is passed, starts its
            // first load.
            appOpenAdManager?.loadAd(context)
        }

        /** Puts a banner into the container and loads it, unless the ads were removed. */
        fun loadBannerAds(activity: Activity?, container: ViewGroup?) {
            if (activity == null || container == null) return
            if (Call_SharedPreference.getInstance(activity).getBoolean(Call_SharedPreference.KEY_Ad_Remove_Count)) return
            val adView = AdView(activity)
            adView.setAdUnitId(activity.getString(R.string.GOOGLE_Admob_BANNERS_KEY))
            adView.setAdSize(AdSize.BANNER)
            // Old children are removed first, so loading again still leaves a single banner in the
            // container.
            container.removeAllViews()
            container.addView(adView)
            adView.loadAd(getAdsRequest(activity))
        }

        /** Once the interval has passed, loads an interstitial and shows it on the activity. */
        fun checkInterstitialAdTimer(context: Context?, activity: Activity?): Boolean {
            // The timer runs before the load, so the time is recorded when the ad is asked for,
            // even if the load then fails.
            val isShowAd = checkTimer(context, "android_admob_interstitial_time", KEY_INTERSTITIAL_TIMESTAMP)
            if (isShowAd && activity != null) {
                InterstitialAd.load(activity, activity.getString(R.string.GOOGLE_Admob_INTERSTITIAL_KEY),
                    getAdsRequest(activity), object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            ad.show(activity)
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            AppLog.e("$TAG Interstitial onAdFailedToLoad " + loadAdError.message)
                            FBAnalytics.onFirebaseEventLog(activity, "ad_interstitial_load_failed")
                        }
                    })
            }
            // Reports whether the interval had passed, not whether an ad was shown; it is true
            // even with a null activity.
            return isShowAd
        }

        fun checkAppOpenAdTimer(activity: Activity?): Boolean =
            checkTimer(activity, "android_admob_open_ad_time", KEY_OPEN_AD_TIMESTAMP)

        /** True once the stored interval has passed since the last ad; the time is then recorded. */
        private fun checkTimer(context: Context?, timeKey: String, timestampKey: String): Boolean {
            if (context == null) return false
            val prefs = Call_SharedPreference.getInstance(context)
            if (prefs.getBoolean(Call_SharedPreference.KEY_Ad_Remove_Count)) return false
            // A missing, empty or non-numeric value such as "1m" gives null from toLongOrNull and
            // so false.
            val seconds = prefs.getString(timeKey, "").toLongOrNull() ?: return false
            val now = System.currentTimeMillis()
            // An interval of 60 needs 60000 ms: a timestamp 30 s old gives 30000 < 60000 and
            // false, one 61 s old gives 61000 and passes.
            if (now - prefs.getLong(timestampKey) < seconds * 1000) return false
            // Stored only when the check passes, so a refused check does not restart the wait.
            prefs.putLong(timestampKey, now)
            AppLog.e("$TAG $timeKey passed")
            return true
        }
    }
}
