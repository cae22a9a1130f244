package com.cyrovo.contacts.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FBAnalytics {

    private FBAnalytics() {
    }

    public static void onFirebaseEventLog(Context context, String eventName) {
        onFirebaseEventLog(context, eventName, null);
    }

    /**
     * Logs one analytics event with optional parameters. A failure is only logged, so the caller
     * carries on.
     */
    public static void onFirebaseEventLog(Context context, String eventName, Bundle params) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("onFirebaseEventLog", e.toString());
        }
    }
}
