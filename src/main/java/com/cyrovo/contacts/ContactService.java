package com.cyrovo.contacts;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ContactData;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * Reads every contact in the background, sorts the list by name and saves it as JSON. It then
 * reports the contact count to the single static listener.
 */
public class ContactService extends Service {


    private final Handler mHandler = new Handler();
    /**
     * Static, so one listener is shared by all instances. Each call to setContactFatch replaces
     * the previous one.
     */
    private static MyListener myListener;
    private ArrayList<ContactData> contactDatas;
    private Call_SharedPreference preferences;
    private String fileName;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = new Call_SharedPreference(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preferences= new Call_SharedPreference(this);
        new readContactsAsyncClass().execute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class readContactsAsyncClass extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                readContacts();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (contactDatas != null) {
                try {
                    Log.e("onPostExecute contactDatas size ", " " + contactDatas.size());

                    try {
                        // Sorts case-insensitively by lowercasing both names. If reading a name
                        // throws, the comparator returns 0, so that pair counts as equal.
                        Collections.sort(contactDatas, new Comparator<ContactData>() {
                            @Override
                            public int compare(ContactData p1, ContactData p2) {
                                int comp = 0;
                                try {
                                    comp = p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase());
                                } catch (Exception e) {
                                    Log.e("onPostExecute getName ", " " + e.toString());
                                }
                                return comp ;
                            }
                        });
                    } catch (Exception e) {
                        Log.e("onPostExecute contactDatas sort ", " " + e.toString());
                    }


                    String contactJson = new Gson().toJson(contactDatas);

                    // Each run overwrites the whole list saved under "ContactArray".
                    preferences.putString("ContactArray", contactJson);
                    // Runs on the main thread, and only after the JSON has been saved, so a
                    // listener can read the stored list straight away.
                    if (myListener != null) {
                        myListener.onContactFatch(contactDatas.size());
                    }

                } catch (Exception e) {
                    Log.e("onPostExecute Exception", "" + e.toString());
                }
            } else {
                Log.e("onPostExecute Exception", "contactDatas empty ");
            }
        }
    }

    @SuppressLint("Range")
    public void readContacts() {
        String phoneNumber;
        try {
            // A fresh list on every run. onPostExecute reads this field after doInBackground
            // returns.
            contactDatas = new ArrayList<>();
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

            try {
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {

                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // photo_uri is null for contacts without a photo, and the image is then
                        // left unset.
                        String imgUri = cur.getString(cur.getColumnIndex("photo_uri"));
                        ContactData cd = new ContactData();
                        System.out.println("name : " + name + ", ID : " + id);
                        cd.setName(name);
                        // One phone query per contact. setNumber is called once for each phone
                        // row, in the order the query returns them.
                        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (pCur.moveToNext()) {
                            phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            cd.setNumber(phoneNumber);

                            Log.e("readContacts phone ", "" + phoneNumber);
                        }
                        pCur.close();

                        if (imgUri != null) {
                            System.out.println(Uri.parse(imgUri));
                            Log.e("readContacts imguri", "" + imgUri);
                            try {

                                cd.setImage(Uri.parse(imgUri).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("readContacts setImage Exception ", "" + e.toString());

                            }

                        }

                        // Contacts are added even when they have no phone rows.
                        contactDatas.add(cd);

                    }


                }
            } catch (Exception e) {
                Log.e("readContacts add Exception ", "" + e.toString());
            }
            cur.close();
        } catch (Exception e) {
            Log.e("readContacts No Contact Are saved", "" + e.toString());
        }
    }

    public String getpic(String personName) {

        String PhotoUriname = "";
        try {
            ContentResolver cr = getContentResolver();
            // Only the first contact whose display name matches exactly is used. The method
            // returns "" when nothing matches or the query throws.
            Cursor pcur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, "DISPLAY_NAME = ?", new String[]{personName}, null);
            if (pcur.moveToFirst()) {
                PhotoUriname = pcur.getString(pcur.getColumnIndex("photo_uri"));

            }
            pcur.close();
        } catch (Exception e) {

        }
        return PhotoUriname;
    }

    @Override
    public void onDestroy() {
        Log.d("", "RecordService onDestroy");

        try {

            // Schedule a restart of this service
            AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            // Request code 3 and the same intent are also used in onTaskRemoved, so both calls
            // schedule the same PendingIntent. A later set replaces the earlier alarm.
            PendingIntent alarmIntent = PendingIntent.getService(this, 3, new Intent(this, ContactService.class), 0);
            // RTC does not wake the device, so the restart can be delayed until the device is
            // awake.
            alarm.set(
                    AlarmManager.RTC,
                    System.currentTimeMillis() + 800,
                    alarmIntent
            );

        } catch (Exception e) {

            Log.e("RecordService onDestroy ", "" + e.toString());
        }

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        try {

            // Schedule a restart of this service
            AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getService(this, 3, new Intent(this, ContactService.class), 0);
            alarm.set(
                    AlarmManager.RTC,
                    System.currentTimeMillis() + 10,
                    alarmIntent
            );

        } catch (Exception e) {

        }
    }

    /**
     * Walks the tree depth-first with an explicit stack rather than recursion. It returns only
     * non-directory files, in no sorted order, and returns null for a null root.
     */
    public static ArrayList<File> getAllFilesInDir(File root) {
        if (root == null) return null;
        ArrayList<File> files = new ArrayList<>();

        Stack<File> stack = new Stack<>();
        stack.clear();
        stack.push(root);
        while (!stack.isEmpty()) {
            File child = stack.pop();
            // listFiles gives null for a plain file or a folder that cannot be read; it is skipped.
            File[] children = child.listFiles();
            if (children == null) continue;
            for (File f : children) {
                if (f.isDirectory())
                    stack.push(f);
                else
                    files.add(f);
            }
        }
        return files;
    }

    public interface MyListener {
        public void onContactFatch(int contactcount);
    }

    public static void setContactFatch(MyListener mylistener) {
        myListener = mylistener;
    }

}
