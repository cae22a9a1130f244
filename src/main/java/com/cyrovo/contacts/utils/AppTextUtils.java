/*
 * Holds one static test that is true for a null or empty string.
 */
package com.cyrovo.contacts.utils;

public final class AppTextUtils {

    private AppTextUtils() {
    }

    public static boolean isTextNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
