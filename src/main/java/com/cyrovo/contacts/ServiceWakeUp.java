/*
 * On any broadcast it receives, asks the system to start CallNoteService as a foreground service,
 * and logs any failure rather than rethrowing it, so the receiver does not crash.
 */
package com.cyrovo.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class ServiceWakeUp extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Log.e("boot_broadcast_poc", "starting service...");
            ContextCompat.startForegroundService(context, new Intent(context, CallNoteService.class));
        } catch (Exception e) {
            Log.e("boot_broadcast_poc", "service not started: " + e.toString());
        }
    }
}
