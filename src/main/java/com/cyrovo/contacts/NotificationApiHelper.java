/*
 * Static wrappers that build a Notification.Builder with a channel id, a NotificationChannel and
 * an ExifInterface read from a stream; both check methods have empty bodies.
 */
package com.cyrovo.contacts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class NotificationApiHelper {

    public static void checkChannelSupport() {
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        // This Builder constructor and NotificationChannel need API 26 or later, and
        // CallNoteService calls both only behind such a check.
        return new Notification.Builder(context, channelId);
    }

    public static void checkForegroundSupport() {
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ExifInterface openExif(InputStream stream) throws IOException {
        return new ExifInterface(stream);
    }
}
