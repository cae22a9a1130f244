package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.cyrovo.contacts.data.CallLogData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J21: the call watcher service and its start on boot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /** The device's call log: one in-memory table, queried as the app asks. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (number TEXT, date INTEGER, name TEXT, duration TEXT, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void call(String number, long date, String name) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, date);
        row.put(CallLog.Calls.CACHED_NAME, name);
        row.put(CallLog.Calls.DURATION, "42");
        row.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    @Test
    public void aCallEndingAddsItsRowToTheCachedLog() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        call("5550001", 1000L, "Old");
        CallLogData old = new CallLogData();
        old.setNumber("5550001");
        old.setDate(1000L);
        // As the call history screen left them.
        SharedPreferences prefs = app.getSharedPreferences("CallLogPreference", 0);
        prefs.edit().putString("logDetailsArray", new Gson().toJson(Collections.singletonList(old)))
                .putString("LastCallLogDate", "1000").commit();

        Robolectric.buildService(CallNoteService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "(555) 777-0002"));
        shadowOf(Looper.getMainLooper()).idle();
        call("5557770002", 5000L, "Ann");
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();

        List<CallLogData> log = new Gson().fromJson(prefs.getString("logDetailsArray", null),
                new TypeToken<List<CallLogData>>() {}.getType());
        assertEquals(2, log.size());
        assertEquals("Ann", log.get(0).getName());
        assertEquals(1000L, log.get(1).getDate());
        assertEquals("5000", prefs.getString("LastCallLogDate", null));
    }

    @Test
    public void bootStartsTheWatcherInTheForeground() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallNoteService.class.getName(), started.getComponent().getClassName());

        CallNoteService service = Robolectric.buildService(CallNoteService.class, started).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("143", notification.getChannelId());
        assertNotNull(notification.getSmallIcon().loadDrawable(app));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
