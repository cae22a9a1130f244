/*
 * Shows and edits the signed-in user's profile. onCreate reads the login type, name, contact and
 * photo URL from Call_SharedPreference and takes the Firebase user id. onCreateView fills the
 * views from those values and, for a signed-in login type, reads or creates the user's Users
 * document in Firestore. A photo from the gallery or the camera is stretched to 512 by 512, shown,
 * and uploaded as PNG bytes to the user's Storage folder, and its download URL is saved back to
 * preferences. The menu item saves the edited name and backup flag to Firestore, and the logout
 * link signs out, clears the stored login and restarts at LoginActivity.
 */
package com.cyrovo.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class User_Profile_Fragment extends Fragment implements View.OnClickListener {
    /**
     * Request code for the gallery chooser. onActivityResult treats every code other than the
     * camera code as a gallery result, so this value itself is never compared there.
     */
    public static final int PICK_IMAGE = 1;
    private CheckBox auto_Backup_Checkbox;
    private EditText edt_display_name;
    private ImageView icon_email_ph_img;
    private TextView txt_email_or_number;
    private TextView txt_logout;
    private ImageView img_user_photo;
    /**
     * Profile values loaded from preferences in onCreate. Email is filled from the User_UUID key,
     * and these fields are what insert_ProfileData writes for a new user.
     */
    private String DisplayName = "", Email = "", PhotoUrl = "", Login_Type = "", Mobile = "";
    private Bitmap yourbitmap = null;
    private ActionBar actionBar;
    private Timer timer;
    private TimerTask timerTask;
    private MenuItem menu_item;
    private ProgressDialog mProgressDialog;
    /**
     * Uri of the last picked image. For a gallery pick it is the source that rotateImageIfRequired
     * reads EXIF data from.
     */
    private Uri fileUri;
    private Call_SharedPreference call_sharedPreference;
    private FrameLayout ll_camera_img;
    /**
     * Firebase user id taken in onCreate. It names both the Users document and the Storage folder,
     * and it is null when no user is signed in.
     */
    private String UUId = "";
    private byte[] byteArrayImage = null;
    /**
     * Delay in milliseconds before UpdateData's timer closes the progress dialog and shows its
     * toast.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;// This is 3 seconds
    /**
     * Delay in milliseconds before the logout timer closes the progress dialog.
     */
    private final int SPLASH_DISPLAY_LENGTH_LOGOUT = 1500;// This is 1.5 seconds
    private FirebaseFirestore firestore;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private FirebaseStorage storage;
    private StorageReference storageReference;
    /**
     * Storage folder named after UUId. It is set in onCreateView only when UUId is not null, and
     * uploadImage does nothing while it is null.
     */
    private StorageReference Folder_Reference;
    /**
     * isAllowBackup mirrors the Auto_Backup preference read in onCreateView and is written into a
     * newly created Users document.
     */
    private boolean isAllowBackup = false, isBackup;
    private boolean Ad_Remove_Flag = false;

    public User_Profile_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        call_sharedPreference = Call_SharedPreference.getInstance(getActivity());
        firestore = FirebaseFirestore.getInstance();
        // The login type is read with the skip type as its default, and the view setup, logout and
        // Firestore calls below all branch on it.
        Login_Type = call_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);
        Ad_Remove_Flag = call_sharedPreference.getBoolean("Ad_Remove_Count", false);
        // Points the shared ConstantData.myRef at the realtime database node and keeps it synced.
        // A failure is only logged, so the profile screen still opens.
        try {
            ConstantData.myRef = ConstantData.firebaseDatabase.getReference("Call History Manager");
            ConstantData.myRef.keepSynced(true);
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }
        DisplayName = call_sharedPreference.getString("name");
        // The contact text shown under the name comes from the User_UUID key, not from the
        // Firebase user object.
        Email = call_sharedPreference.getString("User_UUID");
        PhotoUrl = call_sharedPreference.getString("Photo Url");
        Log.e("isBackup", "::" + isBackup);
        mFirebaseAuth = FirebaseAuth.getInstance();
        if (mFirebaseAuth != null) {
            mFirebaseUser = mFirebaseAuth.getCurrentUser();
            // getUid returns null when nobody is signed in, and the null checks on UUId in
            // onCreateView and UpdateData rely on that.
            UUId = mFirebaseAuth.getUid();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.my_profile_activity, container, false);
        // Create a storage reference from our app
        storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");
        storageReference = storage.getReference();
        if (UUId != null) {
            Folder_Reference = storageReference.child(UUId);
        }

        img_user_photo = mView.findViewById(R.id.img_user_photo);
        icon_email_ph_img = mView.findViewById(R.id.icon_email_ph_img);
        edt_display_name = mView.findViewById(R.id.txt_display_name);
        txt_email_or_number = mView.findViewById(R.id.txt_email_or_number);
        txt_logout = mView.findViewById(R.id.txt_logout);
        ll_camera_img = mView.findViewById(R.id.ll_camera_img);
        auto_Backup_Checkbox = mView.findViewById(R.id.Auto_Backup);


        // Both clickable views are routed to onClick, which tells them apart by view id.
        txt_logout.setOnClickListener(this);
        ll_camera_img.setOnClickListener(this);

        try {


            // The name and contact are set only when present in preferences, so otherwise the
            // layout's own text stays.
            if (!TextUtils.isEmpty(DisplayName)) {
                edt_display_name.setText(DisplayName);
            }
            // The photo is loaded only inside this block, so with no stored contact no photo is
            // shown, even when a URL is stored.
            if (!TextUtils.isEmpty(Email)) {


                // All four signed-in types show the same stored value. Only the phone type also
                // swaps the icon to the call drawable.
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail)) {
                    txt_email_or_number.setText(Email);

                }
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_normal)) {
                    txt_email_or_number.setText(Email);

                }
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK)) {
                    txt_email_or_number.setText(Email);

                }

                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Phone)) {
                    txt_email_or_number.setText(Email);
                    icon_email_ph_img.setImageResource(R.drawable.call);
                }

                if (!TextUtils.isEmpty(PhotoUrl)) {
                    Log.e("PhotoUrl", "" + PhotoUrl);
                    Glide.with(this).load(PhotoUrl).into(img_user_photo);
                }
                Log.e("PhotoUrl", "" + PhotoUrl);
            }
            // The checkbox mirrors the Auto_Backup preference. The listener is attached after
            // setChecked, so restoring the state here does not write the preference again.
            isAllowBackup = call_sharedPreference.getBoolean("Auto_Backup");
            if (isAllowBackup) {
                auto_Backup_Checkbox.setChecked(true);
            } else {
                auto_Backup_Checkbox.setChecked(false);
            }
            auto_Backup_Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Auto_Backup and Sync_Done are always written together with the same value,
                    // and logout sets both to false in the same way.
                    if (isChecked) {
                        call_sharedPreference.putBoolean("Auto_Backup", true);
                        call_sharedPreference.putBoolean("Sync_Done", true);
                    } else {
                        call_sharedPreference.putBoolean("Auto_Backup", false);
                        call_sharedPreference.putBoolean("Sync_Done", false);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }
        // Only the four signed-in types reach Firestore. With the skip type, no Users document is
        // read or created.
        if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail) || Login_Type.equalsIgnoreCase(ConstantData.login_type_normal) || Login_Type.equalsIgnoreCase(ConstantData.login_type_Phone) || Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK)) {

            insert_UserData();

        }
        // Required so that this fragment's onPrepareOptionsMenu and onOptionsItemSelected are
        // called.
        setHasOptionsMenu(true);

        return mView;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_logout) {

            // The backup flags and user id are cleared before the login type is re-read, so they
            // are cleared for every login type.
            call_sharedPreference.putBoolean("Auto_Backup", false);
            call_sharedPreference.putBoolean("Sync_Done", false);
            call_sharedPreference.putString("User_Id", null);
            // This spinner is not cancelable. The timer below is what closes it, after
            // SPLASH_DISPLAY_LENGTH_LOGOUT.
            progresbar_show(getResources().getString(R.string.title_drawer_Logout));
            try {
                // The type is re-read from preferences rather than taken from the field, so the
                // sign-out matches the type stored at this moment.
                Login_Type = call_sharedPreference.getString("Login_Type", ConstantData.login_type_SKIP);


                // Email, normal and phone logins only sign out of Firebase. Facebook also ends the
                // LoginManager session.
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_Gmail) || Login_Type.equalsIgnoreCase(ConstantData.login_type_normal) || Login_Type.equalsIgnoreCase(ConstantData.login_type_Phone)) {
                    mFirebaseAuth.signOut();
                }
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_FACEBOOK)) {

                    mFirebaseAuth.signOut();
                    LoginManager.getInstance().logOut();


                }

                // Any earlier timer is cancelled first, so only one dismissal is pending. The task
                // then cancels its own timer once it has run.
                if (timer != null) {
                    timer.cancel();
                }
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            timer.cancel();
                        }
                        mProgressDialog_dismiss();
                    }
                };
                timer = new Timer();
                timer.schedule(timerTask, SPLASH_DISPLAY_LENGTH_LOGOUT);


                // Both branches store the skip type, clear the id, name, photo URL and User_UUID,
                // and set Is_Login to false. They then start LoginActivity with NEW_TASK and
                // CLEAR_TASK, which clears the existing task, so Back does not return to this
                // screen.
                if (Login_Type.equalsIgnoreCase(ConstantData.login_type_SKIP)) {
                    call_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);
                    call_sharedPreference.putString("User_Id", null);
                    call_sharedPreference.putBoolean("Is_Login", false);
                    call_sharedPreference.putString("name", null);
                    call_sharedPreference.putString("Photo Url", null);
                    call_sharedPreference.putString("User_UUID", null);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    call_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);
                    call_sharedPreference.putString("User_Id", null);
                    call_sharedPreference.putBoolean("Is_Login", false);
                    call_sharedPreference.putString("name", null);
                    call_sharedPreference.putString("Photo Url", null);
                    call_sharedPreference.putString("User_UUID", null);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else if (id == R.id.ll_camera_img) {
            startDialog();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on every prepare, so while this fragment shows it
        // holds only the items of menu_kalima.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_kalima, menu);
        // menu_item keeps the id_audio item. Selecting it saves the profile through UpdateData.
        menu_item = menu.findItem(R.id.id_audio);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.id_audio) {
            UpdateData();
        }
        // false is returned for every item, including id_audio after it has been handled.
        return false;
    }

    /**
     * Each call creates a new dialog and overwrites mProgressDialog, so mProgressDialog_dismiss
     * and onDestroy reach only the most recent one.
     */
    private void progresbar_show(String string) {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(string);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void mProgressDialog_dismiss() {

        // Any exception from dismiss is ignored, so a failed dismissal never reaches the caller,
        // which may be a timer task.
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uploads the bytes to <UUId>/profile.png, overwriting any earlier photo at that path. Nothing
     * happens when the folder or the bytes are null.
     */
    private void uploadImage(byte[] byteArrayImage) {
        try {
            if (Folder_Reference != null) {
                if (byteArrayImage != null) {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Uploading...");
                    progressDialog.show();
                    StorageReference childRef = Folder_Reference.child("profile.png");
                    UploadTask uploadTask = childRef.putBytes(byteArrayImage);
                    //uploading the image
                    uploadTask
                            .addOnSuccessListener(
                                    new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            // After a successful upload, the download URL is
                                            // stored under Photo Url, which onCreateView loads
                                            // with Glide the next time the view is created.
                                            progressDialog.dismiss();
                                            // The download URL is only known once its own task completes
                                            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    call_sharedPreference.putString("Photo Url", String.valueOf(uri));
                                                }
                                            });
                                            Toast.makeText(getActivity(), "Uploaded", Toast.LENGTH_SHORT).show();
                                        }
                                    })

                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                    progressDialog.dismiss();
                                    Toast.makeText(getActivity(), "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {

                                @Override
                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                    // Percent of bytes sent, cast to int for display. For example,
                                    // 250,000 of 1,000,000 bytes gives 25.0, shown as Uploaded
                                    // 25%.
                                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                    progressDialog.setMessage("Uploaded " + (int) progress + "%");
                                }
                            });
                }
            }
        } catch (Exception e) {
            Log.e("Exception", "" + e.toString());
        }
    }

    private void startDialog() {

        // The positive button opens the gallery chooser. The negative button opens the camera,
        // asking for permission first if any of ConstantData.CAMERA_requiredPermissions is
        // missing.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.Upload_Photo_Option));
        alert.setMessage(getString(R.string.How_do_you_want_to_set_your_Photo));
        alert.setPositiveButton(getString(R.string.Hd_profile_Library), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Galary_Image();

            }
        });
        alert.setNegativeButton(getString(R.string.Hd_Camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // When a permission is missing, captureImage runs later from
                // onRequestPermissionsResult, and only if CAMERA is granted.
                if (!hasPermissions(ConstantData.CAMERA_requiredPermissions)) {
                    Camera_permission();
                } else {
                    captureImage();
                }
            }
        });
        alert.show();
    }


    // Insert User Profile data
    public void insert_UserData() {
        // Reads Users/<UUId>. A missing document is created from the local values. An existing one
        // supplies the name, which replaces the stored preference and the text in the edit field.
        DocumentReference documentReference = firestore.collection("Users").document(UUId);
        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                if (task.isSuccessful()) {

                    DocumentSnapshot document = task.getResult();
                    // A successful read that finds no document is the only case that writes, so an
                    // existing profile is never replaced from here.
                    if (!document.exists()) {

                        insert_ProfileData();

                    } else {
                        // These locals shadow the Email and Mobile fields, so the values read stay
                        // inside this callback and the fields keep their values. Reading
                        // Auto_Backup with toString accepts both boolean and string forms.
                        String auth_uid = "";
                        String Email = "";
                        String Mobile = "";
                        String isBackup = "";

                        if (document.get("Auth_ID") != null) {
                            auth_uid = document.get("Auth_ID").toString();
                        }
                        if (document.get("Email") != null) {
                            Email = document.get("Email").toString();
                        }
                        if (document.get("Mobile") != null) {
                            Mobile = document.get("Mobile").toString();
                        }
                        if (document.get("Auto_Backup") != null) {
                            isBackup = document.get("Auto_Backup").toString();
                        }

                        // Only the Name field reaches the screen and preferences.
                        if (document.get("Name") != null) {

                            String Name = document.get("Name").toString();
                            edt_display_name.setText(Name);
                            call_sharedPreference.putString("name", Name);
                        }
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed read writes nothing: the document may exist, and set() would replace
                // its fields with the local values. The next view creation reads it again.
            }
        });

    }


    /**
     * set() writes the whole document with the fields as they stand after onCreate and
     * onCreateView, with Auto_Backup stored as a boolean. The result is only logged.
     */
    private void insert_ProfileData() {
        Map<String, Object> profile = new HashMap<>();
        profile.put("Name", DisplayName);

        profile.put("Image", PhotoUrl);

        profile.put("Auto_Backup", isAllowBackup);
        profile.put("Email", Email);
        profile.put("Mobile", Mobile);
        profile.put("Auth_ID", UUId);

        firestore.collection("Users").document(UUId).set(profile)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e("onSuccess", "::ad User Success");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("onFailure", "::ad User Fail");
            }
        });
    }

    private void UpdateData() {
        // Without a signed-in user (skipped login) there is no Users document to update.
        if (UUId == null) {
            return;
        }
        DocumentReference userDocument = firestore.collection("Users").document(UUId);
        String name = edt_display_name.getText().toString();
        boolean isAllowBackup = call_sharedPreference.getBoolean("Auto_Backup");
        // An empty name is still sent, as an empty string. setError only marks the field; it does
        // not stop the update.
        if (TextUtils.isEmpty(name)) {
            name = "";
            edt_display_name.setError("Please Enter name");
        }
        try {
            progresbar_show(getResources().getString(R.string.Updateing_uername));
            // The profile is saved with two separate updates. The name write has no listeners, so
            // the success toast and preference write follow only the Auto_Backup update.
            userDocument.update("Name", "" + name);

            // Auto_Backup is sent as the string true or false. On success, the same boolean is
            // written back to the preference.
            userDocument.update("Auto_Backup", "" + isAllowBackup).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                    try {
                        call_sharedPreference.putBoolean("Auto_Backup", isAllowBackup);
                    } catch (Exception ignored) {
                    }
                }
            });
            // Whatever Firestore returns, the dialog is closed after SPLASH_DISPLAY_LENGTH, 3000
            // ms. Any pending timer from an earlier call is cancelled first.
            if (timer != null) {
                timer.cancel();
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Timer tasks run on a background thread, so the dialog and Toast are handled
                    // on the UI thread. Once the screen is left there is no activity to run them.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        // The TimerTask here serves only as a Runnable. It runs once on the UI
                        // thread and is never scheduled on a Timer.
                        activity.runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                mProgressDialog_dismiss();
                                Toast.makeText(activity, "Updated Sucessfully", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
            timer = new Timer();
            timer.schedule(timerTask, SPLASH_DISPLAY_LENGTH);
        } catch (Exception ignored) {
        }
    }

    /**
     * Both branches send the same request code, which onRequestPermissionsResult matches.
     * So whenever CAMERA is missing it is requested, whatever addPermission returned.
     */
    private void Camera_permission() {
        // listPermissionsNeeded collects CAMERA only when it is not granted, so with CAMERA
        // already granted nothing is requested. missingPermissions notes the case where no
        // rationale is due.
        List<String> missingPermissions = new ArrayList<>();
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (!addPermission(listPermissionsNeeded, android.Manifest.permission.CAMERA)) {
            missingPermissions.add("CAMERA");
        }
        if (listPermissionsNeeded.size() > 0) {
            if (missingPermissions.size() > 0) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), ConstantData.REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS);
                return;
            }
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), ConstantData.REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS);
        }
    }

    private boolean addPermission(List<String> permissionsList, String permission) {
        // When the permission is not granted, it is added to the list and the result is whether a
        // rationale should be shown. A granted permission is not added, and the method returns
        // true.
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        }
        return true;
    }

    public boolean hasPermissions(String... permissions) {
        // Returns false at the first permission not granted. An empty argument list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case ConstantData.REQUEST_CODE_ASK_CAMERA_READ_WRITE_EXTERNAL_PERMISSIONS:
                // The map starts with CAMERA marked denied and is then overwritten by the real
                // results. If the result arrays come back empty, as when the request is
                // interrupted, this default stays in place and the camera is not opened.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // Each returned permission overwrites its entry. The loop indexes grantResults
                    // with the same index as permissions.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for CAMERA
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), "Permission_is_Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void captureImage() {
        // The result arrives in onActivityResult under CAMERA_CAPTURE_IMAGE_REQUEST_CODE, carrying
        // the thumbnail in the data extra.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, ConstantData.CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    private void Galary_Image() {
        // Uses ACTION_GET_CONTENT for any image type, wrapped in a chooser. The result returns
        // under PICK_IMAGE and goes to the non-camera branch of onActivityResult.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recycles the bitmap held from a previous result before a new image is handled.
        if (yourbitmap != null) {
            yourbitmap.recycle();
            yourbitmap = null;
        }
        // This request comes from captureImage. Without EXTRA_OUTPUT the camera returns only a small
        // thumbnail in the "data" extra. A null intent or missing extras throws here and is
        // swallowed by the outer catch.
        if (requestCode == ConstantData.CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            try {
                if (data.getExtras().get("data") != null) {
                    try {
                        fileUri = data.getData();
                        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                        // The thumbnail is stretched to 512 by 512 and is not rotated. PNG is
                        // lossless, so the quality value of 100 does not change the bytes.
                        thumbnail = getResized(thumbnail, 512, 512);
                        img_user_photo.setImageBitmap(thumbnail);
                        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream1);
                        byteArrayImage = stream1.toByteArray();
                        uploadImage(byteArrayImage);
                    } catch (Exception e) {
                        Log.e("Exception", "" + e.toString());
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            // Any request code other than the camera's lands here. Only RESULT_OK with a non-null
            // Uri is processed.
            if (resultCode == Activity.RESULT_OK) {
                // Get the Image from data
                Log.e("GALLERY requestCode", "" + requestCode);
                fileUri = data.getData();
                if (fileUri != null) {
                    try {
                        // The full image is decoded first and scaled afterwards, so memory use
                        // follows the source size until getResized shrinks it to 512 by 512.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                                fileUri);
                        bitmap = getResized(bitmap, 512, 512);
                        // Rotation comes after resizing. A square 512 by 512 bitmap keeps its size
                        // when turned 90 or 270 degrees, so the uploaded image is 512 by 512 in
                        // every case.
                        bitmap = rotateImageIfRequired(getActivity(), bitmap, fileUri);
                        img_user_photo.setImageBitmap(bitmap);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
                        byteArrayImage = stream.toByteArray();
                        uploadImage(byteArrayImage);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the EXIF orientation of the source Uri and turns the bitmap to match. Any other value,
     * including flips or a missing tag, returns the bitmap unchanged.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        @SuppressLint("Recycle") InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        // Above API 23, the EXIF data is read from the content stream. On 23 and below, the Uri
        // path is used as a file path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            ei = new ExifInterface(inputStream);
        else
            ei = new ExifInterface(selectedImage.getPath());
        // ExifInterface reads the attributes in its constructor, so the stream can be closed
        // before getAttributeInt is called.
        inputStream.close();

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);

            default:
                return img;
        }
    }

    /**
     * Returns a new bitmap rotated clockwise by the given degrees, with filtering on. For example,
     * a 300 by 200 bitmap turned 90 degrees becomes 200 by 300.
     */
    public static Bitmap rotateImage(Bitmap img, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * Stretches the bitmap to exactly the new size without keeping the aspect ratio. For example,
     * scaling 1024 by 768 to 512 by 512 uses scaleX 0.5 and scaleY about 0.667. The pivot at 0,0
     * anchors the top-left corner, so the scaled image fills the target exactly.
     */
    public Bitmap getResized(Bitmap pBackground, int pNewWidth, int pNewHeight) {
        Bitmap mTransparentResized = Bitmap.createBitmap(pNewWidth, pNewHeight, Bitmap.Config.ARGB_8888);
        float scaleX = pNewWidth / (float) pBackground.getWidth();
        float scaleY = pNewHeight / (float) pBackground.getHeight();
        float pivotX = 0;
        float pivotY = 0;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);
        Canvas canvas = new Canvas(mTransparentResized);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths the image while it is
        // scaled down.
        canvas.drawBitmap(pBackground, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return mTransparentResized;
    }


    @Override
    public void onDestroy() {
        // Closes the last progress dialog if it is still showing. It is not cancelable, and a
        // pending timer may not have fired yet.
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


}
