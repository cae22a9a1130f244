/*
 * Hard-coded environment flags that gate AppLog output; as written, only isProduction returns
 * true.
 */
package com.cyrovo.contacts.utils

object AppEnvironment {
    @JvmStatic
    fun isDebug(): Boolean {
        return false
    }

    @JvmStatic
    fun isProduction(): Boolean {
        return true
    }

    fun isTestDebug(): Boolean {
        return false
    }
}
