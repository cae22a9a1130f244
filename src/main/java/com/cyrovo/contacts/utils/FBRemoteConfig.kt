/*
 * Loads remote settings from Firebase Remote Config and spreads them into app-wide holders.
 * setFirebaseRemoteConfig sets a one-hour minimum fetch interval and starts fetchAndActivate.
 * Whether that fetch succeeds or fails, the completion listener runs getFirebaseRemoteConfigKeys,
 * which calls each fetch helper in turn. The helpers copy values into static fields on
 * ConstantData and AppAdmob, and save each non-empty value in Call_SharedPreference under its key.
 * Every step checks again that the activity is non-null and not finishing before it touches the
 * config.
 */
package com.cyrovo.contacts.utils

import android.app.Activity
import android.text.TextUtils
import com.cyrovo.contacts.data.Call_SharedPreference
import com.cyrovo.contacts.data.ConstantData
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * The class holds no instance state, so callers use the companion members directly, for example
 * FBRemoteConfig.setFirebaseRemoteConfig(activity).
 */
class FBRemoteConfig {

    companion object {

        const val TAG = "RemoteConfig"

        /**
         * The same string is both the Remote Config parameter name and the SharedPreferences key,
         * so the saved copy can be read back under the parameter's name.
         */
        const val KEY_PLACE_API_KEY = "place_api_key_android"

        const val KEY_PAGES_URL = "pages_url"

        /**
         * The only non-private entry point. It returns at once, and the values arrive later
         * through the completion listener.
         */
        fun setFirebaseRemoteConfig(activity: Activity?) {
            // A null or finishing activity skips the whole fetch, so nothing is read or saved on
            // that call.
            if (activity != null && !activity.isFinishing) {
                val mFirebaseRemoteConfig: FirebaseRemoteConfig =
                    FirebaseRemoteConfig.getInstance()
                try {
                    // With a 3600-second interval, a call made within an hour of the last
                    // successful fetch is answered from the local cache and makes no network
                    // request.
                    val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings
                        .Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build()
                    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
                    // The listener is tied to the activity, so it runs on the main thread, and the
                    // Tasks API drops it when that activity stops.
                    mFirebaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener(activity) { task ->
                            if (task.isSuccessful) {
                                // The Boolean is true only when freshly fetched values were
                                // activated. It is false when the active values were already
                                // current.
                                val updated = task.result
                                AppLog.e("$TAG setFirebaseRemoteConfig Fetch  succeeded $updated")
                            } else {
                                AppLog.e("$TAG setFirebaseRemoteConfig Fetch  failed")
                            }
                            // Read the keys even when the fetch failed, so cached or default values are applied
                            getFirebaseRemoteConfigKeys(
                                activity,
                                mFirebaseRemoteConfig
                            )
                        }
                } catch (e: Exception) {
                    // This catch covers exceptions raised while the fetch is being set up. A
                    // failed fetch reaches the listener as an unsuccessful task instead.
                    AppLog.e("$TAG setFirebaseRemoteConfig $e")
                }
            }
        }

        private fun getFirebaseRemoteConfigKeys(
            activity: Activity?,
            mFirebaseRemoteConfig: FirebaseRemoteConfig
        ) {
            // The callback can arrive after the user has left the screen, so the activity is
            // checked again before any helper runs.
            if (activity != null && !activity.isFinishing) {
                fetchAppCommonsValues(activity, mFirebaseRemoteConfig)
                fetchGoogleAPIValues(activity, mFirebaseRemoteConfig)
                fetchAdMobValues(activity, mFirebaseRemoteConfig)
                fetchAppUpdateValues(activity, mFirebaseRemoteConfig)
                fetchAppRatingValues(activity, mFirebaseRemoteConfig)
                fetchInAppPurchaseValues(activity, mFirebaseRemoteConfig)
            }
        }

        private fun fetchAppCommonsValues(
            activity: Activity?,
            mFirebaseRemoteConfig: FirebaseRemoteConfig
        ) {
            if (activity != null && !activity.isFinishing) {
                try {
                    // The in-memory field takes the value even when it is empty. Only the saved
                    // copy is guarded by the check below, so an empty result leaves the earlier
                    // saved value in place.
                    ConstantData.pages_url = mFirebaseRemoteConfig.getString(KEY_PAGES_URL)
                    if (!TextUtils.isEmpty(ConstantData.pages_url)) {
                        Call_SharedPreference.getInstance(activity)
                            .putString(KEY_PAGES_URL, ConstantData.pages_url)
                        AppLog.e("$TAG fetchAppCommonsValues " + KEY_PAGES_URL + " " + ConstantData.pages_url)
                    }
                } catch (e: Exception) {
                    AppLog.e("$TAG fetchAppCommonsValues $e")
                }
            }
        }

        private fun fetchAppUpdateValues(
            activity: Activity?,
            remoteConfig: FirebaseRemoteConfig
        ) {


            if (activity != null && !activity.isFinishing) {

            }
        }

        private fun fetchGoogleAPIValues(
            activity: Activity?,
            mFirebaseRemoteConfig: FirebaseRemoteConfig
        ) {
            if (activity != null && !activity.isFinishing) {
                try {
                    // This follows the same pattern as the pages URL. The log line records only
                    // that a key arrived, not its value.
                    ConstantData.placeApiKey = mFirebaseRemoteConfig.getString(KEY_PLACE_API_KEY)
                    if (!TextUtils.isEmpty(ConstantData.placeApiKey)) {
                        Call_SharedPreference.getInstance(activity)
                            .putString(KEY_PLACE_API_KEY, ConstantData.placeApiKey)
                        AppLog.e("$TAG fetchGoogleAPIValues Android_google_api_key received")
                    }
                } catch (e: Exception) {
                    AppLog.e("$TAG fetchGoogleAPIValues $e")
                }
            }
        }

        private fun fetchAdMobValues(
            activity: Activity?,
            mFirebaseRemoteConfig: FirebaseRemoteConfig
        ) {
            if (activity != null && !activity.isFinishing) {
                try {
                    // All four AdMob settings are stored as raw strings. Any parsing into times or
                    // counts happens wherever AppAdmob reads them.
                    AppAdmob.interstitialAdTime =
                        mFirebaseRemoteConfig.getString("android_admob_interstitial_time")
                    AppAdmob.openAdTime =
                        mFirebaseRemoteConfig.getString("android_admob_open_ad_time")
                    AppAdmob.nativeAdFrequency = mFirebaseRemoteConfig.getString("android_admob_native_frequency")
                    AppAdmob.rewardAdType =
                        mFirebaseRemoteConfig.getString("android_admob_rewarded_type")


                    // Each setting is saved on its own, so one missing parameter does not stop the
                    // others from being saved.
                    if (!TextUtils.isEmpty(AppAdmob.interstitialAdTime)) {
                        AppLog.e("$TAG fetchAdMobValues interstitialAdTime " + AppAdmob.interstitialAdTime)
                        Call_SharedPreference.getInstance(activity).putString(
                            "android_admob_interstitial_time", AppAdmob.interstitialAdTime
                        )
                    }
                    if (!TextUtils.isEmpty(AppAdmob.openAdTime)) {
                        AppLog.e("$TAG fetchAdMobValues openAdTime " + AppAdmob.openAdTime)
                        Call_SharedPreference.getInstance(activity).putString(
                            "android_admob_open_ad_time", AppAdmob.openAdTime
                        )
                    }
                    if (!TextUtils.isEmpty(AppAdmob.nativeAdFrequency)) {
                        AppLog.e("$TAG fetchAdMobValues nativeAdFrequency " + AppAdmob.nativeAdFrequency)
                        Call_SharedPreference.getInstance(activity).putString(
                            "android_admob_native_frequency", AppAdmob.nativeAdFrequency
                        )
                    }

                    // An exception in any of these steps jumps to the catch. Settings saved before
                    // it stay saved, and the rest are skipped.
                    if (!TextUtils.isEmpty(AppAdmob.rewardAdType)) {
                        AppLog.e("$TAG fetchAdMobValues rewardAdType " + AppAdmob.rewardAdType)
                        Call_SharedPreference.getInstance(activity).putString(
                            "android_admob_rewarded_type", AppAdmob.rewardAdType
                        )
                    }

                } catch (e: Exception) {
                    AppLog.e("$TAG fetchAdMobValues $e")
                }
            }
        }

        private fun fetchAppRatingValues(
            activity: Activity?,
            mFirebaseRemoteConfig: FirebaseRemoteConfig
        ) {
            if (activity != null && !activity.isFinishing) {

            }
        }

        private fun fetchInAppPurchaseValues(
            activity: Activity?,
            mFirebaseRemoteConfig: FirebaseRemoteConfig
        ) {
            if (activity != null && !activity.isFinishing) {

            }
        }
    }
}
