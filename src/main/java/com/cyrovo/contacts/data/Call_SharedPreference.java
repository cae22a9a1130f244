/*
 * Wraps one private SharedPreferences file behind typed put and get helpers and a set of public
 * key constants. The store is held in a static field that the constructor assigns, so every
 * instance reads and writes the same file, and each new construction replaces that shared
 * reference. getInstance creates the first instance lazily and then keeps returning it. Every
 * write uses its own editor and apply, so the new value is visible in memory at once while the
 * disk write happens in the background.
 */
package com.cyrovo.contacts.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Call_SharedPreference {
    public static final String once_call_permission = "once_call_permission";
    public static final String contact_syncFlag = "contact_syncFlag";
    public static final String CALLLOGS_SYNCFLAG = "calllogs_syncFlag";
    public static final String KEY_IS_LOGIN = "isLogin";
    public static final String KEY_AUTO_BACKUP = "Auto_Backup";
    public static final String KEY_INTERSTIALS_ADS_SHOW = "INTERSTIALS_ADS_SHOW";
    public static final String KEY_VIDEO_ADS_SHOW = "VIDEO_ADS_SHOW";
    public static final String KEY_Is_updated = "Is_updated";

    public static final String KEY_IS_CONSENT = "consent";
    public static final String KEY_Login_Type = "Login_Type";
    public static final String KEY_Login_help = "Login_help";
    public static final String KEY_Is_SYNC_DONE = "Sync_Done";
    public static final String KEY_Is_Login = "Is_Login";
    public static final String KEY_Is_first_time_fetch_Data = "Is_first_time_fetch_Data";
    public static final String KEY_Is_RATING = "Is_RATING";
    public static final String KEY_User_Id = "User_Id";
    public static final String KEY_Subcription_Product_id = "Subcription_Product_id";
    public static final String KEY_Altitude = "Altitude";
    public static final String KEY_Longitude = "Longitude";
    public static final String KEY_Latitude = "Latitude";


    public static final String KEY_COUNTRY_ISO = "COUNTRY_ISO";
    public static final String KEY_Ad_Remove_Count = "Ad_Remove_Count";
    public static final String KEY_Display_Name = "name";
    public static final String KEY_Photo_Url = "Photo Url";


    public  static final String KEY_User_UUID = "User_UUID";


    /**
     * Name of the backing preferences file; changing it points the class at a new, empty file, so
     * values stored earlier would no longer be read.
     */
    private static final String PREFERENCE_NAME = "Emi_Cal_Fin_Loan_Preference";

    private static SharedPreferences preferences;
    private static Call_SharedPreference instance = null;

    public Call_SharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static Call_SharedPreference getInstance(Context context) {
        if (instance == null) {
            instance = new Call_SharedPreference(context);
        }
        return instance;
    }


    /**
     * Stores the double's raw IEEE 754 bit pattern as a long, since SharedPreferences has no
     * double type; 1.0 is saved as 0x3FF0000000000000 and comes back exactly through
     * getDouble_to_Long.
     */
    public void putDouble_to_Long(final String key, final double value) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(String.valueOf(key), Double.doubleToLongBits(value));
        edit.apply();
    }

    public double getDouble_to_Long(final String key, final double value) {
        // The default is also turned into bits, so a missing key returns exactly the supplied
        // default; reading a key that was written with putInt throws ClassCastException.
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(value)));
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The editor call unboxes the argument, so passing null throws NullPointerException; putLong
     * and putInt behave the same way.
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putLong(String key, Long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putInt(String key, Integer value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public Boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(String.valueOf(key), defValue);
    }

    /**
     * A missing key yields 0, which cannot be told apart from a stored 0; getInt has an overload
     * that takes a caller-chosen default, but getLong does not.
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(String.valueOf(key), defValue);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Returns null when the key is absent, so callers must check for null before iterating.
     */
    public Set<String> getStringSet(String key) {
        return preferences.getStringSet(key, null);
    }
}
