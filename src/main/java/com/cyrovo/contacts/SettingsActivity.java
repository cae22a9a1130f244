/*
 * Builds the settings screen from a preference resource and wires its controls: language choice,
 * contact identity, the passcode lock and an account section with account deletion. Account
 * deletion runs as a chain of asynchronous steps. The Firestore user document is deleted first,
 * then the call log document, then local backup files and rows, then the realtime database node,
 * and last the Firebase Auth user, after which the stored login keys are reset and MainActivity
 * restarts. Passcode state is kept by PrefUtil under "isLocked". The checkbox and the
 * change-passcode enabled flag are copied from it in onCreate and onResume, and on each
 * default-preference change while the screen is resumed. A language change stores its index and
 * code in the default preferences and restarts MainActivity in a cleared task.
 */
package com.cyrovo.contacts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cyrovo.contacts.data.Backup;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.utils.PrefUtil;
import com.cyrovo.contacts.utils.ShowToast;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing the change listener lets onSharedPreferenceChanged resync the passcode controls; it
 * is registered in onResume and removed in onPause.
 */
public class SettingsActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener{

    private int backUpListSize = 0;
    private int deleteCount = 0;
    private PreferenceScreen preferenceScreen;
    private static final String LOG_TAG = "InterstitialSample";

    private Preference delete_account,privacy;

    public CheckBoxPreference contactIdentity;

    /**
     * Filled from ConstantData.listFiles once the remote call log document is gone, then handed to
     * deleteAllLocalFiles.
     */
    private ArrayList<Backup> backupList = new ArrayList<>();
    private FirebaseAuth mFirebaseAuth;

    private Preference change_passcode;
    private CheckBoxPreference enable_passcode;

    private PreferenceCategory account;
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;
    private Call_SharedPreference call_sharedPreference;
    private FirebaseFirestore firestore;
    private ConnectivityManager connMgr_bsmain;
    /**
     * UUId names the folder that listFiles_Deleted clears; it stays "" when no user is signed in,
     * because getUid on a null user throws inside the swallowed try.
     */
    private String UUId = "", Login_Type = "";

    private boolean Ad_Remove_Flag = false;
    private FirebaseUser mFirebaseUser;
    public DatabaseReference databaseReference;

    private ListPreference language;
    /**
     * Index shared by the ListPreference entries, lang_value_array and the language code array; it
     * defaults to 3 when "Language_index" was never saved.
     */
    private int   language_lang ;
    /**
     * Display names read from R.array.lang_value_array and shown as the language summary by index.
     */
    private String[] lang_value_array  ;

    private String APP_LINK;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//      giving the res/xml/preference.xml file to this activity.
        addPreferencesFromResource(R.xml.preference);
        // Shared instance used here for Login_Type and the ad flag, and by removeUser to reset the
        // login keys after deletion.
        call_sharedPreference = Call_SharedPreference.getInstance(this);


        firestore = FirebaseFirestore.getInstance();
        databaseReference = ConstantData.my_DB_Ref;
        mFirebaseAuth = FirebaseAuth.getInstance();
        try {
            if (mFirebaseAuth != null) {
                mFirebaseUser = mFirebaseAuth.getCurrentUser();
                if (UUId != null)
                    UUId = mFirebaseUser.getUid();
            }
        } catch (Exception e) {
        }

        Ad_Remove_Flag = call_sharedPreference.getBoolean("Ad_Remove_Count", false);
        ConstantData.sharedPreference = new Call_SharedPreference(this);

