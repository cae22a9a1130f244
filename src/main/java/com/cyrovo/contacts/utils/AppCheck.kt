/*
 * Initializes the default Firebase app in the background for a non-null context; a null context
 * does nothing.
 */
package com.cyrovo.contacts.utils

import android.content.Context
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppCheck {
    companion object {
        const val TAG = "AppCheck"

        fun setAppCheck(context: Context?) {
            if (context == null) return

            try {
                // Each call builds a new scope that is not kept, so callers cannot await or cancel
                // initialization.
                CoroutineScope(Dispatchers.IO).launch {
                    FirebaseApp.initializeApp(context)
                }
            } catch (e: Exception) {
                AppLog.e("AppCheck PlayIntegrityAppCheckProviderFactory initializeApp $e")
            }
        }
    }
}
