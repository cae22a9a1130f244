/*
 * Decides at startup whether app-open ads run in this process, then shows one when the app returns
 * to the foreground. In debug builds it first installs StrictMode logging policies. It reads the
 * saved "consent" and "Ad_Remove_Count" flags, and only when consent is stored and ads are not
 * removed does it register activity callbacks, create an AppOpenAdManager, initialize the ads SDK
 * and observe the process lifecycle. On each process ON_START the last started activity is passed
 * to the manager if AppAdmob.checkAppOpenAdTimer allows it. The manager keeps at most one loaded
 * AppOpenAd plus loading and showing flags, and starts the next load after a shown ad is dismissed
 * or fails.
 */
package com.cyrovo.contacts

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.StrictMode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.cyrovo.contacts.data.Call_SharedPreference
import com.cyrovo.contacts.utils.AppAdmob
import com.cyrovo.contacts.utils.AppCheck
import com.cyrovo.contacts.utils.AppEnvironment
import com.cyrovo.contacts.utils.AppLog
import com.cyrovo.contacts.utils.FBAnalytics
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Because the activity callbacks are registered only when ads are enabled, currentActivity stays
 * null otherwise, and the ON_START handler then does nothing.
 */
class AppApplication : Application(), Application.ActivityLifecycleCallbacks {

    val TAG = "AppApplication"
    /**
     * Read once in onCreate, so a later change to the stored flag takes effect only in the next
     * process.
     */
    private var adRemoveFlag = false
    private var appOpenAdManager: AppOpenAdManager? = null
    /**
     * Last activity that reached onStart while no app-open ad was showing. The ON_START handler
     * shows the ad on this activity.
     */
    private var currentActivity: Activity? = null
    /**
     * Null until onCreate assigns it, so instance returns null if it is read earlier.
     */
    private var mInstance: AppApplication? = null

    // Create a ConsentInformation object.
    private lateinit var consentInformation: ConsentInformation