        connMgr_bsmain = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr_bsmain.getActiveNetworkInfo() != null && connMgr_bsmain.getActiveNetworkInfo().isAvailable() && connMgr_bsmain.getActiveNetworkInfo().isConnected()) {
            Log.e("infocounter", "" + ConstantData.infocounter);
        }

        APP_LINK = "https://play.google.com/store/apps/details?id="+getPackageName();
        // These keys must match those in R.xml.preference; a missing key gives null, and the
        // listener calls below would then throw.
        preferenceScreen = (PreferenceScreen) findPreference("prefrencescreen");
        findPreference("contactus");
        language = (ListPreference) findPreference("language");
        delete_account = getPreferenceManager().findPreference("delete_account");
        // The category is kept in a field so that refreshDeleteAccountData can add it back after
        // it has been removed from the screen.
        account = (PreferenceCategory) getPreferenceManager().findPreference("account");

        // Hide the account section when the user skipped login
        try {

            if (mFirebaseAuth != null) {
                Login_Type = call_sharedPreference.getString("Login_Type");
                // A null Login_Type counts the same as a skipped login, so a user who never chose
                // a login type also sees no account section.
                if (Login_Type == null || Login_Type.equalsIgnoreCase(
                        ConstantData.login_type_SKIP)) {
                    preferenceScreen.removePreference(account);
                }
            }

        } catch (Exception e) {
        }

        // If the stored index falls outside the arrays, setValueIndex or the array access throws;
        // the catch swallows it and the list keeps its XML state.
        try {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
            language_lang = sp.getInt("Language_index", 3);
            lang_value_array = getResources().getStringArray(R.array.lang_value_array);
            // With nothing saved, index 3 selects the fourth entry and its matching display name.
            language.setValueIndex(language_lang);
            language.setSummary(lang_value_array[language_lang]);

        } catch (Exception e) {

        }

        delete_account.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {


                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setTitle(getResources().getString(R.string.title_delete_account));
                builder.setMessage(getResources().getString(R.string.title_delete_account_confirmation));
                builder.setCancelable(true);
                Log.e("UserId ", "" + ConstantData.mUserId);
                // deleteAccount only starts asynchronous Firestore work and returns, so
                // listFiles_Deleted clears the local folder right away, before any remote delete
                // has finished.
                builder.setPositiveButton(getResources().getString(R.string.confirm_delete_yes),
                        new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        try {
                            deleteAccount();
                            listFiles_Deleted(SettingsActivity.this);

                        } catch (Exception e) {
                            Log.e("delete_account", "" + e.toString());
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.confirm_delete_no),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
                // Returning false leaves the click to the default preference handling after the
                // dialog is shown.
                return false;
            }


        });

        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // newValue is the entry value the user picked, as a String.
                String string = (String) newValue;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);

                language.setSummary(string);

                // The position maps the picked value to the same index used in Lang_code and
                // lang_value_array, so all three arrays must stay in the same order.
                int font_position = language.findIndexOfValue(string);
                language.setValueIndex(font_position);


                try
                {

                    // Language codes come as an array parallel to the list entries: entry i uses
                    // code i.
                    String[] Lang_code = ConstantData.get_language_code(SettingsActivity.this);


                    // Both values are written with commit, which finishes before the restart
                    // below, so the next onCreate of this screen reads the new index.
                    sharedPrefs.edit().putInt("Language_index", font_position).commit();

                    sharedPrefs.edit().putString("Language_code", Lang_code[font_position]).commit();

                    // Replaces the raw value set as the summary above with the display name at the
                    // same index.
                    language.setSummary(lang_value_array[font_position]);

                    language_chnages_method(Lang_code[font_position]);


                    Log.e("font_position", "" + font_position);
                    Log.e("Lang_code[font_position]", "" + Lang_code[font_position]);
                    Log.e("lang_value_array[font_position]", "" + lang_value_array[font_position]);


                }
                catch (Exception e){}

                // Returning false keeps the ListPreference from saving newValue itself; the value
                // was already applied with setValueIndex and the index and code were stored by
                // hand.
                return false;

            }
        });

        enable_passcode = (CheckBoxPreference) findPreference("enablepasscode");
        contactIdentity =(CheckBoxPreference) findPreference("contactIdentity");




        // Returning true lets the checkbox save its new state under its own key; the summary text
        // is the same in both branches.
        contactIdentity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                boolean chk = Boolean.valueOf(newValue.toString());


                if (chk){
                    contactIdentity.setSummary(getResources().getString(R.string.show_contact_identity));

                }else{
                    contactIdentity.setSummary(getResources().getString(R.string.show_contact_identity));
                }
                return true;
            }
        });


        // When a lock is set, one click clears it and resets the stored password to 0. Otherwise
        // PasswordActivity opens to create one. Either way the checkbox is later reset from
        // "isLocked" in onResume and onSharedPreferenceChanged, not from the toggle itself.
        enable_passcode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (PrefUtil.getBool(getApplicationContext(), "isLocked")) {
                    PrefUtil.setBool(getApplicationContext(), "isLocked", false);
                    PrefUtil.setInt(getApplicationContext(), "password", 0);
                    ShowToast.show(getString(R.string.Passcode_deactivated_successfully), SettingsActivity.this);
                } else {
                    startActivity(PasswordActivity.createIntent(getApplicationContext()));
                }
                return true;
            }
        });
        change_passcode = findPreference("changepasscode");

        // Changing the passcode opens the same PasswordActivity that sets a new one.
        change_passcode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(PasswordActivity.createIntent(getApplicationContext()));
                return true;
            }
        });

        // Sets the initial state: change passcode can be used only while a lock exists.
        if (PrefUtil.getBool(getApplicationContext(), "isLocked")) {
            enable_passcode.setChecked(true);
            change_passcode.setEnabled(true);
        } else {
            enable_passcode.setChecked(false);
            change_passcode.setEnabled(false);
        }
    }

    // Applies the chosen language and restarts the main screen
    private void language_chnages_method(String language_code) {

        try {
            // The global flag is raised before the locale is applied and the main screen restarts.
            ConstantData.language_change_flag = true;

            Log.i("Default Locale: ", language_code);

            ConstantData.set_locale_lang(SettingsActivity.this, language_code);

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK works only together with NEW_TASK; the pair removes this screen and the
            // rest of the task, so MainActivity is rebuilt under the new locale.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Zero transitions, together with FLAG_ACTIVITY_NO_ANIMATION, make the restart look
            // instant.
            overridePendingTransition(0, 0);

        }
        catch (Exception e) {
            Log.e("DeviceID:- Error", e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        // The controls are refreshed on each resume because PasswordActivity may have changed
        // "isLocked" while this screen was paused.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("contactIdentity",true))
        {
            contactIdentity.setSummary(getResources().getString(R.string.show_contact_identity));
        }else{
            contactIdentity.setSummary(getResources().getString(R.string.show_contact_identity));
        }

        if (PrefUtil.getBool(getApplicationContext(), "isLocked")) {
            enable_passcode.setChecked(true);
            change_passcode.setEnabled(true);
        } else {
            enable_passcode.setChecked(false);
            change_passcode.setEnabled(false);
        }

        // The listener is registered only while the screen is in the foreground; onPause removes
        // it, so the two calls must stay paired.
        prefs.registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    //Asks for confirmation, then clears all saved call log data
    private void deleteAllRecords() {
        new android.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.delete_all_log)).setMessage(getResources().getString(R.string.Delete_Confirm)).setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // The saved log list is cleared first, then the global delete flag is raised.
                deleteFiles();
                ConstantData.deleteFlag = true;
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Replaces the saved call log details with an empty list
     */
    protected void deleteFiles() {
        // Gson writes the empty list as "[]", so readers of
        // logDetailsArray get an empty array rather than a missing key.
        SharedPreferences mPrefs = getSharedPreferences("CallLogPreference", Context.MODE_PRIVATE);
        ArrayList<Object> logDetailsArray = new ArrayList<>();
        Gson gson = new Gson();
        String json = gson.toJson(logDetailsArray);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString("logDetailsArray", json);
        // commit writes synchronously, so the empty list is stored before the dialog closes.
        prefsEditor.commit();
    }

    /**
     * Deletes the user's document in Firestore, then the call logs
     */
    private void deleteAccount() {
        // Without a connection only a toast is shown and nothing is deleted.
        if (ConstantData.isConnectionAvailable(this)) {

            // The user document is keyed by ConstantData.mUserId. Only on success does the chain
            // go on to deleteCallLogs, which leads to deleteAllLocalFiles and removeUser. On
            // failure a toast is shown and nothing further is removed.
            DocumentReference dbRef= firestore.collection("Users").document(ConstantData.mUserId);

            if (dbRef!=null){
                dbRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        deleteCallLogs();
                        Toast.makeText(SettingsActivity.this, "Successfully deleted all files", Toast.LENGTH_SHORT).show();
                        Log.e("deleteCount", "" + deleteCount);

                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(SettingsActivity.this, "delete error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

            }else {
                removeUser();

            }
            // This is logged as soon as the request is issued, before Firestore reports a result.
            Log.e("deleteAccount()", "Successful");
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For each backup, the file is removed under ConstantData.direct_sd if it exists, and its row
     * is marked is_Deleted = 1. For a backup with time stamp 42, the update matches rows whose
     * Create_TimeStamp equals "42". A failure on one entry is logged and the loop moves on.
     */
    private void deleteAllLocalFiles(ArrayList<Backup> backupList) {
        try {
            ConstantData.direct_sd = ConstantData.direct_sd_create_folder(this);

            for (int i = 0; i < backupList.size(); i++) {

                try {
                    Backup backup = backupList.get(i);
                    String str_File_Name = backup.getStr_File_Name();
                    File file = new File(ConstantData.direct_sd, str_File_Name);

                    if (file.exists()) {

                        file.delete();
                    }


                    ContentValues cValues = new ContentValues();
                    cValues.put("is_Deleted", 1);

                    String[] arg = {String.valueOf(backup.getTime_stamp())};
                    ConstantData.dbAdapter.updateTableData("Backup", cValues, "Create_TimeStamp= ?", arg);

                } catch (Exception e) {
                    Log.e("file.delete", "" + e.toString());

                }

            }
            // removeUser runs only after the loop; an exception outside the per-entry try, such as
            // a null list, skips it.
            removeUser();

        } catch (Exception e) {
            Log.e("delete Local files", "" + e.toString());
        }

    }

    /**
     * Removes users/<mUserId> from the realtime database. Only if that succeeds is the Firebase
     * Auth user deleted, and only if that succeeds are the login keys reset to the skipped state
     * and MainActivity started in a new, cleared task. Errors at either step are only logged.
     */
    private void removeUser() {
        databaseReference.child("users").child(ConstantData.mUserId)
                .removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                if (databaseError != null) {
                    Log.e("Child Remove Error", "" + databaseError.getMessage());
                } else {
                    Log.e("Child Remove Completed", "Data saved successfully");
                    call_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);
                    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                    if (firebaseAuth != null) {
                        firebaseAuth.getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d("User Delete", "User account deleted.");
                                    // The shared instance is fetched again before the login keys
                                    // are reset to their signed-out values.
                                    call_sharedPreference = Call_SharedPreference.getInstance(SettingsActivity.this);
                                    call_sharedPreference.putString("User_Id", null);
                                    call_sharedPreference.putBoolean("Is_Login", false);
                                    call_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);
                                    call_sharedPreference.putBoolean("Is_updated", false);
                                    Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    Log.d("User Delete X", "User account deleted Unsuccessful.");

                                }
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Only files directly inside <external storage>/callLog/<UUId> are deleted, because
     * File.delete does not remove non-empty subfolders. For UUId "abc" the folder is <external
     * storage>/callLog/abc.
     */
    public void listFiles_Deleted(Activity activity) {
        try {

            // External sdcard location
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/callLog/" + UUId;
            File f_Image = new File(path);

            // The app files directory is only resolved and logged; the deletion below touches the
            // external folder only.
            File filepath = activity.getFilesDir();
            String str_Filepath = filepath.getAbsolutePath();
            File f_XML = new File(str_Filepath);

            Log.e("file filepath", "::" + str_Filepath.toLowerCase());


            // listFiles gives null when the path is not a directory. That null, or an empty
            // folder, makes files[0] throw before the loop; the catch logs it and no file is
            // deleted.
            if (f_Image.exists()) {
                File[] files = f_Image.listFiles();
                Log.e("File", "::" + files[0]);
                for (int i = 0; i < files.length; i++) {
                    boolean is_Deleted = files[i].delete();
                    Log.e("delete_File", "::" + is_Deleted);

                }
            }


        } catch (Exception e) {
            Log.e("Exception", ":::" + e.toString());
        }
    }

    /**
     * Shows the account category when ConstantData.mUserId is set and hides it when that id is
     * null.
     */
    public void refreshDeleteAccountData() {
        // Once removed, the category is no longer found on the screen, so the field kept from
        // onCreate is what is removed and added back.
        PreferenceCategory deleteAccount = account;

        if (ConstantData.mUserId == null) {
            preferenceScreen.removePreference(deleteAccount);
        } else {
            preferenceScreen.addPreference(deleteAccount);
        }
    }

    /**
     * The changed key is ignored; each change to the default preferences copies "isLocked" back
     * into both passcode controls.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (PrefUtil.getBool(getApplicationContext(), "isLocked")) {
            enable_passcode.setChecked(true);
            change_passcode.setEnabled(true);
        } else {
            enable_passcode.setChecked(false);
            change_passcode.setEnabled(false);
        }
    }

    /**
     * Deletes CallLogData/<mUserId>. On success it lists the local backups with
     * ConstantData.listFiles and passes them to deleteAllLocalFiles, which ends by calling
     * removeUser. On failure only a toast is shown.
     */
    private void deleteCallLogs() {
        DocumentReference dbRef= firestore.collection("CallLogData").document(ConstantData.mUserId);
        if (dbRef!=null){
            dbRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    backupList = ConstantData.listFiles(SettingsActivity.this);
                    deleteAllLocalFiles(backupList);
                    Toast.makeText(SettingsActivity.this, "Successfully deleted all files", Toast.LENGTH_SHORT).show();
                    Log.e("deleteCount", "" + deleteCount);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(SettingsActivity.this, "delete error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }else {
            removeUser();

        }

    }
}
