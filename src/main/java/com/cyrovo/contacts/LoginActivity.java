/*
 * Runs the login screen, with email and password sign-in or sign-up through Firebase Auth, Google
 * sign-in through a GoogleApiClient, and Facebook login through LoginManager, whose tokens become
 * Firebase credentials. Google, Facebook and the Join Now button all pass through a chain of
 * backup dialogs that write Auto_Backup and Sync_Done preferences. Those dialogs then use the
 * login flags to either create the email account or call call_main_Activity. call_main_Activity
 * looks up a profile image in Firebase Storage and saves the login state to preferences. It then
 * opens MainActivity in a cleared task, whether or not the lookup succeeds.
 */
package com.cyrovo.contacts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Handles clicks for its own sign-in views. It also serves as the connection-failure listener that
 * enableAutoManage needs for the GoogleApiClient.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,GoogleApiClient.OnConnectionFailedListener {


    private SignInButton signInButton;
    /**
     * onActivityResult compares against this request code to tell Google sign-in results apart
     * from everything else, which goes to the Facebook callbackManager.
     */
    private int RC_SIGN_IN = 101;
    /**
     * Folder_Reference, storageReference and storage are only assigned inside call_main_Activity,
     * where they point at the signed-in user's uid folder.
     */
    private StorageReference Folder_Reference;
    private StorageReference storageReference;
    private FirebaseStorage storage;
    /**
     * Preference store shared by every flow. It holds name, User_UUID, Photo Url, User_Id,
     * Is_Login, Login_Type, Auto_Backup and Sync_Done.
     */
    private Call_SharedPreference call_sharedPreference;
    private FirebaseAuth mAuth;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Each progresbar_show call replaces this reference, so mProgressDialog_dismiss only ever acts
     * on the most recently shown dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the uid of the current Firebase user. It is null when nobody is signed in, and in that
     * case call_main_Activity does nothing.
     */
    private String UUId = "";
    boolean isCreated = false;
    private TextView txt_signin,txt_forgot_password,txt_sign_with_number,txt_JoinNow,lblcreate,lblsignin,privacy_polici_text;
    private boolean login_help;
    private EditText edt_userName,edt_pass;
    private FrameLayout fl_facebook_login;
    /**
     * Receives Facebook activity results forwarded from onActivityResult. It must exist before
     * facebokk_login_manager registers its callback against it.
     */
    private CallbackManager callbackManager;
    private LinearLayout ll_skip_login;
    private ActionBar actionBar;
    private FirebaseUser mFirebaseUser;
    /**
     * Set by whichever sign-in flow reaches the backup dialogs, which clears the others. The
     * dialog buttons read them to choose how to continue.
     */
    private boolean phone_login=false;
    private boolean email_login=false;
    private boolean facebook_login=false;
    private boolean google_login=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before the LoginManager and CallbackManager calls later in
        // this method.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        call_sharedPreference = Call_SharedPreference.getInstance(this);


        // Log the key hash of the package signatures
        try {
            // Reads the signing certificates of the named package and logs a Base64 SHA digest for
            // each one. If that package is not installed, the NameNotFoundException is swallowed
            // and nothing is logged.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.facebook.samples.hellofacebook",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        mAuth = FirebaseAuth.getInstance();
        callbackManager = CallbackManager.Factory.create();
        // getUid returns null when no user is signed in, so UUId can be null from this point
        // onward.
        if (mAuth != null) {
            mFirebaseUser = mAuth.getCurrentUser();
            UUId=mAuth.getUid();

        }
        // Must run before setGooglePlusButtonText below, because it is the place where
        // signInButton is assigned and given its click listener.
        GoogleLogin();
        // Depends on callbackManager having been created a few lines above.
        facebokk_login_manager();

        FirebaseDatabase mFirebaseDatabase=FirebaseDatabase.getInstance();

        DatabaseReference mDatabaseReference=mFirebaseDatabase.getReference();

        // Reads the Users node once. The toast appears whenever that node holds any data, and a
        // cancelled read is ignored.
        mDatabaseReference.child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                if (dataSnapshot.exists())
                {
                    Toast.makeText(LoginActivity.this, "User Already Exists", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });



        login_help=call_sharedPreference.getBoolean("Login_help");

        ll_skip_login=findViewById(R.id.ll_skip_login);
        txt_signin=findViewById(R.id.txt_signin);
        txt_forgot_password=findViewById(R.id.txt_forgot_password);
        txt_sign_with_number=findViewById(R.id.txt_sign_with_number);
        txt_JoinNow=findViewById(R.id.txt_JoinNow);
        edt_userName=findViewById(R.id.edt_username);
        edt_pass=findViewById(R.id.edt_pass);
        lblsignin = findViewById(R.id.lblsignin);
        lblcreate = findViewById(R.id.lblcreate);
        privacy_polici_text=findViewById(R.id.privacy_polici_text);
        fl_facebook_login=findViewById(R.id.fl_facebook_login);

        // All of these views route to onClick(View) below. The Google button gets the same
        // listener inside GoogleLogin.
        txt_forgot_password.setOnClickListener(this);
        txt_sign_with_number.setOnClickListener(this);
        fl_facebook_login.setOnClickListener(this);
        txt_signin.setOnClickListener(this);
        lblsignin.setOnClickListener(this);
        lblcreate.setOnClickListener(this);
        txt_JoinNow.setOnClickListener(this);


        // Relies on GoogleLogin having found the button. A null signInButton would throw here,
        // because this call is not wrapped in a try block.
        setGooglePlusButtonText(signInButton,"Sign in with Google");


        // Skip login opens MainActivity without writing any login preferences.
        ll_skip_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so pressing Back
                    // from MainActivity does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Log.e("Exception",""+e.toString());
                }




            }
        });



        privacy_polici_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no installed app can handle the ACTION_VIEW intent, startActivity throws.
                    // The catch block then opens the same page in the in-app WebViewActivity
                    // through the URL extra.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.privacy-host.example/privacy.html"));
                    startActivity(i);
                }
               catch (Exception e){
                   Log.e("Error ",e.toString());
                   Intent intent=new Intent(LoginActivity.this,WebViewActivity.class);
                   intent.putExtra("URL","https://www.privacy-host.example/privacy.html");
                   startActivity(intent);
               }

            }
        });


    }

    /**
     * Walks only the direct children of the button and sets the text on the first TextView it
     * finds, then stops. If there is no TextView child, the label stays as it was.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    private boolean validateForm() {
        boolean valid = false;
        try{
            String User_Name=edt_userName.getText().toString();
            String Password=edt_pass.getText().toString();


            if (TextUtils.isEmpty(User_Name)) {
                edt_userName.setError(getString(R.string.Required_title));
            } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(User_Name).matches()) {
                edt_userName.setError(getString(R.string.valid_email));
            } else if (TextUtils.isEmpty(Password)) {
                edt_pass.setError(getString(R.string.Required_title));
            } else {
                edt_userName.setError(null);
                edt_pass.setError(null);
                valid = true;
            }


        }catch (Exception e){

        }

        return valid;
    }



    /**
     * Validates the form again, shows the progress dialog and calls Firebase email sign-in. On
     * success it stores the email as User_UUID and hands over to call_main_Activity with the
     * normal login type. On failure it dismisses the dialog and shows a generic failure toast.
     */
    private void signIn(String User_Name, String Password) {


        try {
            Log.e("", "signIn:" + User_Name);
            if (!validateForm()) {
                return;
            }

            progresbar_show();
            mAuth.signInWithEmailAndPassword(User_Name, Password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            try {
                                if (task.isSuccessful()) {
                                    // Sign in success, update UI with the signed-in user's information
                                    Log.e("", "signInWithEmail:success");
                                    mProgressDialog_dismiss();
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    // Email accounts carry no display name or photo here, so both
                                    // are cleared. Photo Url may still be filled in later by the
                                    // storage lookup in call_main_Activity.
                                    call_sharedPreference.putString("name",null);
                                    call_sharedPreference.putString("User_UUID", user.getEmail());
                                    call_sharedPreference.putString("Photo Url",null);
                                    // The progress dialog is already dismissed at this point.
                                    // call_main_Activity does not show a new one, so the storage
                                    // lookup runs without a spinner.
                                    call_main_Activity(user, ConstantData.login_type_normal,true);

                                } else {
                                    // If sign in fails, display a message to the user.
                                    Log.e("", "signInWithEmail:failure", task.getException());
                                    mProgressDialog_dismiss();
                                    Toast.makeText(LoginActivity.this, getString(R.string.Authentication_failed), Toast.LENGTH_SHORT).show();

                                }
                            }catch (Exception e){

                            }
                        }
                    });


        }catch (Exception e){
            Log.e("", "signIn fail");
        }

    }




    @Override
    public void onClick(View view) {

        // The handler dispatches on the id of the clicked view. Each branch swallows its own
        // exceptions so that a failure in one action does not crash the click.
        if (view.getId() == R.id.txt_signin) {
            try {
                if (validateForm()) {
                    signIn(edt_userName.getText().toString(), edt_pass.getText().toString());
                }
            }catch (Exception e){

            }
        } else if (view.getId() == R.id.sign_in_button) {
            try{
                // The spinner stays up while the Google account picker is open. It is dismissed in
                // handleSignInResult or in the firebaseAuthWithGoogle callbacks.
                progresbar_show();
                signIn();
                GoogleLogin();
            }catch (Exception e){

            }

        }else if(view.getId()==R.id.fl_facebook_login){

            try {

                // The Facebook result comes back through onActivityResult to callbackManager. From
                // there it reaches the callback registered in facebokk_login_manager.
                List<String> permissionNeeds = Arrays.asList("public_profile", "email");
                LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
            }catch (Exception e){
                Log.e("FB Login Error:",e.toString());
            }



        } else if (view.getId() == R.id.txt_JoinNow) {
            try {
                // Join Now does not create the account directly. It marks the email flow and shows
                // the backup dialog, and a button in that dialog chain later calls createAccount
                // with whatever the fields hold at that moment.
                if (validateForm()){
                    email_login=true;
                    facebook_login=false;
                    google_login=false;
                    ask_For_Previous_CallLogs();
                }
            }catch (Exception e){

            }
        } else if (view.getId() == R.id.txt_forgot_password) {

            try {
                startActivity(new Intent(getApplicationContext(),ForgetPassword_Activity.class));
            } catch(Exception e){

            }

        }else if(view.getId()==R.id.lblsignin){
            try {

                // lblsignin switches the form to create mode by hiding the sign-in button and the
                // forgot-password link and showing Join Now. lblcreate reverses exactly these five
                // visibilities.
                lblsignin.setVisibility(View.GONE);
                txt_signin.setVisibility(View.GONE);
                txt_forgot_password.setVisibility(View.GONE);
                lblcreate.setVisibility(View.VISIBLE);
                txt_JoinNow.setVisibility(View.VISIBLE);
            }catch (Exception e){

            }
        }
        else if(view.getId()==R.id.lblcreate) {
            try{
                lblsignin.setVisibility(View.VISIBLE);
                txt_forgot_password.setVisibility(View.VISIBLE);
                txt_signin.setVisibility(View.VISIBLE);
                lblcreate.setVisibility(View.GONE);
                txt_JoinNow.setVisibility(View.GONE);
            }catch (Exception e){

            }
        }else if (view.getId() == R.id.txt_sign_with_number) {
            // Phone sign-in is handled in its own activity. This screen stays on the back stack
            // underneath it.
            startActivity(new Intent(LoginActivity.this, SignIn_With_PhoneNumber.class));

        }

    }



    /**
     * Requests an ID token and the email address, because firebaseAuthWithGoogle needs the token
     * to build a Firebase credential. enableAutoManage ties the client connection to this
     * activity's lifecycle and sends failures to onConnectionFailed.
     */
    private void GoogleLogin() {

        try {
            signInButton = findViewById(R.id.sign_in_button);
            signInButton.setSize(SignInButton.SIZE_STANDARD);
            signInButton.setOnClickListener(this);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID")
                    .requestEmail()
                    .build();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

        }catch (Exception e){

        }

    }

    /**
     * Opens the Google account picker. Its outcome arrives in onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }catch (Exception e){

        }

    }


    /**
     * Uses the same validation as sign-in. On success it stores the email, marks isCreated and
     * opens the main flow with the normal login type. On failure it shows Firebase's own error
     * message and empties both input fields.
     */
    private void createAccount(String User_Name, String Password) {
        try {
            Log.d("", "createAccount:" + User_Name);
            if (!validateForm()) {
                return;
            }

            progresbar_show();
            mAuth.createUserWithEmailAndPassword(User_Name, Password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            try {
                                if (task.isSuccessful()) {
                                    // Account created, store the signed-in user's information
                                    isCreated = true;
                                    Log.d("", "createUserWithEmail:success");
                                    FirebaseUser user = mAuth.getCurrentUser();
                                    call_sharedPreference.putString("name", null);
                                    call_sharedPreference.putString("User_UUID", user.getEmail());
                                    call_sharedPreference.putString("Photo Url", null);
                                    mProgressDialog_dismiss();
                                    call_main_Activity(user, ConstantData.login_type_normal,true);
                                } else {
                                    // If account creation fails, display a message to the user.
                                    mProgressDialog_dismiss();
                                    isCreated = false;
                                    // Uses the message of the task's exception, so the user sees
                                    // the specific reason, such as an email that is already
                                    // registered.
                                    Toast.makeText(LoginActivity.this, ""+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                    edt_userName.setText("");
                                    edt_pass.setText("");
                                }
                            }catch (Exception e){

                            }
                        }
                    });


        }catch (Exception e){

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code that is not RC_SIGN_IN must be forwarded to callbackManager. Without
        // that, the Facebook callback would never fire.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                Log.e("GoogleSignInResult", ":::" + result.isSuccess());
                handleSignInResult(result);
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){

        }
    }

    /**
     * Passes a successful Google result on to Firebase. Otherwise it toasts a failure and closes
     * the spinner that onClick opened.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        try {
            if (result.isSuccess()) {

                firebaseAuthWithGoogle(result.getSignInAccount());

            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.Authentication_failed), Toast.LENGTH_SHORT).show();
                mProgressDialog_dismiss();
            }
        }catch (Exception e){

        }
    }


    /**
     * Exchanges the Google ID token for a Firebase credential. When sign-in fails, both the
     * failure listener and the completion listener run. The second dismissal finds the dialog
     * already closed and does nothing. A null account only closes the spinner.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        try {
            if (acct != null) {
                Log.d("", "firebaseAuthWithGoogle:" + acct.getId());
                AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                mAuth.signInWithCredential(credential)
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("", "signInWithCredential:failure" + e.getMessage());
                                Toast.makeText(LoginActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                mProgressDialog_dismiss();

                            }

                        })
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // Sign in success, update UI with the signed-in user's information

                                        FirebaseUser user = mAuth.getCurrentUser();

                                        Log.e("userdata", "" + user.getDisplayName());
                                        Log.e("userdata", "" + user.getEmail());
                                        Log.e("userdata", "" + user.getPhotoUrl());
                                        Log.e("userdata", "" + user.getUid());


                                        // String.valueOf turns a missing photo URL into the text
                                        // "null" rather than a null preference value.
                                        call_sharedPreference.putString("name", user.getDisplayName());
                                        call_sharedPreference.putString("User_UUID", user.getEmail());
                                        call_sharedPreference.putString("Photo Url", String.valueOf(user.getPhotoUrl()));

                                        mProgressDialog_dismiss();
                                        // The flags are set after show() returns, but a dialog
                                        // button press is handled later on the same main thread.
                                        // The flags are therefore always in place before any
                                        // dialog button reads them.
                                        ask_For_Previous_CallLogs();
                                        google_login=true;
                                        email_login=false;
                                        facebook_login=false;

                                    } else {
                                        // If sign in fails, display a message to the user.
                                        Log.w("", "signInWithCredential:failure", task.getException());
                                        Toast.makeText(LoginActivity.this, getString(R.string.Authentication_failed), Toast.LENGTH_SHORT).show();
                                        mProgressDialog_dismiss();

                                    }
                                }catch (Exception e){

                                }
                            }
                        });
            } else {
                mProgressDialog_dismiss();
            }
        }catch (Exception e){

        }

    }



    /**
     * Reloads the current Firebase user and uid rather than reading the passed-in user. It then
     * asks Storage for the download URL of profile.png in the uid folder. Both outcomes dismiss
     * the spinner, write the login preferences and open MainActivity in a cleared task. A success
     * additionally stores the URL as Photo Url. With no signed-in user, UUId is null and the
     * screen stays as it is.
     */
    private void call_main_Activity(final FirebaseUser firebaseUser, final String str_login_type,final boolean is_login) {
        try {
            storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com");
            storageReference = storage.getReference();
            mAuth = FirebaseAuth.getInstance();
            if (mAuth != null) {
                mFirebaseUser = mAuth.getCurrentUser();
                UUId = mAuth.getUid();

            }
            if (UUId != null) {

                Folder_Reference = storageReference.child(UUId);
                Folder_Reference.child("profile.png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.e("uri", "" + uri.toString());
                        call_sharedPreference.putString("Photo Url", uri.toString());
                        mProgressDialog_dismiss();

                        try{

                            Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            // With a user, it stores the uid, the given login flag and login type,
                            // sets Is_first_time_fetch_Data and passes the uid as the userid
                            // extra. Without a user, it records a skipped, logged-out state
                            // instead.
                            if (mFirebaseUser != null) {

                                call_sharedPreference.putString("User_Id", mFirebaseUser.getUid());
                                call_sharedPreference.putBoolean("Is_Login", is_login);
                                call_sharedPreference.putString("Login_Type", str_login_type);
                                call_sharedPreference.putBoolean("Is_first_time_fetch_Data", true);
                                intent.putExtra("userid",mFirebaseUser.getUid());
                            }else {
                                call_sharedPreference.putString("User_Id",null);
                                call_sharedPreference.putBoolean("Is_Login", false);
                                call_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);
                            }


                            startActivity(intent);
                            finish();
                        }catch (Exception e){
                            Log.e("Exception",""+e.toString());
                        }



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Log.e("onFailure", "" + e.toString());

                        mProgressDialog_dismiss();
                        try{

                            Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            // Same preference writes as in the success branch, so a missing
                            // profile image does not block login.
                            if (mFirebaseUser != null) {

                                call_sharedPreference.putString("User_Id", mFirebaseUser.getUid());
                                call_sharedPreference.putBoolean("Is_Login", is_login);
                                call_sharedPreference.putString("Login_Type", str_login_type);
                                call_sharedPreference.putBoolean("Is_first_time_fetch_Data", true);
                                intent.putExtra("userid",mFirebaseUser.getUid());
                            }else {
                                call_sharedPreference.putString("User_Id",null);
                                call_sharedPreference.putBoolean("Is_Login", false);
                                call_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);
                            }


                            startActivity(intent);
                            finish();
                        }catch (Exception e1){
                            Log.e("Exception",""+e1.toString());
                        }

                    }
                });

            }

        }catch (Exception e){

        }
    }



   /**
    * Builds a new spinner that cannot be cancelled with Back, so the user must wait for a callback
    * to dismiss it.
    */
   private void progresbar_show(){
       mProgressDialog = new ProgressDialog(LoginActivity.this);
       mProgressDialog.setMessage(getString(R.string.dialog_title));
       mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       mProgressDialog.setCancelable(false);
       mProgressDialog.show();
   }

    /**
     * Only dismisses when the latest dialog exists and is still showing, so it is harmless to call
     * more than once for the same dialog.
     */
    private void mProgressDialog_dismiss(){

            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }catch (Exception e){

            }

    }



    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Registers the Facebook login callback. A success shows the spinner and passes the access
     * token to Firebase. A cancel or an error toasts a failure and dismisses the spinner directly.
     * If no spinner was ever shown, that dismissal throws on a null field and the catch block
     * absorbs it.
     */
    private void facebokk_login_manager(){

        try {

            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.e("", "onSuccess:" + loginResult);

                            try {
                                progresbar_show();
                                // The dialog shown here is dismissed later by call_main_Activity's
                                // storage listeners, or when Firebase rejects the credential.
                                handleFacebookAccessToken(loginResult.getAccessToken());
                            }catch (Exception e){

                            }

                        }

                        @Override
                        public void onCancel() {
                            try {
                                Toast.makeText(LoginActivity.this, getString(R.string.Authentication_failed), Toast.LENGTH_SHORT).show();
                                mProgressDialog.dismiss();
                            }catch (Exception e){

                            }

                        }

                        @Override
                        public void onError(FacebookException exception) {
                            try {
                                Toast.makeText(LoginActivity.this, getString(R.string.Authentication_failed), Toast.LENGTH_SHORT).show();
                                mProgressDialog.dismiss();
                            }catch (Exception e){

                            }

                        }
                    });
        }catch (Exception e){

        }

    }




    /**
     * A null token does nothing. Otherwise the Facebook token becomes a Firebase credential.
     * Success stores the profile, selects the Facebook flow and opens the backup dialog. Failure
     * shows Firebase's own message and closes the spinner.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        if (token != null) {
            try {
                Log.e("", "handleFacebookAccessToken:" + token);

                AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
                mAuth.signInWithCredential(credential)
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                try {
                                    if (task.isSuccessful()) {
                                        // Sign in success, update UI with the signed-in user's information
                                        Log.e("", "signInWithCredential:success");

                                        // The isNewUser value is only logged and does not change
                                        // the flow.
                                        Log.e("isNew User", ":::" + task.getResult().getAdditionalUserInfo().isNewUser());


                                        FirebaseUser user = mAuth.getCurrentUser();

                                        Log.e("userdata", "" + user.getDisplayName());
                                        Log.e("userdata", "" + user.getEmail());
                                        Log.e("userdata", "" + user.getPhotoUrl());
                                        Log.e("userdata", "" + user.getUid());


                                        call_sharedPreference.putString("name", user.getDisplayName());
                                        call_sharedPreference.putString("User_UUID", user.getEmail());
                                        call_sharedPreference.putString("Photo Url", String.valueOf(user.getPhotoUrl()));
                                        facebook_login=true;
                                        email_login=false;
                                        google_login=false;
                                        // The spinner from the Facebook onSuccess stays up behind
                                        // the backup dialogs. call_main_Activity closes it later,
                                        // once the storage lookup finishes.
                                        ask_For_Previous_CallLogs();

                                    } else {
                                        // If sign in fails, display a message to the user.
                                        Log.w("", "signInWithCredential:failure", task.getException());
                                        Toast.makeText(LoginActivity.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                        mProgressDialog_dismiss();

                                    }
                                }catch (Exception e){
                                    Log.e("Error FB firebase: ",e.toString());
                                }
                            }
                        });
            }catch (Exception e){
                Log.e("Error FB firebase: ",e.toString());
            }

        }
    }


    /**
     * First dialog of the backup chain. Yes stores Auto_Backup as true and moves on to the sync
     * dialog. No stores it as false and continues the login straight away. In every continuation,
     * the flags are checked in the order email, Facebook, Google, and the first one that is true
     * decides the path.
     */
    private void ask_For_Previous_CallLogs() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.Auto_Backup));
        alertDialog.setMessage(getString(R.string.Auto_Backup_message));
        alertDialog.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                    // show() does not block, so the preference write right after it still happens
                    // before the user can answer the next dialog.
                    sync_Previous_CallLogs();
                    call_sharedPreference.putBoolean("Auto_Backup", true);

            }
        });


        alertDialog.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call_sharedPreference.putBoolean("Auto_Backup", false);
                if (email_login){
                    createAccount(edt_userName.getText().toString(), edt_pass.getText().toString());
                }else if (facebook_login==true){
                    call_main_Activity(mFirebaseUser, ConstantData.login_type_FACEBOOK,true);
                }else if (google_login==true){
                    call_main_Activity(mFirebaseUser, ConstantData.login_type_Gmail,true);
                }
            }
        });

        alertDialog.show();
    }



    /**
     * Yes continues the login without writing Sync_Done. No writes Sync_Done as false and shows
     * one more confirmation dialog.
     */
    private void sync_Previous_CallLogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sync_previous_data));
        builder.setMessage(getString(R.string.All_Previous_call_Logs_synced));
        builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                if (email_login){
                    createAccount(edt_userName.getText().toString(), edt_pass.getText().toString());
                }else if (facebook_login==true){
                    call_main_Activity(mFirebaseUser, ConstantData.login_type_FACEBOOK,true);
                }else if (google_login==true){
                    call_main_Activity(mFirebaseUser, ConstantData.login_type_Gmail,true);
                }

            }
        });


        builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call_sharedPreference.putBoolean("Sync_Done", false);
                not_Sync_Previous_CallLogs();
            }
        });

        builder.show();

    }



    /**
     * Last step of the chain. OK sets both Auto_Backup and Sync_Done to false and then continues
     * the login by flag.
     */
    private void not_Sync_Previous_CallLogs() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.not_sync_previous_data));
        builder.setMessage(getString(R.string.not_All_Previous_call_Logs_synced));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call_sharedPreference.putBoolean("Auto_Backup", false);
                call_sharedPreference.putBoolean("Sync_Done", false);
                if (email_login){
                    createAccount(edt_userName.getText().toString(), edt_pass.getText().toString());
                }else if (facebook_login==true){
                    call_main_Activity(mFirebaseUser, ConstantData.login_type_FACEBOOK,true);
                }else if (google_login==true){
                    call_main_Activity(mFirebaseUser, ConstantData.login_type_Gmail,true);
                }

            }
        });

        builder.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets a static flag held in ConstantData each time this screen is destroyed.
        ConstantData.Login_Subscription_flag=false;

    }

    /**
     * Connection failures reported by the auto-managed GoogleApiClient are ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
