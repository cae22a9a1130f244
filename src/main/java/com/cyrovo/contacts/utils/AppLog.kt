/*
 * Routes diagnostic text to logcat under one shared tag when AppEnvironment reports debug or
 * non-production, and to standard output when test-debug is set. The level methods differ only in
 * logcat priority, with l also using error priority; logMap and largeLog build on the same flags.
 */
package com.cyrovo.contacts.utils

import android.util.Log

object AppLog {
    /**
     * Shared tag for e, l, i and v; largeLog logs under the caller's tag instead.
     */
    const val TAG = "CallHistory:"

    @JvmStatic
    fun e(text: String?) {
        if (AppEnvironment.isDebug() || !AppEnvironment.isProduction()) {
            Log.e(TAG, text ?: "")
        }

        if (AppEnvironment.isTestDebug()) {
            println(text)
        }
    }

    @JvmStatic
    fun l(text: String?) {
        if (AppEnvironment.isDebug() || !AppEnvironment.isProduction()) {
            Log.e(TAG, text ?: "")
        }

        if (AppEnvironment.isTestDebug()) {
            println(text)
        }
    }

    @JvmStatic
    fun i(text: String?) {
        if (AppEnvironment.isDebug() || !AppEnvironment.isProduction()) {
            Log.i(TAG, text ?: "")
        }

        if (AppEnvironment.isTestDebug()) {
            println(text)
        }
    }

    @JvmStatic
    fun v(text: String?) {
        if (AppEnvironment.isDebug() || !AppEnvironment.isProduction()) {
            Log.v(TAG, text ?: "")
        }

        if (AppEnvironment.isTestDebug()) {
            println(text)
        }
    }

    // Logs content in chunks of 4000 characters, since logcat truncates longer lines
    @JvmStatic
    fun largeLog(tag: String, content: String) {
        if (!AppTextUtils.isTextNullOrEmpty(content)) {
            // The logcat path here needs both debug and non-production, which is stricter than the
            // either-or check in the level methods.
            if (AppEnvironment.isDebug() && !AppEnvironment.isProduction()) {
                val len = content.length
                // Example: 9000 characters log as 4000, then 4000, then the final 1000 through
                // recursion; above 500000 characters only a warning with the length is logged.
                if (len > 500000) {
                    Log.w("===Warning===", "====Ignoring Very Large String=== $len")
                    return
                } else if (len > 4000) {
                    val firstChunk = content.substring(0, 4000)
                    Log.e(tag, firstChunk)
                    val remainingContent = content.substring(4000)
                    largeLog(tag, remainingContent)
                } else {
                    Log.e(tag, content)
                }
            }
            if (AppEnvironment.isTestDebug()) {
                println(content)
            }
        }
    }

    @JvmStatic
    fun logMap(map: Map<String, String>) {
        if (map.isEmpty()) {
            return
        }
        // Each line goes through e, which applies its own checks again, so test-debug alone prints
        // to standard output without logcat.
        if (AppEnvironment.isDebug() || !AppEnvironment.isProduction() || AppEnvironment.isTestDebug()) {
            e("---- ---- ---- ----")
            for (entry in map.entries) {
                e("${entry.key}:${entry.value}")
            }
            e("---- ---- ---- ----")
        }
    }
}
