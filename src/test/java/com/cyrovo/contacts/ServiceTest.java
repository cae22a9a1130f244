/*
 * Robolectric tests that drive CallNoteService with simulated phone-state changes and a fake
 * device call log, then read back the JSON list the service keeps in the "CallLogPreference"
 * shared preferences. Before each test, the call-log, contacts and phone-state permissions are
 * granted, DeviceData is installed, and AsyncTask work is made to run inline. saveHistory seeds
 * the cached log the way the history screen leaves it. endCall plays an offhook-then-idle sequence
 * around a new log row, and savedLog decodes what the service wrote. The last test checks that the
 * boot broadcast starts the service and puts it in the foreground.
 */
package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The call watcher service and its start on boot. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the service caches into, under the keys "logDetailsArray" (JSON list of rows)
     * and "LastCallLogDate" (date of the newest cached row, as a string).
     */
    private final SharedPreferences prefs = app.getSharedPreferences("CallLogPreference", Context.MODE_PRIVATE);
    private DeviceData device;

    @Before
    public void giveTheCallLog() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        device = DeviceData.install();
        // Runs each AsyncTask background step on the calling thread, so work the service hands to
        // AsyncTask finishes inside the looper idles below instead of on a thread the test never
        // waits for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aCallEndingAddsItsRowToTheCachedLogOnce() {
        saveHistory();
        // MainActivity starts the watcher each time it is created.
        Robolectric.buildService(CallNoteService.class).create().startCommand(0, 1).startCommand(0, 2);
        // Only one call ends after two start commands, so the expected count of two means the new
        // row is added once.
        endCall();

        List<CallLogData> log = savedLog();
        // Two rows are expected: the row seeded at date 1000 and the new call at 5000. Index 0
        // holds the new call and index 1 the old one, so the newest row comes first, and
        // LastCallLogDate moves from "1000" to "5000".
        assertEquals(2, log.size());
        assertEquals("Ann", log.get(0).getName());
        assertEquals(1000L, log.get(1).getDate());
        assertEquals("5000", prefs.getString("LastCallLogDate", null));
    }

    @Test
    public void theFirstCallAfterInstallKeepsTheRowsTheHistorySaved() {
        Robolectric.buildService(CallNoteService.class).create().startCommand(0, 1);
        // The history tab's first read saves its rows after the watcher has started.
        saveHistory();
        // Here the cached rows are written after the watcher has started, and a count of two
        // requires that they survive when the new call's row is added.
        endCall();

        assertEquals(2, savedLog().size());
    }

    @Test
    public void aCallEndingWithNoSavedHistoryIsCapturedAndADestroyedWatcherReadsNoMore() {
        ServiceController<CallNoteService> watcher = Robolectric.buildService(CallNoteService.class).create().startCommand(0, 1);
        endCall();
        assertEquals("Ann", savedLog().get(0).getName());

        // After destroy, a new device row plus an idle state set only through the TelephonyManager
        // shadow must not be picked up, so the list stays at the single row captured before.
        watcher.destroy();
        device.call("5550003", "Bo", 9000L, 42, CallLog.Calls.INCOMING_TYPE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, savedLog().size());
    }

    /** One call in the device's log, and the history as the call history screen left it. */
    private void saveHistory() {
        // The device log gets a row dated 1000 that matches the seeded cache entry, so the cache
        // and the device agree before the new call arrives.
        device.call("5550001", "Old", 1000L, 42, CallLog.Calls.INCOMING_TYPE);
        CallLogData old = new CallLogData();
        old.setNumber("5550001");
        old.setDate(1000L);
        // commit writes synchronously, so both values are in place before the service can read
        // them.
        prefs.edit().putString("logDetailsArray", new Gson().toJson(Collections.singletonList(old)))
                .putString("LastCallLogDate", "1000").commit();
    }

    /** A call from (555) 777-0002 is answered, logged by the phone and hung up. */
    private void endCall() {
        // The broadcast carries the number with punctuation, while the row logged at the end of
        // the call holds digits only.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "(555) 777-0002"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row is added between offhook and idle, mirroring a phone that writes its log as the
        // call ends.
        device.call("5557770002", "Ann", 5000L, 42, CallLog.Calls.INCOMING_TYPE);
        // Idle is signalled both through the TelephonyManager state and through a broadcast, so
        // the service sees the call end whichever of the two it listens to.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // idleFor runs main-looper tasks delayed up to two seconds, and the following idle runs
        // anything those tasks posted for immediate execution.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CallLogData> savedLog() {
        // Gson returns null when nothing was saved, so callers that index into the result fail
        // fast on an empty cache.
        return new Gson().fromJson(prefs.getString("logDetailsArray", null),
                new TypeToken<List<CallLogData>>() {}.getType());
    }

    @Test
    public void bootStartsTheWatcherInTheForeground() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallNoteService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent the boot receiver sent, and only create() is
        // called, so the foreground notification must already be posted during creation.
        CallNoteService service = Robolectric.buildService(CallNoteService.class, started).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("143", notification.getChannelId());
        // A non-null drawable means the small icon resolves to a real resource, not just a set
        // icon id.
        assertNotNull(notification.getSmallIcon().loadDrawable(app));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
