/*
 * Wraps the app's default SharedPreferences in static synchronized getters and setters that share
 * one SharedPreferences and Editor pair, created lazily by getInstance on first use. Each getter
 * returns a zero value (empty string, 0, 0.0 or false) when the key is missing, and also when it
 * holds another type, because ClassCastException is swallowed. Each setter writes through the
 * shared editor and commits synchronously, so the value is stored before the call returns. Every
 * method locks the class, so calls made through them never interleave on the shared editor.
 */
package com.cyrovo.contacts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtil {
    public static SharedPreferences.Editor editor;
    public static SharedPreferences shPref;

    /**
     * Runs only while a field is null; later calls reuse the first pair and ignore the context
     * passed.
     */
    public static synchronized void getInstance(Context contex) {
        if (shPref == null || editor == null) {
            shPref = PreferenceManager.getDefaultSharedPreferences(contex);
            editor = shPref.edit();
        }
    }

    public static synchronized String getString(Context context, String key) {
        String value = "";
        try {
            getInstance(context);
            value = shPref.getString(key, "");
        } catch (ClassCastException e) {
        }
        return value;
    }

    public static synchronized int getInt(Context context, String key) {
        int value = 0;
        try {
            getInstance(context);
            value = shPref.getInt(key, 0);
        } catch (ClassCastException e) {
        }
        return value;
    }

    /**
     * The primitive result is autoboxed, so this Float and the Long and Boolean getters below
     * never return null.
     */
    public static synchronized Float getFloat(Context context, String key) {
        float value = 0.0f;
        try {
            getInstance(context);
            value = shPref.getFloat(key, 0.0f);
        } catch (ClassCastException e) {
        }
        return value;
    }

    public static synchronized Long getLong(Context context, String key) {
        long value = 0L;
        try {
            getInstance(context);
            value = shPref.getLong(key, 0L);
        } catch (ClassCastException e) {
        }
        return value;
    }

    public static synchronized Boolean getBool(Context context, String key) {
        Boolean value = false;
        try {
            getInstance(context);
            value = shPref.getBoolean(key, false);
        } catch (ClassCastException e) {
            value = false;
        }
        return value;
    }

    public static synchronized void setString(Context context, String key, String val) {
        getInstance(context);
        editor.putString(key, val);
        editor.commit();
    }

    public static synchronized void setInt(Context context, String key, int val) {
        getInstance(context);
        editor.putInt(key, val);
        editor.commit();
    }

    public static synchronized void setFloat(Context context, String key, Float val) {
        getInstance(context);
        editor.putFloat(key, val);
        editor.commit();
    }

    public static synchronized void setLong(Context context, String key, Long val) {
        getInstance(context);
        editor.putLong(key, val);
        editor.commit();
    }

    public static synchronized void setBool(Context context, String key, boolean val) {
        getInstance(context);
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static synchronized void removeValue(Context context, String key) {
        getInstance(context);
        editor.remove(key).commit();
    }

    /**
     * Removes every stored preference through a fresh editor, not the shared one, and commits at
     * once.
     */
    public static synchronized void clearAllPreferences(Context context, String key) {
        getInstance(context);
        shPref.edit().clear().commit();
    }
}
