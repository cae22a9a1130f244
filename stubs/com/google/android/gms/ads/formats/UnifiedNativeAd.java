// Stand-in for the Google Mobile Ads native ad type; the app only declares fields of it.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
