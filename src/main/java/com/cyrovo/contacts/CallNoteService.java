/*
 * Runs as a started service that follows call state in two ways, a broadcast receiver for
 * phone-state and outgoing-call intents and a PhoneStateListener, and after a call event reads new
 * rows from the system call log into a list of CallLogData. callTask queues a delayed AsyncTask
 * whose refreshData asks only for rows newer than the saved LastCallLogDate, and setCallLogData
 * writes the merged list and the newest date back to the CallLogPreference shared preferences and
 * to ConstantData. The receiver, the listener and the task share phone_number, lastCallDate and
 * callLogDatas. onCreate sets preferences, which the other steps read, and the framework runs it
 * before onStartCommand. When the task is swiped away, onTaskRemoved schedules the service to
 * start again.
 */
package com.cyrovo.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.cyrovo.contacts.data.CallLogData;
import com.cyrovo.contacts.data.ConstantData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CallNoteService extends Service implements Runnable {

    /**
     * Same action string as TelephonyManager.ACTION_PHONE_STATE_CHANGED, whose broadcast carries
     * the new state in EXTRA_STATE.
     */
    private String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";
    /**
     * Same action string as Intent.ACTION_NEW_OUTGOING_CALL, whose broadcast carries the dialled
     * number in EXTRA_PHONE_NUMBER.
     */
    private String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";
    private final int REQUEST_CODE_ASK_PERMISSIONS_CONTACT = 8103;
    /**
     * Holds the last number seen, or a contact name once getContactName has replaced it; both the
     * receiver and MyPhoneStateListener overwrite it.
     */
    private String phone_number = "";
    private CallLogData callLogData;
    /**
     * Saved call history with the newest call at index 0; readSavedCalls replaces it and
     * getColumnData adds to it.
     */
    private ArrayList<CallLogData> callLogDatas;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    /**
     * Created while the service is constructed on the main thread, so receiver callbacks posted
     * through it run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Channel id that createNotificationChannel returns whether or not creating the channel
     * succeeded.
     */
    private String channle_id = "143";
    /**
     * Date of the newest saved call in epoch milliseconds, kept as a string, or null until the
     * first save; while it is null, refreshData reads the whole log.
     */
    private String lastCallDate;
    private SharedPreferences preferences;
    /**
     * Lets repeated onStartCommand calls register myCallStateReceiver only once.
     */
    private boolean receiverRegistered;
    String state;
    /**
     * Registered with mHandler, so onReceive runs on that handler's thread. Each broadcast reloads
     * lastCallDate and the saved list, so the next refresh asks only for rows newer than the last
     * saved date and puts them in front of the rows saved since, by the history tab too.
     */
    private final BroadcastReceiver myCallStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            lastCallDate = preferences.getString("LastCallLogDate", null);
            readSavedCalls();
            final String action = intent.getAction();
            Log.e("Action for Receiver:- ", "" + action);
            if (action.equalsIgnoreCase(OUTGOING_CALL_ACTION)) {

                // Strips brackets, dashes and spaces from the dialled number, so "(555) 123-4567"
                // becomes "5551234567".
                phone_number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

                if (phone_number.contains("(")) {
                    phone_number = phone_number.replace("(", "");
                }
                if (phone_number.contains(")")) {
                    phone_number = phone_number.replace(")", "");
                }
                if (phone_number.contains("-")) {
                    phone_number = phone_number.replace("-", "");
                }
                if (phone_number.contains(" ")) {
                    phone_number = phone_number.replace(" ", "");
                }

                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                {
                    // From here phone_number holds the matching contact's display name, or null
                    // when no contact matches; refreshData does not read it.
                    phone_number = getContactName(getApplicationContext(), phone_number);
                    callTask();
                }

            } else if (action.equalsIgnoreCase(INCOMING_CALL_ACTION)) {
                // phone state changed
                final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                if (!state.equals(TelephonyManager.EXTRA_STATE_RINGING)
                        && !state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                    // A call ended. MyPhoneStateListener refreshes on API 26 or later once a date
                    // is saved; otherwise this broadcast does, so each call is read once.
                    if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)
                            && (lastCallDate == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                        Log.e("phone_number: ", "" + phone_number);
                        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        {
                            phone_number = getContactName(getApplicationContext(), phone_number);
                            callTask();
                        }

                    }
                } else {
                    // For RINGING and OFFHOOK the incoming number is only cleaned and kept.
                    // The log refresh for those states is started by MyPhoneStateListener.
                    phone_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // A missing or empty extra is kept as it is, with no cleaning.
                    if (phone_number != null && !phone_number.equalsIgnoreCase("")) {
                        if (phone_number.contains("(")) {
                            phone_number = phone_number.replace("(", "");
                        }
                        if (phone_number.contains(")")) {
                            phone_number = phone_number.replace(")", "");
                        }
                        if (phone_number.contains("-")) {
                            phone_number = phone_number.replace("-", "");
                        }
                        if (phone_number.contains(" ")) {
                            phone_number = phone_number.replace(" ", "");
                        }
                    }
                }
            }
        }
    };

    public CallNoteService() {
    }

    /**
     * Posts one refresh 2000 ms later on the calling thread's Looper, so the caller needs one. The
     * AsyncTask then runs on AsyncTask's default serial executor, so refreshes queued by several
     * state changes run one after another.
     */
    public void callTask() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new readCallLogAsyncClass().execute();
            }
        }, 2000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The service is made foreground with a channel only on API 26 or later; on older
            // versions it stays a plain started service. Any failure here is swallowed, so
            // preferences is still assigned below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel_id = createNotificationChannel(this);
                NotificationApiHelper.checkForegroundSupport();
                Notification notification = NotificationApiHelper.createBuilder(this, channel_id)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_name))
                        .setPriority(Notification.PRIORITY_LOW)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.mipmap.noti_icon)
                        .setAutoCancel(true)
                        .build();
                // startForeground needs a non-zero id, and 1 identifies this ongoing notification.
                startForeground(1, notification);
            }
        } catch (Exception e) {
        }

        // readSavedCalls, setCallLogData and the receiver all read preferences, and all of them
        // run only after onCreate.
        preferences = getSharedPreferences("CallLogPreference", Context.MODE_PRIVATE);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(Context context) {

        String channel_name;
        try {
            channel_name = getString(R.string.app_name);
            NotificationApiHelper.checkChannelSupport();
            // IMPORTANCE_NONE gives a channel whose notifications are not shown to the user.
            NotificationChannel notificationChannel = NotificationApiHelper.createChannel(channle_id, channel_name,
                    NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (Exception e) {
        }

        return channle_id;
    }

    @SuppressLint("WrongThread")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStart(intent, startId);

        try {
            // onStartCommand can run several times for one instance; the listener is created and
            // registered once, or again on a later run when registering it failed.
            if (phoneStateListener == null) {
                phoneStateListener = new MyPhoneStateListener();
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // LISTEN_CALL_STATE delivers idle, ringing and off-hook changes to
                // MyPhoneStateListener on the Looper of the thread that created it.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            phoneStateListener = null;
            Log.e("Phone state listener:", e.toString());
        }

        // lastCallDate is not loaded here, so MyPhoneStateListener starts no refresh until a
        // broadcast or a save has set it.
        readSavedCalls();

        Log.e("Call History Manager :: onStartCommand:- ", "onStartCommand Called");

        // Register receiver for phone state and outgoing call broadcasts
        try {

            IntentFilter filter = new IntentFilter();
            filter.addAction(INCOMING_CALL_ACTION);
            filter.addAction(OUTGOING_CALL_ACTION);
            if (!receiverRegistered) {
                // The null permission accepts broadcasts from any sender, and mHandler makes
                // onReceive run on the main thread.
                this.registerReceiver(myCallStateReceiver, filter, null, mHandler);
                receiverRegistered = true;
                Log.e("onStartCommand:- ", "registered Call Receiver");
            }

        } catch (Exception e) {

            e.printStackTrace();
            Log.e("Error Phone Listener", "Call Receiver not Registered");
        }


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        Looper.myLooper();
        Looper.prepare();
    }

    /**
     * Called from doInBackground after refreshData, so the next queued refresh reads after the
     * date saved here and no refresh changes the list while it is saved. Element 0 is the newest
     * call, and its date becomes LastCallLogDate. A null list becomes an empty one, and an empty
     * list saves nothing, so the saved date stays unchanged.
     */
    public void setCallLogData() {
        try {
            if (callLogDatas == null)
                callLogDatas = new ArrayList<>();
            else if (callLogDatas.size() > 0) {

                // With saved dates 1700000000500 and then 1700000000100, the string
                // "1700000000500" becomes the saved LastCallLogDate.
                lastCallDate = String.valueOf(callLogDatas.get(0).getDate());

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("LastCallLogDate", lastCallDate);
                editor.commit();

                editor.putString("logDetailsArray", new Gson().toJson(callLogDatas));
                editor.commit();
                // Also passes the list to ConstantData so the rest of the app can read it.
                ConstantData.save_CallLogsData(this, callLogDatas);
            }
        } catch (Exception e) {
            Log.e("exception in service", "" + e.toString());
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Schedules this service to start again about 10 ms after its task is removed; RTC does
        // not wake a sleeping device, and request code 3 with FLAG_IMMUTABLE identifies the
        // PendingIntent.
        alarmService.set(AlarmManager.RTC, System.currentTimeMillis() + 10, PendingIntent.getService(this, 3, new Intent(this, CallNoteService.class), PendingIntent.FLAG_IMMUTABLE));
    }

    private void refreshData() {
        String[] projection = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.TYPE};

        String where;
        String[] selArgs;
        Uri callUri = CallLog.Calls.CONTENT_URI;

        Cursor c;

        // With no saved date, the whole log is read newest first, so appending rows to an empty
        // list keeps the newest call at index 0.
        if (lastCallDate == null) {
            c = getContentResolver().query(callUri, projection, null, null, android.provider.CallLog.Calls.DATE + " DESC");

            getColumnData(c);

        } else {
            where = android.provider.CallLog.Calls.DATE + " > ?";
            // Parsing and printing the stored date again turns it into a plain long string; a
            // non-numeric value throws NumberFormatException, which doInBackground catches, and
            // setCallLogData then saves the list unchanged.
            selArgs = new String[]{String.valueOf(Long.parseLong(lastCallDate))};
            // Ascending order is needed because getColumnData puts each row at index 0, so rows
            // dated 10, 20 and 30 end up as 30, 20, 10 ahead of the saved calls.
            c = getContentResolver().query(callUri, projection, where, selArgs, android.provider.CallLog.Calls.DATE + " ASC");

            getColumnData(c);
        }
    }

    /**
     * Turns each cursor row into a CallLogData and adds it to callLogDatas; an empty cursor
     * changes nothing, and the finally block closes the cursor in every case.
     */
    private void getColumnData(Cursor cursor) {
        try {
            if (cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                int phoneColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                int dateC = cursor.getColumnIndex(CallLog.Calls.DATE);
                int durationC = cursor.getColumnIndex(CallLog.Calls.DURATION);
                int typeC = cursor.getColumnIndex(CallLog.Calls.TYPE);

                boolean hasSavedCalls = false;

                // Into an empty list, rows are appended in cursor order; otherwise each new row
                // goes to the front.
                if (callLogDatas == null || callLogDatas.size() == 0) {
                    callLogDatas = new ArrayList<CallLogData>();
                    hasSavedCalls = false;
                } else {
                    hasSavedCalls = true;
                }

                System.out.println("Reading Call Details: ");
                do {
                    String name = cursor.getString(nameColumn);
                    String phone = cursor.getString(phoneColumn);
                    long date = cursor.getLong(dateC);
                    String duration = cursor.getString(durationC);
                    int type = cursor.getInt(typeC);

                    Log.e("Call Log Name : ", "" + name);
                    Log.e("Call Log Number : ", "" + phone);

                    callLogData = new CallLogData();

                    if (name == null) {
                        // The log's cached name is null for numbers with no cached contact, so the
                        // contacts lookup is tried, and that lookup can still leave the name null.
                        callLogData.setName(getContactName(this, phone));
                    } else {
                        callLogData.setName(name);
                    }

                    callLogData.setNumber(phone);
                    callLogData.setDate(date);
                    callLogData.setDuration(duration);
                    callLogData.setType(type);
                    callLogData.setUri(ConstantData.getContactURIFromNumber(this, phone));

                    if (hasSavedCalls)
                        callLogDatas.add(0, callLogData);
                    else
                        callLogDatas.add(callLogData);

                } while (cursor.moveToNext());

            }
        }
        finally {
            cursor.close();
        }
    }

    @androidx.annotation.Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Reads the call history saved under "logDetailsArray" into callLogDatas. */
    private void readSavedCalls() {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CallLogData>>() {
            }.getType();
            String call_log_data = preferences.getString("logDetailsArray", null);
            // A missing or empty string leaves the current list as it is, and a parse error is
            // logged and also keeps it.
            if (call_log_data != null && call_log_data.length() > 0) {
                callLogDatas = null;
                callLogDatas = gson.fromJson(call_log_data, type);
            }
        } catch (Exception e) {
            Log.e("Call History Manager :: callLogDatas:- ", "" + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Stops call-state callbacks before unregistering. unregisterReceiver throws
            // IllegalArgumentException if the receiver was never registered, and the catch logs
            // that.
            if (phoneStateListener != null)
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.unregisterReceiver(myCallStateReceiver);
            Log.e("OnDestroy:- ", "Unregistered Receiver");
        } catch (Exception e) {
            Log.e("OnDestroy:- ", "Issue in OnDestroy: " + e.toString());
        }
    }


    /**
     * Each state change sets phone_number to the number the platform passes, which can be empty.
     * On API 26 or later, once lastCallDate is known, each of the three states queues a refresh.
     */
    public class MyPhoneStateListener extends PhoneStateListener {

        /**
         * True only from a RINGING callback until the next IDLE or OFFHOOK callback.
         */
        public Boolean phoneRinging = false;

        public void onCallStateChanged(int state, String incomingNumber) {
            phone_number = incomingNumber;
            Log.e("incomingNumber", "" + incomingNumber);

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("DEBUG", "IDLE");
                    if (lastCallDate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        callTask();
                    }
                    phoneRinging = false;

                    Log.d(MyPhoneStateListener.class.getSimpleName(), "MyPhoneStateListener CALL_STATE_IDLE");

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (lastCallDate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        callTask();
                    }
                    Log.d("DEBUG", "OFFHOOK");
                    phoneRinging = false;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    if (lastCallDate != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        callTask();
                    }
                    Log.d("DEBUG", "RINGING");
                    phoneRinging = true;
                    break;

            }
        }

    }

    /**
     * refreshData fills callLogDatas off the main thread, and setCallLogData then persists it
     * there too, before the next queued refresh runs.
     */
    private class readCallLogAsyncClass extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                refreshData();
            } catch (Exception e) {
                Log.e("doInBackground Exception:", e.toString());

            }
            // Runs even when refreshData threw, saving whatever the list holds at that point.
            setCallLogData();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Returns the first display name that PhoneLookup matches for the number, or null when the
     * query returns no cursor or no row. The receiver checks READ_CONTACTS before calling it.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }
}
