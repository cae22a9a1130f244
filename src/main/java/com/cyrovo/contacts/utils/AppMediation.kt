/*
 * Prepares ad-mediation settings for the AdColony and AppLovin networks on a Google Mobile Ads
 * request. Two methods attach network extras to a caller's AdRequest.Builder from coroutines on
 * the main dispatcher and return that same builder for chaining. The third sets GDPR privacy
 * options on the app options from AdColonyMediationAdapter and logs the adapter and SDK versions.
 * Exceptions caught in each method are logged through AppLog rather than rethrown.
 */
package com.cyrovo.contacts.utils

import android.content.Context
import com.applovin.mediation.AppLovinExtras
import com.applovin.mediation.ApplovinAdapter
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.android.gms.ads.AdRequest
import com.jirbo.adcolony.AdColonyAdapter
import com.jirbo.adcolony.AdColonyBundleBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppMediation {
    companion object {
        const val TAG = "AppMediation"

        fun setAppLovinAddNetworkExtrasBundle(adRequestBuilder: AdRequest.Builder): AdRequest.Builder {
            try {
                // The extras, which mute AppLovin audio, are added inside a launched coroutine, so
                // adding them runs asynchronously relative to this method's return.
                CoroutineScope(Dispatchers.Main).launch {
                    val extras = AppLovinExtras.Builder().setMuteAudio(true).build()
                    adRequestBuilder.addNetworkExtrasBundle(ApplovinAdapter::class.java, extras)
                }
            } catch (e: Exception) {
                AppLog.e("AppMediation setAppLovinAddNetworkExtrasBundle  ${e}")
            }

            return adRequestBuilder
        }

        fun getAdColonyMediationAdapter(context: Context?) {
            if (context == null) return

            try {
                // Privacy settings go on the app options returned by the static getAppOptions,
                // marking GDPR as required and passing the consent string under the same framework
                // key.
                val options = AdColonyMediationAdapter.getAppOptions()
                val regsString = "GDPR"
                val consentString = "1"
                options.setPrivacyFrameworkRequired(regsString, true)
                options.setPrivacyConsentString(regsString, consentString)
                val adapter = AdColonyMediationAdapter()
                val versionInfo = adapter.versionInfo
                val sdkVersionInfo = adapter.sdkVersionInfo

                // Versions format as major.minor.micro with micro zero-padded to three digits, so
                // 4, 8 and 1 become 4.8.001.
                val adapterVersion = String.format(
                    "Adapter version: %d.%d.%03d",
                    versionInfo.majorVersion,
                    versionInfo.minorVersion,
                    versionInfo.microVersion
                )
                AppLog.e("AppMediation getAdColonyMediationAdapter $adapterVersion")

                val sdkVersion = String.format(
                    "SDK version: %d.%d.%03d",
                    sdkVersionInfo.majorVersion,
                    sdkVersionInfo.minorVersion,
                    sdkVersionInfo.microVersion
                )
                AppLog.e("AppMediation getAdColonyMediationAdapter $sdkVersion")
            } catch (e: Exception) {
                AppLog.e("AppMediation getAdColonyMediationAdapter  ${e}")
            }
        }

        fun setAdColonyAddNetworkExtrasBundle(adRequestBuilder: AdRequest.Builder): AdRequest.Builder {
            try {
                // As in the AppLovin method, AdColony extras are attached in a launched coroutine
                // and the same builder is returned for chaining.
                CoroutineScope(Dispatchers.Main).launch {
                    adRequestBuilder.addNetworkExtrasBundle(
                        AdColonyAdapter::class.java,
                        AdColonyBundleBuilder.build()
                    )
                }
            } catch (e: Exception) {
                AppLog.e("AppMediation setAdColonyAddNetworkExtrasBundle  ${e}")
            }

            return adRequestBuilder
        }
    }
}
