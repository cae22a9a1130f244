package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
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

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCallEndingAddsItsRowToTheCachedLog() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        DeviceData device = DeviceData.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        device.call("5550001", "Old", 1000L, 42, CallLog.Calls.INCOMING_TYPE);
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
        device.call("5557770002", "Ann", 5000L, 42, CallLog.Calls.INCOMING_TYPE);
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
