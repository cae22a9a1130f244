/*
 * Backs up the device's contacts into one vCard file, uploads it to cloud storage, and lets the
 * user email it. When created or shown, the fragment either asks for contact permission or starts
 * ContactService, which calls onContactFatch with a count; the total shown comes from a JSON
 * contact list kept in shared preferences. Tapping Backup stamps the time into the file name, then
 * getVcardString reads every contact's vCard on a worker thread, writes the joined text to the app
 * folder and passes the file to upload_file on the UI thread. upload_file records the backup
 * locally, uploads it, saves its name and download URL to Firestore, and always ends in
 * display_total_contatcs, which swaps Backup for Send. The fields vfile, str_Contact, backup and
 * total carry state between these steps, so vfile must be set before the worker runs and before
 * Send copies the file.
 */
package com.cyrovo.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyrovo.contacts.data.Backup;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.ContactData;
import com.cyrovo.contacts.data.Contact_Backup_Url;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.cyrovo.contacts.utils.AppAdmob;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactBackup_Fragment extends Fragment implements View.OnClickListener, ContactService.MyListener {
    private LinearLayout ll_Backup, ll_Send, ll_progress;
    private FirebaseFirestore firestore;
    /**
     * Joined text of every vCard read in the current backup run, separated by newlines; the worker
     * resets it to empty at the start of each run.
     */
    private String str_Contact = "";

    private TextView txt_TotalContact;
    private SmoothProgressBar mProgressBar;
    private Cursor cursor;
    /**
     * Raw vCards as read, rebuilt on each run; photo data is stripped only from the copy added to
     * str_Contact, not from this list.
     */
    private ArrayList<String> vCard;
    /**
     * Name of the backup file, built on each Backup tap as the file-name string, an underscore,
     * the time in milliseconds and ".vcf". The worker writes to it, and Send copies it.
     */
    private String vfile;
    /**
     * Index of the contact being read. The worker thread writes it and UI runnables read it.
     */
    private int remain;
    private final int REQUEST_CODE_ASK_PERMISSIONS_Storage = 153;
    private final int REQUEST_CODE_ASK_PERMISSIONS_Account = 2;
    private final int REQUEST_CODE_ASK_PERMISSIONS_CONTACt = 893;
    private final int REQUEST_CODE_ASK_PERMISSIONS_CONTACt_dev_permission = 894;

    /**
     * Static, so a matched account name outlives this fragment instance and is reused by later
     * Send taps if the accounts are not read again.
     */
    public static String possibleEmail;


    /**
     * Contact list decoded from the "ContactArray" preference; only its size is used here.
     */
    private ArrayList<ContactData> contactDatas;

    private ImageView img_contact;

    /**
     * Count shown in the total label. onContactFatch sets it from the service, and
     * display_Contacts replaces it with the size of the stored list.
     */
    private int total = 0;
    private String TAG = "Home_Fragment";

    /**
     * Set after the email chooser opens, so that the next onResume hides the soft keyboard once
     * and then clears it.
     */
    private boolean isEmailFlag = false;
    /**
     * Record for the latest upload. The download-URL callback updates this field, not a local
     * copy, so a newer upload_file call replaces the object it writes.
     */
    private Backup backup = new Backup();
    /**
     * Read once in onCreate; when true, setAd loads no banner.
     */
    private boolean Ad_Remove_Flag=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every other method reaches preferences through this static wrapper, so onCreate must run
        // before any of them; the user id is also cached statically for the Firestore document
        // key.
        ConstantData.sharedPreference = new Call_SharedPreference(getActivity());
        ConstantData.mUserId = ConstantData.sharedPreference.getString("User_Id");
        setHasOptionsMenu(true);
        Ad_Remove_Flag=ConstantData.sharedPreference.getBoolean("Ad_Remove_Count",false);
        firestore = FirebaseFirestore.getInstance();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_backup, container, false);

        txt_TotalContact = view.findViewById(R.id.txt_totalContacts);
        ll_Backup = view.findViewById(R.id.ll_backup);
        ll_Send = view.findViewById(R.id.ll_Send);
        ll_progress = view.findViewById(R.id.ll_progress);
        img_contact = view.findViewById(R.id.img_contact);
        mProgressBar = view.findViewById(R.id.progressbar);

        // Without READ_CONTACTS the progress bar stays hidden and both contact and account
        // permissions are asked for; the answer is handled in onRequestPermissionsResult, which
        // calls fetchContacts.
        try {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ll_progress.setVisibility(View.INVISIBLE);
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS},
                        REQUEST_CODE_ASK_PERMISSIONS_CONTACt);
            } else {
                // The listener is registered before the service starts so that onContactFatch has
                // a target when the count arrives.
                ContactService.setContactFatch(ContactBackup_Fragment.this);
                getActivity().startService(new Intent(getActivity(), ContactService.class));
                display_progess();

            }
        } catch (Exception e) {
            Log.e("startCalldorado", e.toString());
        }

        ll_Backup.setOnClickListener(this);
        ll_Send.setOnClickListener(this);
        txt_TotalContact.setOnClickListener(this);
        img_contact.setOnClickListener(this);


        // Shows the total from the last saved list straight away, before the service reports a
        // fresh count; a missing or empty preference leaves the label unchanged.
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<ContactData>>() {
        }.getType();
        String json = ConstantData.sharedPreference.getString("ContactArray", null);
        if (json != null) {
            if (json.length() > 0) {
                contactDatas = gson.fromJson(json, type);
                txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + contactDatas.size() + " " + getResources().getString(R.string.str_Contacts));
            }
        }

        // Both buttons start hidden. display_Contacts in onResume shows Backup once a non-empty
        // JSON string is stored, and a finished upload shows Send.
        ll_Send.setVisibility(View.GONE);
        ll_Backup.setVisibility(View.GONE);

        setAd(view);


        return view;
    }

    /**
     * Loads a banner into the ad container unless ads were removed; a failure only prints a stack
     * trace.
     */
    private void setAd(View view) {
        if (!Ad_Remove_Flag) {
            try {
                LinearLayout adContainer = view.findViewById(R.id.ad_view_container);
                AppAdmob.Companion.loadBannerAds(getActivity(), adContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Runs once on the return from the email chooser launched by Send, then clears the flag so
        // later resumes leave the keyboard alone.
        if (isEmailFlag) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            isEmailFlag = false;
        }
        // The user id is read again because it may have been set while the fragment was paused,
        // and it keys the Firestore document.
        ConstantData.mUserId = ConstantData.sharedPreference.getString("User_Id");
        display_Contacts();
        super.onResume();
    }

    /**
     * Repeats the permission check from onCreateView each time the fragment becomes visible, so
     * the service is started again and a fresh count is fetched; exceptions are only logged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ll_progress.setVisibility(View.INVISIBLE);
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS},
                            REQUEST_CODE_ASK_PERMISSIONS_CONTACt);
                } else {
                    ContactService.setContactFatch(ContactBackup_Fragment.this);
                    getActivity().startService(new Intent(getActivity(), ContactService.class));
                    display_progess();
                }
            } catch (Exception e) {
                Log.e("startCalldorado", e.toString());
            }
        }
    }

    /**
     * Shows a notice after a successful upload; the OK listener is empty, so the button only
     * closes the dialog.
     */
    protected void openDialog_for_contacts_backup_successfully() {
        try {
            android.app.AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
            bld.setTitle(getActivity().getString(R.string.icon_name));
            bld.setMessage(getActivity().getString(R.string.contacts_backup_successfully));
            DialogInterface.OnClickListener successClicked = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }

            };
            bld.setPositiveButton(getResources().getString(R.string.str_OK), successClicked);
            bld.create().show();
        } catch (Exception e) {
            Log.e("Error playing file:- ", "" + e.toString());
        }
    }

    /**
     * Decodes the saved contact list, sets total to its size, updates the label and shows Backup.
     * Any exception, such as malformed JSON, is ignored and leaves the screen as it was.
     */
    public void display_Contacts() {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ContactData>>() {
            }.getType();
            String json = ConstantData.sharedPreference.getString("ContactArray", null);
            if (json != null) {
                if (json.length() > 0) {
                    contactDatas = gson.fromJson(json, type);
                    total = contactDatas.size();
                    txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + contactDatas.size() + " " + getResources().getString(R.string.str_Contacts));
                    ll_Backup.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Built once here because both the total label and the contact image open the system
        // contacts screen with it.
        Intent intentAdd = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);

        if (v.getId() == R.id.ll_backup) {
            try {
                // Backup stays disabled until the run ends in display_total_contatcs, the
                // no-contacts branch, the worker's error branch or a storage refusal, so a second
                // tap cannot start a parallel run.
                ll_Backup.setEnabled(false);
                ll_progress.setVisibility(View.VISIBLE);
                mProgressBar.progressiveStart();
                mProgressBar.setSmoothProgressDrawableSpeed(3f);
                mProgressBar.setSmoothProgressDrawableProgressiveStartSpeed(3f);
                mProgressBar.setSmoothProgressDrawableProgressiveStopSpeed(3f);
                mProgressBar.setSmoothProgressDrawableSectionsCount(2);
                mProgressBar.setSmoothProgressDrawableSeparatorLength(dpToPx(4));
                mProgressBar.setSmoothProgressDrawableUseGradients(true);
                mProgressBar.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.gplus_colors));
                // One timestamp serves as "lastbackuptime" and as the file name suffix. For
                // example, a file-name string "X" and a time of 1234567 give "X_1234567.vcf", and
                // upload_file later reads 1234567 back from the name.
                long current_time = Calendar.getInstance().getTimeInMillis();
                ConstantData.sharedPreference.putLong("lastbackuptime", current_time);
                vfile = getResources().getString(R.string.str_filename) + "_" + current_time + ".vcf";
                try {
                    // When storage permission is missing, the backup continues in the storage case
                    // of onRequestPermissionsResult, which repeats the two calls in the else
                    // branch.
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CODE_ASK_PERMISSIONS_Storage);
                    } else {
                        // Creates or finds the app folder before the worker thread writes into it.
                        ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());
                        getVcardString();
                    }
                } catch (Exception e) {
                    Log.e("ll_backup getVcardString", e.toString());
                }
            } catch (Exception e) {
                Log.e("ll_backup getVcardString", e.toString());
            }
        } else if (v.getId() == R.id.txt_totalContacts) {
            try {
                startActivity(intentAdd);
                AppAdmob.Companion.checkInterstitialAdTimer(getActivity(),(AppCompatActivity) getActivity());
            } catch (Exception e) {
            }
        }
        else if (v.getId() == R.id.img_contact) {
            try {
                startActivity(intentAdd);
                AppAdmob.Companion.checkInterstitialAdTimer(getActivity(),(AppCompatActivity) getActivity());
            } catch (Exception e) {
            }
        } else if (v.getId() == R.id.ll_Send) {
            try {
                // f is this session's backup file; sendFile is a fixed name in the same folder, so
                // each Send overwrites the previous copy, and the attachment always carries that
                // one name.
                File f = new File(Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.app_folder_name) + "/" + vfile);
                File sendFile = new File(Environment.getExternalStorageDirectory() + File.separator + getActivity().getString(R.string.app_folder_name) + File.separator + getActivity().getString(R.string.str_BackupTitle));
                try {
                    if (f.exists()) {
                        Log.e("f.list", "" + f.list());
                        // The copy happens only for an existing, non-empty file; otherwise the
                        // email still goes out pointing at whatever sendFile holds.
                        if (f.length() > 0) {
                            ConstantData.copy(f, sendFile);
                        } else {
                            Log.e(TAG + " File f", "is empty.");
                        }
                    } else {
                        Log.e(TAG + " File f", "is not exists.");
                    }
                } catch (Exception e) {
                    Log.e(TAG + " copy(f,sendfile)", "errors.");
                }

                // If account permission is missing, a request is made but the code does not wait
                // for it and continues with whatever possibleEmail already holds.
                if (getActivity().checkSelfPermission(android.Manifest.permission.GET_ACCOUNTS)
                   != PackageManager.PERMISSION_GRANTED) {
                   requestPermissions(new String[]{android.Manifest.permission.GET_ACCOUNTS},
                         REQUEST_CODE_ASK_PERMISSIONS_Account);
                } else {
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                    Account[] accounts = AccountManager.get(getActivity()).getAccounts();

                    // Every account is checked and each match overwrites the last, so the final
                    // account whose name looks like an email address wins.
                    for (Account account : accounts) {
                        if (emailPattern.matcher(account.name).matches()) {
                            possibleEmail = account.name;
                        }
                    }
                }

                try {
                    // With no known address the chooser opens with no recipient; otherwise a
                    // mailto URI fills in the recipient. Both attach sendFile through a file URI.
                    if (possibleEmail == null || possibleEmail.equalsIgnoreCase("")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/x-vcard");
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendMail_body) + Html.fromHtml(getString(R.string.str_body2)));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sendFile.getAbsolutePath()));
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/x-vcard");
                        intent.setData(Uri.parse("mailto:" + possibleEmail));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sendMail_body) + " " + Html.fromHtml(getString(R.string.str_body2)));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sendFile.getAbsolutePath()));
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }
                    isEmailFlag = true;
                } catch (Exception e) {
                    Log.e("Exception", "" + e.toString());
                }
                // Send is single use: after the chooser opens, the screen returns to an enabled
                // Backup button.
                ll_Send.setVisibility(View.GONE);
                ll_Backup.setVisibility(View.VISIBLE);
                ll_Backup.setEnabled(true);
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
            }
        }
    }


    /**
     * Requires a non-empty file whose name holds the timestamp between its first underscore and
     * last dot; a name such as "A_B_123.vcf" makes Long.parseLong throw, which is logged. Every
     * branch except that exception ends in display_total_contatcs.
     */
    public void upload_file(File f) {
        try {
            if (f.length() > 0) {
                String str_file_path = "" + f.getAbsolutePath();
                // Takes the text after the last slash. For example, "/storage/App/X_1234567.vcf"
                // gives "X_1234567.vcf", and the timestamp text is then "1234567".
                int part = str_file_path.lastIndexOf("/") + 1;
                String str_file_name = str_file_path.substring(part, str_file_path.length());
                Log.e(TAG + " str_file_path", "" + str_file_path);
                Log.e(TAG + " str_file_name", "" + str_file_name);
                String str_time_stamp = str_file_name.substring(str_file_name.indexOf('_') + 1, str_file_name.lastIndexOf("."));
                Log.e(TAG + " str_time_stamp", "" + str_time_stamp);
                long time_stamp = Long.parseLong(str_time_stamp);
                // The record is saved first with sync id "0" and no URL, so the backup is listed
                // locally even if the upload never happens.
                backup = new Backup();
                backup.setStr_File_Name("" + str_file_name);
                backup.setStr_Name("" + getString(R.string.str_BackupTitle));
                backup.setTime_stamp(time_stamp);
                backup.setSync_Id("" + 0);
                backup.setIsDeleted(0);

                Contact_Backup_Url contact_backup_url = new Contact_Backup_Url();
                contact_backup_url.setContact_file_Name(str_file_name);
                contact_backup_url.setTime_Stamp(time_stamp);

                ConstantData.insert_file_records_backup_data(getActivity(), backup);
                // Without a storage folder reference, or when offline, no upload is tried and the
                // screen goes straight to the Send state.
                if (ConstantData.folder_ref != null) {
                    // Marks a pending cloud sync. Only a successful download-URL lookup clears it,
                    // so an offline or failed upload leaves it true.
                    ConstantData.sharedPreference.putBoolean("Is_updated", true);
                    if (ConstantData.isConnectionAvailable(getActivity())) {
                        UploadTask uploadTask = ConstantData.folder_ref.child(str_file_name).putFile(Uri.fromFile(f));
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // An upload failure still shows Send, because the local file
                                // exists and can be emailed.
                                display_total_contatcs();
                                Log.e(TAG + " onFailure", exception.toString());
                            }
                        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                try {
                                    display_total_contatcs();
                                    openDialog_for_contacts_backup_successfully();
                                    // The file name and timestamp go to Firestore before the URL
                                    // is known; the URL is stored only in the local record below.
                                    UploadFileNameDetailsForUser(contact_backup_url);
                                    // The record is re-saved once Storage gives the file's download URL.
                                    taskSnapshot.getMetadata().getReference().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            String str_DownloadUrl = "" + uri;
                                            Log.e(TAG + " DOWNLOAD URL", str_DownloadUrl);
                                            backup.setDownload_url(str_DownloadUrl);
                                            // Sync id "1" and the URL replace the earlier "0"
                                            // entry through the same insert call. The whole backup
                                            // list is then rebuilt as JSON and pushed to the
                                            // cloud.
                                            backup.setSync_Id("" + 1);
                                            ConstantData.insert_file_records_backup_data(getActivity(), backup);
                                            ConstantData.backuplist_json = CHM_DBAdapter.create_jspn_for_backuplist(getActivity());
                                            ConstantData.store_database_to_firebase(getActivity(), ConstantData.backuplist_json);
                                            ConstantData.sharedPreference.putBoolean("Is_updated", false);
                                        }
                                    });

                                } catch (Exception e) {
                                    Log.e(TAG, "" + e.toString());
                                }
                            }
                        });

                    } else {
                        display_total_contatcs();
                    }
                } else {
                    display_total_contatcs();
                    Log.e(TAG + " ConstantData.folder_ref", "is null.");
                }
            } else {
                display_total_contatcs();
                Log.e(TAG + " File f", "is empty.");
            }
        } catch (Exception e) {
            Log.e(TAG + " upload_file", e.toString());
        }
    }

    /**
     * Called by ContactService. The label first shows the service count, then display_Contacts
     * replaces total with the stored list size whenever a list is saved.
     */
    @Override
    public void onContactFatch(int counter) {
        total = counter;
        txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + total + " " + getResources().getString(R.string.str_Contacts));
        display_Contacts();
        hide_progress();
    }

    /**
     * Merge mode adds one field per backup, keyed by its timestamp, to the user's document and
     * keeps earlier fields. For example, a backup at 1234567 adds the field "1234567" holding the
     * JSON of the file name and timestamp. Results are only logged.
     */
    private void UploadFileNameDetailsForUser(Contact_Backup_Url contact_backup_url) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Gson gson = new Gson();
        Map<String, Object> userData = new HashMap<>();
        userData.put("userId", ConstantData.mUserId);
        userData.put("" + contact_backup_url.getTime_Stamp(), gson.toJson(contact_backup_url));

        db.collection("contact_collection").document(ConstantData.mUserId).set(userData, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e("onComplete", "DocumentSnapshot data: ");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });
    }


    /**
     * Runs the whole contact read and file write off the UI thread; every view change inside it is
     * posted with runOnUiThread.
     */
    private void getVcardString() {
        Thread t = new Thread() {
            @Override
            public void run() {
                vCard = new ArrayList<String>();
                str_Contact = "";
                try {
                    getActivity().getContentResolver();
                    // Queries all contacts with every column; each row's lookup key is used by get
                    // to fetch that contact's vCard.
                    cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // Held in a final local so the posted runnables can show the total without
                        // touching the cursor.
                        final int count = cursor.getCount();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            // remain is a field read later by the posted runnable, so the text
                            // shows whatever index is current when it runs. The count is
                            // zero-based, so N contacts show 0/N up to (N-1)/N.
                            remain = i;
                            get(cursor);
                            cursor.moveToNext();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        txt_TotalContact.setText("" + remain + "/" + count);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        cursor.close();
                        if (str_Contact != null && (!str_Contact.equalsIgnoreCase("") || !str_Contact.equalsIgnoreCase(" "))) {
                            File contactFolder = ConstantData.direct_sd_create_folder(getActivity());
                            final String filepath = contactFolder.getAbsolutePath();
                            String str_vcfilepath = contactFolder.getAbsolutePath() + File.separator + vfile;
                            // Opened with append false, so a file of the same name is replaced
                            // rather than extended.
                            FileOutputStream fout = new FileOutputStream(str_vcfilepath, false);
                            // Encoded with the platform default charset, the same one get used to
                            // decode each vCard.
                            byte[] data = str_Contact.getBytes();
                            fout.write(data);
                            fout.close();
                            // upload_file changes views, so it is posted to the UI thread once the
                            // file is closed.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        File f = new File(filepath, vfile);
                                        upload_file(f);
                                    } catch (Exception e) {
                                        Log.e("ll_backup getVcardString", e.toString());
                                    }
                                }
                            });
                        }
                    } else {
                        // An empty or null cursor resets the screen, hides both buttons and shows
                        // a no-contacts message instead of writing a file.
                        if (cursor != null) cursor.close();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ll_Backup.setEnabled(true);
                                    mProgressBar.progressiveStop();
                                    ll_progress.setVisibility(View.INVISIBLE);
                                    ll_Backup.setVisibility(View.GONE);
                                    ll_Send.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), R.string.str_No_Contacts, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } catch (final Exception ex) {
                    // A failed read or write stops the progress, enables Backup again and says why.
                    Log.e("ll_backup getVcardString", ex.toString());
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ll_Backup.setEnabled(true);
                                mProgressBar.progressiveStop();
                                ll_progress.setVisibility(View.INVISIBLE);
                                Toast.makeText(getActivity(), "" + ex.toString(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        };
        t.start();
    }


    /**
     * Final state of every upload outcome: Backup is enabled again but hidden, the progress bar
     * stops, the total label returns, and Send becomes visible.
     */
    public void display_total_contatcs() {
        ll_Backup.setEnabled(true);
        txt_TotalContact.setText(getResources().getString(R.string.str_total) + " : " + total + " " + getResources().getString(R.string.str_Contacts));
        ll_progress.setVisibility(View.INVISIBLE);
        mProgressBar.progressiveStop();
        ll_Backup.setVisibility(View.GONE);
        ll_Send.setVisibility(View.VISIBLE);
    }


    /**
     * Reads the stream to its end in 1024-byte chunks and returns every byte; an empty stream
     * gives an empty array, and the stream is left open for the caller.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Fetches one contact's vCard through its lookup key, adds it to vCard and appends it to
     * str_Contact. Any failure is printed, and that contact is left out of str_Contact.
     */
    public void get(Cursor cursor) {
        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        Log.e("uri", "" + uri.toString());
        try {
            AssetFileDescriptor fd;
            fd = getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream fis = fd.createInputStream();
            byte[] buf = readBytes(fis);
            fis.read(buf);
            fis.close();
            fd.close();
            // Decoded with the platform default charset; the worker encodes the joined text with
            // the same charset.
            String vcardstring = new String(buf);
            Log.e(TAG + " vcardstring", "" + vcardstring);
            vCard.add(vcardstring);

            // Unless the "photoenable" preference is true, everything from the JPEG photo marker
            // up to END:VCARD is removed, keeping END:VCARD itself. For example, "N:A
            // PHOTO;ENCODING=BASE64;JPEG:xyz END:VCARD" becomes "N:A END:VCARD".
            if (!ConstantData.sharedPreference.getBoolean("photoenable")) {
                if (vcardstring.contains("PHOTO;ENCODING=BASE64;JPEG") || vcardstring.contains("PHOTO;ENCODING=BASE64;TYPE=JPEG")) {
                    String bufString = "";
                    if (vcardstring.indexOf("PHOTO;ENCODING=BASE64;JPEG") != -1)
                        bufString = vcardstring.substring(vcardstring.indexOf("PHOTO;ENCODING=BASE64;JPEG"), vcardstring.indexOf("END:VCARD"));
                    else
                        bufString = vcardstring.substring(vcardstring.indexOf("PHOTO;ENCODING=BASE64;TYPE=JPEG"), vcardstring.indexOf("END:VCARD"));
                    Log.e(TAG + " stringToReplace ", "" + bufString);
                    vcardstring = vcardstring.replace(bufString, "");
                    Log.e(TAG + " vcardstring", "" + vcardstring);
                }
            }
            // The first vCard is stored as is, and each later one is joined after a newline.
            if (!str_Contact.equalsIgnoreCase("") && !str_Contact.equalsIgnoreCase(" ")) {
                str_Contact = str_Contact + "\n" + vcardstring;
            } else {
                str_Contact = vcardstring;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts density-independent pixels to pixels for this screen; for example, 4 dp at density
     * 2.0 gives 8 px, cut down to a whole number.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Starts the same progress styling the Backup tap uses. It is posted to the UI thread because
     * the service callback path may call it; exceptions are only logged.
     */
    public void display_progess() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ll_progress.setVisibility(View.VISIBLE);
                        mProgressBar.progressiveStart();
                        mProgressBar.setSmoothProgressDrawableSpeed(3f);
                        mProgressBar.setSmoothProgressDrawableProgressiveStartSpeed(3f);
                        mProgressBar.setSmoothProgressDrawableProgressiveStopSpeed(3f);
                        mProgressBar.setSmoothProgressDrawableSectionsCount(2);
                        mProgressBar.setSmoothProgressDrawableSeparatorLength(dpToPx(4));
                        mProgressBar.setSmoothProgressDrawableUseGradients(true);
                        mProgressBar.setSmoothProgressDrawableColors(getResources().getIntArray(R.array.gplus_colors));
                    } catch (Exception e) {
                        Log.e("display_progess", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("display_progess", e.toString());
        }
    }

    /**
     * Stops and hides the progress bar on the UI thread, doing nothing when the bar has not been
     * bound yet.
     */
    public void hide_progress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mProgressBar != null) {
                            mProgressBar.progressiveStop();
                            ll_progress.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            Log.e("hide_progress", e.toString());
        }
    }

    /**
     * Only the first result is checked. For the contact request that is READ_CONTACTS, so a
     * refused account permission alone does not stop fetching.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_Storage:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());
                    getVcardString();
                } else {
                    mProgressBar.progressiveStop();
                    ll_progress.setVisibility(View.INVISIBLE);
                    ll_Backup.setEnabled(true);
                }
                return;

            case REQUEST_CODE_ASK_PERMISSIONS_CONTACt:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchContacts();
                }
                return;
        }
    }

    /**
     * Used after contact permission is granted; registers the listener and starts the service,
     * just as onCreateView does when permission is already held.
     */
    public void fetchContacts() {
        display_progess();
        ContactService.setContactFatch(ContactBackup_Fragment.this);
        getActivity().startService(new Intent(getActivity(), ContactService.class));
    }
}
