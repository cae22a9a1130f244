/*
 * Backs the call log and contacts providers in Robolectric tests with one in-memory SQLite
 * database. install creates the calls and contacts tables and registers the same instance under
 * both authorities. call and contact write through the application's content resolver, so each row
 * arrives via insert, which uses the URI's first path segment as the table name. query sends
 * phone_lookup URIs to an exact number match on contacts, a three-segment contacts URI to that
 * contact's photo column, and any other URI to the table named by its first segment.
 */
package com.cyrovo.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/**
 * Test helper: the device's call log and contacts, held in an in-memory SQLite database behind
 * the call_log and com.android.contacts authorities (calls, contacts, phone_lookup, contact photo).
 */
public class DeviceData extends ContentProvider {

    /**
     * A null path gives a database that lives only in memory, so each install starts empty and
     * nothing survives shutdown.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    public static DeviceData install() {
        DeviceData data = new DeviceData();
        // Column names equal the CallLog.Calls constants that call writes, because insert passes
        // the ContentValues keys straight through as columns.
        data.db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, name TEXT, duration TEXT, type INTEGER)");
        data.db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT, photo BLOB)");
        // Both authorities resolve to this one instance and database, so a contact inserted here
        // is what a later phone lookup finds.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, data);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, data);
        return data;
    }

    /** A call as the phone app logs it; name is the cached contact name or null. */
    public void call(String number, String name, long date, long seconds, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, seconds);
        v.put(CallLog.Calls.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    public long contact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("number", number);
        // insert appends the id SQLite assigned, so parseId returns the new _id, for example 1 for
        // the first contact.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, v));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // For phone_lookup/<number>, segment 1 is compared as text against the stored number; the
        // caller's selection and arguments are ignored.
        if (path.get(0).equals("phone_lookup")) {
            return db.query("contacts", projection, "number = ?", new String[]{path.get(1)}, null, null, null);
        }
        // Three segments, such as contacts/<id>/photo, return only that contact's photo blob; the
        // third segment is not checked.
        if (path.get(0).equals("contacts") && path.size() == 3) {
            return db.rawQuery("SELECT photo FROM contacts WHERE _id = ?", new String[]{path.get(1)});
        }
        // Here the caller's selection, arguments and sort order pass through unchanged to the
        // table named by the first segment.
        return db.query(path.get(0), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public boolean onCreate() {
        return true;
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