    override fun onCreate() {
        // StrictMode only logs violations here, and only in debug builds; a failure to install
        // either policy is logged and startup continues.
        if (AppEnvironment.isDebug()) {
            try {
                val builder = StrictMode.VmPolicy.Builder()
                builder.detectAll()
                builder.penaltyLog()
                StrictMode.setVmPolicy(builder.build())
            } catch (e: Exception) {
                AppLog.e("$TAG StrictMode setVmPolicy $e")
            }
            try {
                val builder = StrictMode.ThreadPolicy.Builder()
                builder.detectAll()
                builder.penaltyLog()
                // These come after detectAll so that disk reads and writes on the main thread are
                // exempted from the detected set.
                builder.permitDiskReads()
                builder.permitDiskWrites()
                StrictMode.setThreadPolicy(builder.build())
            } catch (e: Exception) {
                AppLog.e("$TAG StrictMode setThreadPolicy $e")
            }

        }
        super.onCreate()
        mInstance = this


        AppCheck.setAppCheck(this)

        // When true, none of the ad setup below runs, so appOpenAdManager stays null and
        // showAdOpen reports onAdNotAvailable.
        adRemoveFlag =
            Call_SharedPreference.getInstance(this@AppApplication).getBoolean("Ad_Remove_Count")
        AppLog.e("$TAG adRemoveFlag  $adRemoveFlag")
        // Create a ConsentInformation object.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.consentStatus

        val consent = Call_SharedPreference.getInstance(this).getBoolean("consent")
        AppLog.e("$TAG, onCreate: $consent")

        // Both conditions are required: a stored consent flag and no ad removal.
        if (consent && !adRemoveFlag) {
            registerActivityLifecycleCallbacks(this)
            appOpenAdManager = AppOpenAdManager()
            AppAdmob.initializeMobileSDK(this, appOpenAdManager)
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleEventObserver)
        }
    }

    /**
     * The getter is synchronized on this Application object and returns the value stored by
     * onCreate.
     */
    @get:Synchronized
    val instance: AppApplication?
        get() {
            return mInstance
        }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so the secondary dex files are available
        // before any later code loads from them.
        MultiDex.install(this)
    }

    /**
     * Only ON_START does any work; the other events are just logged. ON_START fires when the app
     * as a whole comes to the foreground, not on every activity change.
     */
    private val lifecycleEventObserver = LifecycleEventObserver { owner, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                val activity = currentActivity
                if (activity != null) {
                    try {
                        AppLog.e("$TAG onMoveToForeground ON_START")
                        // The timer check gets the activity, and its result alone decides whether
                        // the manager is asked to show. Any exception is logged and the ad is
                        // skipped.
                        val isShowAd = AppAdmob.checkAppOpenAdTimer(currentActivity)
                        AppLog.e("$TAG onMoveToForeground $isShowAd")
                        if (isShowAd) {
                            if (appOpenAdManager != null) appOpenAdManager!!.showAdIfAvailable(
                                activity
                            )
                        }
                    } catch (e: Exception) {
                        AppLog.e("$TAG onMoveToForeground $e")
                    }
                }
            }

            Lifecycle.Event.ON_RESUME -> AppLog.e("$TAG onMoveToForeground onAppInForeground")
            Lifecycle.Event.ON_PAUSE -> AppLog.e("$TAG onMoveToForeground onAppInBackground")
            Lifecycle.Event.ON_DESTROY -> AppLog.e("$TAG onMoveToForeground onAppDestroyed")
            else -> AppLog.e("$TAG onMoveToForeground else $event")
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // While an ad is showing, its own full-screen activity also starts; this check keeps that
        // activity out of currentActivity, so the next ON_START targets an app screen.
        if (appOpenAdManager != null && !appOpenAdManager!!.isShowingAd) {
            currentActivity = activity
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    fun showAdOpen(
        activity: Activity?,
        onShowAdCompleteListener: OnShowAdCompleteListener
    ) {
        // A missing or finishing activity, or a process without app-open ads, is reported through
        // onAdNotAvailable instead of being passed on.
        if (activity == null || activity.isFinishing || appOpenAdManager == null) {
            // The listener is called synchronously here, so callers such as a splash screen can
            // continue right away.
            onShowAdCompleteListener.onAdNotAvailable()
            return
        }
        appOpenAdManager?.showAdIfAvailable(activity, onShowAdCompleteListener)
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    interface OnShowAdCompleteListener {
        fun onAdDismissed()
        fun onAdNotAvailable()
        fun onAdFailed()
    }


    /**
     * Holds one ad at a time. loadAd fills appOpenAd, showAdIfAvailable uses it, and the
     * full-screen callbacks clear it and start the next load.
     */
    class AppOpenAdManager {
        private var appOpenAd: AppOpenAd? = null
        /**
         * Set before the asynchronous load starts and cleared in both load callbacks, so
         * overlapping loadAd calls are rejected.
         */
        private var isLoadingAd = false
        /**
         * Public because the Application's onActivityStarted reads it.
         */
        var isShowingAd = false

        /**
         * Epoch milliseconds of the last successful load; stays 0 until the first ad loads.
         */
        private var loadTime: Long = 0


        /**
         * Load an ad.
         *
         * @param context the context of the activity that loads the ad
         */
        fun loadAd(context: Context?) {
            if (context == null) return
            // The try block is the body of this if. The else branch logs when a fresh ad is
            // already held or a load is in progress.
            if (!isLoadingAd && !isAdAvailable)
                try {
                    isLoadingAd = true
                    val request = AppAdmob.getAdsRequest(context)
                    // The load runs in a coroutine on the main dispatcher; the ad request is built
                    // on the calling thread first.
                    CoroutineScope(Dispatchers.Main).launch {
                        if (context != null) AppOpenAd.load(context,
                            context.getString(R.string.GOOGLE_Admob_OpenAd_KEY),
                            request,
                            object : AppOpenAd.AppOpenAdLoadCallback() {
                                /**
                                 * Called when an app open ad has loaded.
                                 *
                                 * @param ad the loaded app open ad.
                                 */
                                override fun onAdLoaded(ad: AppOpenAd) {
                                    AppLog.e("AppAdmob OpenAd Ad was loaded.")
                                    appOpenAd = ad
                                    isLoadingAd = false
                                    loadTime = Date().time
                                    FBAnalytics.onFirebaseEventLog(context, "ad_open_load")
                                }

                                /**
                                 * Called when an app open ad has failed to load.
                                 *
                                 * @param loadAdError the error.
                                 */
                                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                    AppLog.e("AppAdmob OpenAd onAdFailedToLoad " + loadAdError.message)
                                    // Failure only clears the loading flag, with no retry here.
                                    // The next showAdIfAvailable call starts a new load.
                                    isLoadingAd = false
                                    val bundle = Bundle()
                                    bundle.putString("error_reason", loadAdError.toString())
                                    FBAnalytics.onFirebaseEventLog(
                                        context,
                                        "ad_open_load_failed",
                                        bundle
                                    )
                                }
                            })
                    }

                } catch (e: Exception) {
                    AppLog.e("AppAdmob OpenAd loadAd")
                }
            else {
                AppLog.e("AppAdmob OpenAd unused ad or one is already loading")
            }
        }

        /**
         * Check if ad exists and can be shown.
         */
        private val isAdAvailable: Boolean
            get() = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

        /**
         * Check if ad was loaded more than n hours ago.
         */
        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            // For example, an ad loaded at 10:00 gives 14,340,000 ms at 13:59, which is below 4 ×
            // 3,600,000 = 14,400,000, so it is true. At exactly 14:00 the values are equal, so it
            // is false.
            val dateDifference = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /**
         * Show the ad if one isn't already showing.
         */
        fun showAdIfAvailable(activity: Activity?) {
            // Missing or finishing activities are ignored silently here, without starting a load.
            if (activity == null || activity.isFinishing) {
                return
            }
            // Forwards to the listener overload with a listener that ignores all three outcomes.
            showAdIfAvailable(activity, object : OnShowAdCompleteListener {
                override fun onAdDismissed() {}
                override fun onAdNotAvailable() {}
                override fun onAdFailed() {}
            }
            )
        }

        /**
         * Show the ad if one isn't already showing.
         */
        fun showAdIfAvailable(activity: Activity?, onShowAdCompleteListener: OnShowAdCompleteListener) {
            if (activity == null || activity.isFinishing) {
                onShowAdCompleteListener.onAdNotAvailable()
                return
            }
            // No listener method is called in this case, so a caller waiting for an outcome gets
            // none.
            if (isShowingAd) {
                AppLog.e("AppAdmob OpenAd showAdIfAvailable The app open ad is already showing.")
                return
            }
            // loadAd itself does nothing if a load is already running. The caller is told the ad
            // is not available now and is not told when it arrives.
            if (!isAdAvailable) {
                loadAd(activity)
                AppLog.e("AppAdmob OpenAd showAdIfAvailable The app open ad is not ready yet.")
                onShowAdCompleteListener.onAdNotAvailable()
                return
            }
            try {
                // The callback is attached before show so that show, impression, click and
                // dismissal events all reach it.
                if (appOpenAd != null) appOpenAd?.fullScreenContentCallback = object :
                    FullScreenContentCallback() {
                    /**
                     * Called when fullscreen content is dismissed.
                     */
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        AppLog.e("AppAdmob OpenAd showAdIfAvailable Ad dismissed fullscreen content.")
                        // Clearing the ad before loadAd is required, because loadAd skips loading
                        // while isAdAvailable is still true.
                        appOpenAd = null
                        isShowingAd = false
                        loadAd(
                            activity
                        )

                        val calendar = Calendar.getInstance()
                        val currentTimestamp = calendar.timeInMillis
                        // The same key is written on show, dismissal and show failure, so it holds
                        // the latest of these moments.
                        Call_SharedPreference.getInstance(activity).putLong(
                            "Ad_Open_Timestamp", currentTimestamp
                        )

                        FBAnalytics.onFirebaseEventLog(activity, "ad_open_close")

                        // The listener is told only after the reload has been requested and the
                        // timestamp stored.
                        onShowAdCompleteListener.onAdDismissed()
                    }

                    /**
                     * Called when fullscreen content failed to show.
                     */
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        AppLog.e("AppAdmob OpenAd " + adError.message)
                        // Clearing the ad and the showing flag lets the following loadAd fetch a
                        // replacement and lets onActivityStarted track activities again.
                        appOpenAd = null
                        isShowingAd = false

                        val calendar = Calendar.getInstance()
                        val currentTimestamp = calendar.timeInMillis
                        Call_SharedPreference.getInstance(activity).putLong(
                            "Ad_Open_Timestamp", currentTimestamp
                        )

                        val bundle = Bundle()
                        bundle.putString("error_reason", adError.toString())
                        FBAnalytics.onFirebaseEventLog(activity, "ad_open_show_failed", bundle)

                        // The listener is called before the replacement load is requested.
                        onShowAdCompleteListener.onAdFailed()

                        loadAd(
                            activity
                        )
                    }

                    /**
                     * Called when fullscreen content is shown.
                     */
                    override fun onAdShowedFullScreenContent() {
                        AppLog.e("AppAdmob OpenAd showAdIfAvailable Ad showed fullscreen content.")
                        // isShowingAd is already true when this runs, since it is set before show.
                        val calendar = Calendar.getInstance()
                        val currentTimestamp = calendar.timeInMillis
                        Call_SharedPreference.getInstance(activity).putLong(
                            "Ad_Open_Timestamp", currentTimestamp
                        )

                        FBAnalytics.onFirebaseEventLog(activity, "ad_open_show")

                    }

                    override fun onAdClicked() {
                        super.onAdClicked()

                        AppLog.e("AppAdmob OpenAd showAdIfAvailable onAdClicked")

                        FBAnalytics.onFirebaseEventLog(activity, "ad_open_click")
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()

                        AppLog.e("AppAdmob OpenAd showAdIfAvailable onAdImpression")

                        FBAnalytics.onFirebaseEventLog(activity, "ad_open_impression")
                    }
                }
                // Set before show so that the ad activity's onStart, which happens during showing,
                // does not replace currentActivity.
                isShowingAd = true
                appOpenAd?.show(activity)
            } catch (e: Exception) {
                AppLog.e("AppAdmob OpenAd showAdIfAvailable $e")
            }
        }

    }

}
