/*
 * Declares three public string constants named as preference keys; no code here reads or writes
 * them.
 */
package com.cyrovo.contacts;

public class AppConfig {

    public final static String PREF_KEY_IS_LOCKED = "isLocked";
    public final static String PREF_KEY_PASSWORD = "password";
    public final static String PREF_KEY_APPLICATION_BACKGROUND = "background";

}
