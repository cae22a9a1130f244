/*
 * Defines the name, version and schema of the app's SQLite database and creates its three tables,
 * call_logs, User_Data and Backup, when the database is first opened. The string constants are the
 * column names that the adapter and other code use in queries. Some constants share a value, such
 * as NAME, USER_NAME and BACKUP_NAME all being Name, because they name columns in different
 * tables. When the version rises, onUpgrade drops two tables and rebuilds the schema.
 */
package com.cyrovo.contacts.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CHM_DatabaseHelper extends SQLiteOpenHelper {

    // Database Data
    public static final String DATABASE_NAME = "CallHistoryManager.sqlite3";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is raised above the one stored in the
     * database file.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_CALL_LOGS = "call_logs";
    public static final String TABLE_USER_DATA = "User_Data";
    public static final String TABLE_NAME_BACKUP = "Backup";
    public static final String TABLE_NAME_ANDROID_METADATA = "android_metadata";

    /**
     * Primary key of User_Data; the other two tables key on Id, which both ID and BACKUP_ID hold.
     */
    public static final String UID = "UId";

    // Table Columns names
    public static final String ID = "Id";
    public static final String NAME = "Name";
    public static final String PHONE_NUMBER = "Number";
    public static final String Is_Sync_Id = "IsSync";
    public static final String CALL_DATE = "Call_Date";
    public static final String Create_TimeStamp = "TimeStamp";
    public static final String CALL_DURATION = "Call_Duration";
    public static final String CALL_TYPE = "Call_Type";
    public static final String FileName = "FileName";
    public static final String USER_NAME = "Name";
    public static final String USER_PROFILE = "Image";
    public static final String IS_BACKUP = "Auto_Backup";
    public static final String CONTACT_LIST = "CONTACT_LIST";
    public static final String USER_EMAIL = "Email";
    public static final String USER_MOBILE = "Mobile";

    public static final String BACKUP_ID = "Id";
    public static final String BACKUP_NAME = "Name";
    public static final String BACKUP_FileName = "FileName";
    public static final String BACKUP_Sync_Id = "Sync_Id";
    public static final String BACKUP_is_Deleted = "is_Deleted";
    public static final String BACKUP_Create_TimeStamp = "Create_TimeStamp";
    public static final String BACKUP_DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String AUTH_ID = "Auth_ID";


    /**
     * Each CREATE uses IF NOT EXISTS, so running it again on an existing table does nothing and
     * keeps its rows.
     */
    private static final String DATABASE_CREATE_CALL_LOGS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CALL_LOGS
            + " ("
            + ID
            + " integer PRIMARY KEY AUTOINCREMENT,"
            + AUTH_ID  +" Text,"
            + NAME
            + " Text,"
            + PHONE_NUMBER
            + " integer,"
            + Is_Sync_Id
            + " integer,"
            + CALL_DATE
            + " long,"
            + Create_TimeStamp
            + " Text,"
            + CALL_DURATION
            + " integer,"
            + CALL_TYPE + " integer," + FileName + " Text" + ")";

    private static final String DATABASE_CREATE_USER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER_DATA
            + " ("
            + UID
            + " integer PRIMARY KEY AUTOINCREMENT,"
            + USER_NAME
            + " Text,"
            + USER_PROFILE
            + " Text,"
            + IS_BACKUP
            + " Text,"
            + USER_EMAIL
            + " Text,"
            + USER_MOBILE + " integer" + ")";

    /**
     * Sync_Id and is_Deleted are the two integer flags that CHM_DBAdapter filters on when it lists
     * backups.
     */
    private static final String DATABASE_CREATE_BACKUP_FILE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_BACKUP
            + " ("
            + BACKUP_ID
            + " integer PRIMARY KEY AUTOINCREMENT,"
            + BACKUP_NAME
            + " integer,"
            + BACKUP_FileName
            + " Text,"
            + BACKUP_Sync_Id
            + " integer,"
            + BACKUP_is_Deleted
            + " integer,"
            + BACKUP_Create_TimeStamp
            + " Text,"+ BACKUP_DOWNLOAD_URL
            +" Text"+ ")";

    public CHM_DatabaseHelper(final Context context) {
        // The null CursorFactory selects the default cursor, and the file is named DATABASE_NAME
        // in the app's database folder.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.e("Create CallLogTable ", DATABASE_CREATE_CALL_LOGS);
        // Runs once, when the database file is first created, inside the transaction that
        // SQLiteOpenHelper opens for it.
        db.execSQL(DATABASE_CREATE_CALL_LOGS);
        db.execSQL(DATABASE_CREATE_USER);
        db.execSQL(DATABASE_CREATE_BACKUP_FILE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                          final int newVersion) {
        Log.w(CHM_DatabaseHelper.class.getName(),
                " Upgrading com.example.app.database from version "
                        + oldVersion + " to " + newVersion
                        + ", which will destroy all old com.example.app.data");
        // Only call_logs and User_Data are dropped, so they come back empty, while onCreate's IF
        // NOT EXISTS leaves Backup and its rows unchanged.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_LOGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DATA);
        onCreate(db);
    }

    public static final String getDataFromColumn(final Cursor cursor,
                                                 final String columnName) {
        // The column must be present in the cursor, or getColumnIndex yields -1 and getString
        // throws.
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

}
