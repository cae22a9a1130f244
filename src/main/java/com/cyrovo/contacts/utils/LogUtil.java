/*
 * Logs debug, info and warning messages to the Android log only while isDebug is true, prefixing
 * each with the calling class, method and line found on the current thread's stack. Overloads with
 * a tag log under the tag plus the fixed one, so "Main" becomes "Main[LogUtil]". A null message is
 * logged as "(null)".
 */
package com.cyrovo.contacts.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * 控制是否输出调试信息
     */
    public static boolean isDebug;

    public static void d() {
        if (isDebug)
            Log.d(TAG, getMetaInfo());
    }

    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, getMetaInfo() + null2str(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag + "[" + TAG + "]", getMetaInfo() + null2str(msg));
    }

    public static void i() {
        if (isDebug)
            Log.i(TAG, getMetaInfo());
    }

    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, getMetaInfo() + null2str(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag + "[" + TAG + "]", getMetaInfo() + null2str(msg));
    }

    public static void w() {
        if (isDebug)
            Log.w(TAG, getMetaInfo());
    }

    public static void w(String msg) {
        if (isDebug)
            Log.w(TAG, getMetaInfo() + null2str(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug)
            Log.w(tag + "[" + TAG + "]", getMetaInfo() + null2str(msg));
    }

    private static String null2str(String s) {
        return s == null ? "(null)" : s;
    }

    /**
     * Must be called directly from a public d, i or w method; any extra wrapper between them would
     * shift frame 4 to the wrong caller.
     */
    private static String getMetaInfo() {
        // Index 4 skips the stack frames of the VM, Thread.getStackTrace, this method and the logging method
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        return getMetaInfo(element);
    }

    public static String getMetaInfo(StackTraceElement element) {
        String cls = element.getClassName();
        return "[" + cls.substring(cls.lastIndexOf(".") + 1) + "#" + element.getMethodName() + ":" + element.getLineNumber() + "]";
    }
}
