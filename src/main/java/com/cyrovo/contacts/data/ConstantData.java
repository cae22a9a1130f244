/*
 * Holds app-wide static state and helpers that many screens share: the database adapter, Firebase
 * references, the signed-in user id, preference keys, request codes and permission lists. Backup
 * discovery scans the app folder on external storage and the app's private files directory for
 * .vcf files. It turns each file into a Backup whose time stamp is parsed from the file name, and
 * callers write these to the Backup table through dbAdapter, keyed by Create_TimeStamp. Contact
 * lookups resolve a phone number to its first matching contact, then return that contact's URI
 * string or photo bytes. The static fields dbAdapter, sharedPreference and my_DB_Ref must be
 * assigned elsewhere before the methods that read them run; save_CallLogsData alone opens an
 * adapter itself when none is set.
 */
package com.cyrovo.contacts.data;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.cyrovo.contacts.LoginActivity;
import com.cyrovo.contacts.R;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ConstantData
{

    /**
     * Starts empty. store_database_to_firebase uses it as the Firebase child key, and
     * save_CallLogsData stores it as Auth_ID on each new row.
     */
    public static String mUserId= "";
    /**
     * Shared by every Backup and call_logs method here. It is used without a null check except in
     * save_CallLogsData, so it must be open before the backup methods run.
     */
    public static CHM_DBAdapter dbAdapter;
    public static boolean deleteFlag = false;

    public static StorageReference stroage_myRef;
    /**
     * Parent reference for writeNewUser. While it is null, the Firebase write is skipped silently.
     */
    public static DatabaseReference my_DB_Ref;
    public static String backuplist_json;
    public static boolean language_change_flag = false;
    public static String language;
    public static boolean Login_Subscription_flag = false;
    public static StorageReference folder_ref;

    public static FirebaseDatabase firebaseDatabase;
    public static DatabaseReference myRef;

    public static boolean openAdDisplayedInLifeCycle = false;

    /**
     * Reassigned on every call to direct_sd_create_folder. After any successful call it holds the
     * external app folder.
     */
    public static File direct_sd;
    /**
     * Set only by mkDIR.
     */
    public static File dir;
    public static String login_type_Phone ="PHONE";
    public static String login_type_Gmail ="GMAIL";
    public static String login_type_FACEBOOK ="FACEBOOK";
    public static String login_type_normal="NORMAL";
    public static String login_type_SKIP ="SKIP";
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network the info is null and the result is false.
     */
    public static boolean isConnectionAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private static final String PREFERENCE_NAME = "CallReminder_app_SharedPreference";
    public static Call_SharedPreference sharedPreference;

    public static int infocounter=0;
    public static int detailcounter=0;
    /**
     * Uses the system display density rather than a context's, and the cast truncates toward zero.
     * For example, 10 dp at density 2.625 gives 26.25, which is returned as 26.
     */
    public static int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * Sets both the JVM default locale and the context's resource configuration. The new
     * Configuration carries only the locale, and any failure is swallowed, leaving the previous
     * language in place.
     */
    public static void set_locale_lang(Context ctx,String lang)
    {
        try {
        Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
        }catch (Exception e){

        }
    }
    /**
     * The order must stay aligned with get_language so that one index picks both a code and its
     * display name. For example, index 3 is "en" here and English there.
     */
    public static String[] get_language_code(Context ctx)
    {
        String[] items = new String[]
                {
                        "ar",
                        "zh",
                        "nl",
                        "en",
                        "fr",
                        "de",
                        "he",
                        "it",
                        "ja",
                        "ko",
                        "pt",
                        "ru",
                        "es",
                        "th",
                };
        return items;
    }

    /**
     * Names come from string resources, so they appear in the current locale. The order mirrors
     * get_language_code.
     */
    public static CharSequence[] get_language(Context ctx)
    {
        CharSequence[] items =
                {
                        ctx.getString(R.string.lang_Arabic),
                       ctx.getString(R.string.lang_Chinese_Simplified),
                        ctx.getString(R.string.lang_Dutch),
                        ctx.getString(R.string.lang_English),
                        ctx.getString(R.string.lang_French),
                        ctx.getString(R.string.lang_German),
                        ctx.getString(R.string.lang_Hebrew),
                        ctx.getString(R.string.lang_Italian),
                        ctx.getString(R.string.lang_Japanese),
                        ctx.getString(R.string.lang_Korean),
                        ctx.getString(R.string.lang_Portuguese),
                        ctx.getString(R.string.lang_Russian),
                        ctx.getString(R.string.lang_Spanish),
                        ctx.getString(R.string.lang_Thai),
                };
        return items;
    }

    /**
     * Upserts one backup row keyed by its creation time stamp. is_Deleted is written only on
     * insert, so updating an existing row keeps its stored delete flag while refreshing the name,
     * file name, sync id and download URL. Any failure is logged, and the row is left as it was.
     */
    public static void insert_file_records_backup_data(Context ctx, Backup backup)
    {
        try
        {
            ContentValues c = new ContentValues();
            c.put("Name", backup.getStr_Name());
            c.put("FileName", backup.getStr_File_Name());
            c.put("Sync_Id", backup.getSync_Id());
            c.put("Create_TimeStamp", backup.getTime_stamp());
            c.put("DOWNLOAD_URL", backup.getDownload_url());
            if (dbAdapter.is_record_exist(ctx, "Backup", "Create_TimeStamp", backup.getTime_stamp() + ""))
            {
                dbAdapter.updateTableData("Backup", c, "Create_TimeStamp= ?", new String[]{backup.getTime_stamp() + ""});
            }
            else
            {
                c.put("is_Deleted", backup.getIsDeleted());

                dbAdapter.insertTableData("Backup", c);
            }
        }
        catch (Exception e)
        {
            Log.e("TABLE_NAME_Alarm_Settings:", "" + e.toString());
        }
    }

    /**
     * Changes only the delete flag. When no row has this time stamp, nothing happens and no error
     * is raised.
     */
    public static void update_file_records_delete_flag(Context ctx, String time_stamp_id, int is_delete)
    {
        ContentValues c = new ContentValues();
        try
        {

            c.put("is_Deleted", is_delete);

            if(dbAdapter.is_record_exist(ctx,"Backup","Create_TimeStamp",time_stamp_id + "")) {
                dbAdapter.updateTableData("Backup", c, "Create_TimeStamp= ?", new String[]{time_stamp_id + ""});
            }
        }
        catch (Exception e)
        {
            Log.e("Alarm_Settings:", "" + e.toString());
        }
    }

    /**
     * Logs the JSON, then hands it to writeNewUser under the static mUserId, so that id must
     * already be set to the intended account.
     */
    public static void store_database_to_firebase(Activity activity,String backup_json)
    {
        try {
            Log.e("backuplist_json",""+backup_json);
            if(mUserId!=null)
                ConstantData.writeNewUser(mUserId,backup_json);
        }
        catch (Exception e)
        {
            Log.e("Exception",""+e.toString());
        }
    }

    /**
     * Wraps the id and JSON in a UserDetail and sets it at users/<userId>, replacing whatever
     * value Firebase held at that path. Exceptions are logged and not rethrown.
     */
    public static void writeNewUser(String userId,  String backup_json_data)
    {
        try
        {
            UserDetail u = new UserDetail(userId,backup_json_data);

            if(ConstantData.my_DB_Ref!=null)
                ConstantData.my_DB_Ref.child("users").child(userId).setValue(u);
        }
        catch (Exception e){
            Log.e("Exception",""+e.toString());
        }
    }

    /**
     * Resolves the number through the PhoneLookup filter URI and uses the _ID of the first match
     * to open that contact's photo stream, then reads the stream to the end in 8 KB chunks. It
     * returns null when the query gives no cursor, there is no match, the contact has no photo, or
     * a read fails. The cursor and the stream are always closed.
     */
    public static byte[] getContactPhotoFromNumber(Context context, String contactNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                long personID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Uri baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personID);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), baseUri);

                if (input == null) {
                    return null;
                }

                try {

                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // The stream may return fewer bytes than the buffer holds. Only the len bytes
                    // actually read are copied, until read signals the end with -1.
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    return output.toByteArray();

                } catch (IOException ex) {
                    return null;
                } finally {
                    try {
                        input.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }


    /**
     * Uses the same first-match lookup as getContactPhotoFromNumber, but returns the Contacts
     * content URI with the contact id appended, as a string. No match, a null cursor or any
     * exception gives null, and the finally block closes the cursor on every path.
     */
    public static String getContactURIFromNumber(Context context, String contactNumber)
    {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));


            cursor = context.getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst())
            {
                long personID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Uri baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personID);

                return baseUri.toString();
            }
            return null;
        }
        catch (Exception e){
            return null;
        }
        finally {
             if(cursor!=null)
                cursor.close();
        }
    }

    /**
     * Request codes for permission and activity results. Each must differ from the others so that
     * result callbacks can tell them apart.
     */
    public static final int REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS = 101;
    public static final String CONTACT_ARRAY= "ContactArray";
    public static final String SharedPrefName = "CallReminder_SharedPreference";
    public static final String SharedPreference_Key_PastReminders= "call_Past Reminders";
    //for date
    public static final String Curr_Timestamp = "Curr_Timestamp";
    public static final String Curr_Timestamp_For_OpenAD = "Curr_Timestamp_For_OpenAD";


    /**
     * Keys into sharedPreference. DatePosition holds a SimpleDateFormat pattern that listDir2
     * applies when one is stored.
     */
    public static final String LastBackUpTime = "lastbackuptime";
    public static final String PhotoEnable = "photoenable";
    public static final String DatePosition = "dateposition";


    /**
     * Both buttons of showAlert clear ad_show_flag. ad_show_flag_OnBackPressd becomes true only
     * when the user confirms.
     */
    public static boolean ad_show_flag = true;
    public static boolean ad_show_flag_OnBackPressd = false;

    public static String possibleEmail;

    public static final String KEY_Language_Index = "Language_index";
    public static final String KEY_Language_Code = "Language_code";

    public static double dbl_value_Latitude = 0.0;
    public static double dbl_value_Longitude = 0.0;
    public static double dbl_value_Altitude = 0.0;
    public static String Makka_Timezone = "3.0";
    public static double Makka_Latitude = 21.4225;
    public static double Makka_Longitude = 39.8261;
    public static String pages_url="" ;
    public static String  placeApiKey= "";

    public static final String[] CAMERA_requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
    };

    /**
     * Despite its name, this array also asks for READ_CONTACTS and GET_ACCOUNTS, so all four
     * permissions are requested together.
     */
    public static final String[] READ_WRITE_EXTERNAL_STORAGE_requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };

    public static final String base_public_key="YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Shows a non-cancelable confirmation, so the user must press a button. Yes sets both ad flags
     * and then finishes the activity and removes its task. No only clears ad_show_flag and leaves
     * the activity running.
     */
    public static void showAlert(final Activity activity, Context ctx)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.app_name));
        builder.setMessage(ctx.getString(R.string.confirm_dailog_message))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.confirm_delete_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ad_show_flag = false;
                        ad_show_flag_OnBackPressd = true;

                        activity.finishAndRemoveTask();
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.confirm_delete_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ad_show_flag = false;

                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static final int CALL_PHONE = 2020;
    /**
     * Builds the folder path from the app_folder_name resource under the external storage root and
     * creates only that last level. The result is kept in direct_sd and returned. If an exception
     * is thrown, the previous direct_sd value is returned, which can be null before any success.
     */
    public static File direct_sd_create_folder(Activity ctx)
    {
        try
        {
            direct_sd = new File(Environment.getExternalStorageDirectory(), ctx.getResources().getString(R.string.app_folder_name));

            if (!direct_sd.exists()) {
                if (direct_sd.mkdir()) {
                    Log.e("direct_sd created", "created");
                }
            }
        }
        catch (Exception e){

        }
        return direct_sd;
    }

    public static final int WRITE_EXTERNAL = 7;

    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;


    public static final int SMS_PERSON = 1010;
    public static final int REQUEST_CODE_ASK_READ_WRITE_EXTERNAL_PERMISSIONS = 102;
    public static final int REQUEST_CODE_ASK_record_IMAGES_READ_WRITE_EXTERNAL_PERMISSIONS = 103;


    /**
     * Uses the default locale. An invalid pattern makes SimpleDateFormat throw, and the caller
     * then gets an empty string instead of an exception.
     */
    public static String get_date_with_formats(long milliSeconds, String dateFormat)
    {
        String str="";
        try
        {
            // Create a DateFormatter object for displaying date in specified format.
            Date date = new Date(milliSeconds);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

            str = sdf.format(date);
        }catch (Exception e)
        {}
        return str;
    }
    /**
     * Returns external-folder backups first, followed by those in the private files directory. If
     * the external folder is null, the exception is caught before the private directory is
     * scanned, and an empty list is returned.
     */
    public static ArrayList<Backup> listFiles(final Activity activity)
    {
        ArrayList<Backup> backup_list=new ArrayList<>();
        try
        {
            File dir_name = direct_sd_create_folder(activity);

            String filepath = dir_name.getAbsolutePath();

            backup_list=listDir2(dir_name, activity);

            File dir_name1 = new File(activity.getFilesDir().getAbsolutePath());
            backup_list.addAll(listDir2(dir_name1, activity));

        }
        catch (Exception e)
        {

        }

        return backup_list;
    }
    /**
     * Scans one directory without recursion. A null listing, such as an unreadable or missing
     * directory, yields an empty list.
     */
    public static ArrayList<Backup> listDir2(File dir,Activity activity)
    {
        ArrayList<Backup> backup_list=new ArrayList<>();
        try
        {

            File[] files = dir.listFiles();


            if (files != null)
            {
                for (File file : files)
                {
                    if(file.getName().contains(".vcf"))
                    {
                        // only .vcf backup files; the time stamp follows the last "_" in the name

                        String filename = file.getName();
                        // Takes the text between the last "_" and the last ".". For example,
                        // "Contacts_1700000000000.vcf" gives "1700000000000". With no "_", the
                        // slice starts at index 0. A slice that cannot be taken or parsed drops
                        // only that file, through the inner catch.
                        String time_stamp = filename.substring(filename.lastIndexOf("_") + 1, filename.lastIndexOf("."));

                        try
                        {
                            long milliSeconds = Long.parseLong(time_stamp);
                            String position_date = null;
                            Date currenttime = new Date(milliSeconds);
                            // The default pattern is replaced by the one stored under DatePosition
                            // when present, so an invalid stored pattern makes every file in this
                            // directory fail and be skipped.
                            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss");
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                            position_date = sharedPreference.getString(DatePosition);
                            if (position_date != null)
                            {
                                sdf1 = new SimpleDateFormat(position_date);
                            }

                            String converted_date = sdf1.format(currenttime);

                            Backup backup = new Backup();

                            backup.setStr_Name(activity.getResources().getString(R.string.backup));

                            backup.setStr_path(file.getAbsolutePath());
                            backup.setTime_stamp(milliSeconds);
                            backup.setStr_File_Name(filename);
                            // Every file found on disk is marked as local, not deleted and with
                            // Sync_Id "0". insert_file_records stores that sync id as given.
                            backup.setIsDeleted(0);
                            backup.setInLocal(true);
                            backup.setSync_Id("0");

                            // Zero-length files are left out of the result.
                            if(file.length()>0)
                            {
                                backup_list.add(backup);
                            }

                        }
                        catch (Exception e)
                        {
                            Log.e(" listDir2", e.toString());
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {

        }

        return backup_list;
    }

    /**
     * Batch form of the single upsert. It follows the same insert-only rule for is_Deleted but
     * writes no DOWNLOAD_URL. An exception stops the loop, so items after the failing one are not
     * written.
     */
    public static void insert_file_records(Context ctx, ArrayList<Backup> backuplist)
    {

        try
        {

            for(int i=0;i<backuplist.size();i++)
            {
                ContentValues c = new ContentValues();
                Backup backup = backuplist.get(i);

                c.put("Name", backup.getStr_Name());
                c.put("FileName", backup.getStr_File_Name());
                c.put("Sync_Id", backup.getSync_Id());
                c.put("Create_TimeStamp", backup.getTime_stamp());

                if (dbAdapter.is_record_exist(ctx, "Backup", "Create_TimeStamp", backup.getTime_stamp() + ""))
                {
                    dbAdapter.updateTableData("Backup", c, "Create_TimeStamp= ?", new String[]{backup.getTime_stamp() + ""});
                }
                else
                {
                    c.put("is_Deleted", backup.getIsDeleted());

                    dbAdapter.insertTableData("Backup", c);
                }
            }

        }
        catch (Exception e)
        {
            Log.e("insert_file_records:", "" + e.toString());
        }

    }

    /**
     * Deletes each entry directly inside the external app folder and logs each result. File.delete
     * returns false for a non-empty subdirectory, which stays in place.
     */
    public static void listFiles_Deleted(final Activity activity)
    {

        try
        {
            File dir_name = direct_sd_create_folder(activity);

            String filepath = dir_name.getAbsolutePath();

            File dir = new File(filepath);
            Log.e("file filepath", "::" + filepath.toLowerCase());
            if (dir.exists())
            {
                File[] files = dir.listFiles();
                Log.e("File", "::" + files[0]);


                // loop through each file in directory
                for (int i = 0; i < files.length; i++)
                {
                    boolean deleted = files[i].delete();
                    Log.e("delete_File", "::" + deleted);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("Exception", ":::" + e.toString());
        }

    }

    public static void showToast(Context ctx,String msg,int duration)
    {
        Toast.makeText(ctx, msg, duration).show();
    }

    /**
     * Yes starts LoginActivity on top of the current activity without finishing it. No just
     * cancels the dialog.
     */
    public static void showAlert_For_Login(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage(activity.getString(R.string.diloug_msg))
               .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.confirm_delete_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i=new Intent(activity,LoginActivity.class);
                        activity.startActivity(i);
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.confirm_delete_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Creates a callLog folder at the external storage root and keeps it in dir. The result of
     * mkdir is not checked.
     */
    public static void mkDIR() {
        dir = new File(Environment.getExternalStorageDirectory() .getPath() + "/callLog");
        if (!dir.exists()) {
            dir.mkdir();
        }
    }
    /**
     * Stores each call of the list in the call_logs table once, keyed by its date, for the
     * export by date range.
     */
    public static void save_CallLogsData(Context ctx, ArrayList<CallLogData> callLogDatas)
    {
        try
        {
            // Opens an adapter on first use, so this method works even before dbAdapter has been
            // assigned elsewhere.
            if (dbAdapter == null)
                dbAdapter = new CHM_DBAdapter(ctx).open();
            for (CallLogData call : callLogDatas)
            {
                // Duplicates are detected by Call_Date alone. A second call with the same date
                // value as a stored row is skipped even when its number differs.
                Cursor known = dbAdapter.execQuery("SELECT Id FROM call_logs WHERE Call_Date = ?", new String[]{call.getDate() + ""});
                boolean stored = known.getCount() > 0;
                // The lookup cursor is closed before the insert, so one cursor is not left open
                // per call in the list.
                known.close();
                if (stored)
                    continue;
                ContentValues c = new ContentValues();
                c.put("Name", call.getName());
                c.put("Number", call.getNumber());
                c.put("Call_Date", call.getDate());
                c.put("Call_Duration", call.getDuration());
                c.put("Call_Type", call.getType());
                // Records the save time, not the call time, which is in Call_Date. Each new row
                // starts with IsSync at 0 and the current mUserId.
                c.put("TimeStamp", System.currentTimeMillis());
                c.put("IsSync", 0);
                c.put("Auth_ID", mUserId);
                dbAdapter.insertTableData("call_logs", c);
            }
        }
        catch (Exception e)
        {
            Log.e("save_CallLogsData:", "" + e.toString());
        }
    }
    public static final String DEVICE_TYPE_ANDROID = "Android";

    /**
     * Copies in 1 KB chunks and overwrites dst. Both streams are closed in finally blocks, the
     * output first, even when a read or write fails, and IOExceptions reach the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream. With this non-empty buffer it never returns 0,
                // so the test ends the loop only at the end.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


}
