// Stand-in for the Facebook SDK entry point: keeps the application context for the cache folder.
package com.facebook;

import android.content.Context;

import java.io.File;

public final class FacebookSdk {

    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext;
    }

    /** Null before sdkInitialize, which File.createTempFile takes as the system temp folder. */
    public static File getCacheDir() {
        return context == null ? null : context.getCacheDir();
    }
}
