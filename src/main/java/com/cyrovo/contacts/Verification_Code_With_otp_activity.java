/*
 * Checks a six-digit SMS code for phone sign-in with Firebase, using the verification id, phone
 * number and resend token passed in by the launching activity. Six single-digit fields move focus
 * forward as digits are typed, and the login control joins them into the code. That code is turned
 * into a credential and signed in. On success, a chain of dialogs records the backup and sync
 * choices in shared preferences, then opens MainActivity as a fresh task. The resend control asks
 * Firebase for a new code, and mCallbacks replaces the stored verification id and token when it
 * arrives.
 */
package com.cyrovo.contacts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken;
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks;

import java.util.concurrent.TimeUnit;

public class Verification_Code_With_otp_activity extends AppCompatActivity implements View.OnClickListener {

    ActionBar actionBar;
    /**
     * One field per digit, in order first to sixth; onClick joins them in this order, so field
     * order is digit order.
     */
    EditText ed_otp_first, ed_otp_second, ed_otp_thired, ed_otp_forth, ed_otp_fith, ed_otp_sixth;
    TextView txt_login_phone,txt_resend_otp;
    private Call_SharedPreference call_sharedPreference;
    private ProgressDialog mProgressDialog;
    private FirebaseAuth mAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Phone number from the launching intent; used for resending and stored as User_UUID after
     * sign-in.
     */
    private String   Number ="";
    /**
     * Starts as the id from the launching intent; onCodeSent overwrites it, so a check after a
     * resend uses the newest id.
     */
    private String mVerificationId="",Str_otp;
    /**
     * Only resendVerificationCode passes these callbacks to Firebase, so they fire only after the
     * user asks for a new code.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Token from the intent or from the latest onCodeSent; passing it to verifyPhoneNumber forces
     * a new SMS instead of reusing the pending request.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_code_activity);

        mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            mFirebaseUser = mAuth.getCurrentUser();
        }

        call_sharedPreference = Call_SharedPreference.getInstance(Verification_Code_With_otp_activity.this);
        ed_otp_first=findViewById(R.id.ed_otp_first);
        ed_otp_second=findViewById(R.id.ed_otp_second);
        ed_otp_thired=findViewById(R.id.ed_otp_thired);
        ed_otp_forth=findViewById(R.id.ed_otp_forth);
        ed_otp_fith=findViewById(R.id.ed_otp_fith);
        ed_otp_sixth=findViewById(R.id.ed_otp_sixth);
        txt_login_phone=findViewById(R.id.txt_login_phone);
        txt_resend_otp=findViewById(R.id.txt_resend_otp);
        txt_login_phone.setOnClickListener(this);
        txt_resend_otp.setOnClickListener(this);

        // These extras must be set by the caller; without mVerificationId the credential cannot be
        // built and verification fails.
        Intent intent = getIntent();
        mVerificationId=intent.getStringExtra("mVerificationId");
        Number=intent.getStringExtra("Number");
        mResendToken=intent.getParcelableExtra("mResendToken");

        Log.e("mVerificationId",""+mVerificationId);

        mCallbacks = new OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Instant or automatic verification is only logged here, so the user still has to
                // enter the code and press login.
                Log.e("phoneAuthCredential",""+phoneAuthCredential.getSmsCode());
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e("onVerificationFailed",""+e.getMessage());
                // Closes the spinner opened by the resend click so the screen is usable again
                // after a failed request.
                mProgressDialog_dismiss();
            }

            @Override
            public void onCodeSent(String verificationId, ForceResendingToken token) {
                Log.e("onCodeSent:","" + verificationId);
                mProgressDialog_dismiss();
                // Replacing the id here makes the next login check match the newly sent SMS rather
                // than the old one.
                mVerificationId = verificationId;
                mResendToken = token;

                Log.e("mVerificationId:","" + mVerificationId);
                Log.e("mResendToken:","" + String.valueOf(mResendToken));

            }
        };


        // Shared buffer used to move focus to the next field once a digit is entered
        StringBuilder sb = new StringBuilder();

        ed_otp_first.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the buffer before each edit lets this field's onTextChanged treat the
                // new character as a fresh digit.
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Advances only when this field holds exactly one character. Deleting a digit
                // leaves the length at 0, so focus stays put.
                if(sb.length() == 0 & ed_otp_first.length()==1)
                {
                    sb.append(s);
                    ed_otp_first.clearFocus();
                    ed_otp_second.requestFocus();
                    ed_otp_second.setCursorVisible(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty buffer means no digit was accepted in this edit, for example after a
                // deletion, so focus is kept on this field.
                if (sb.length() == 0) {
                    ed_otp_first.requestFocus();

                }

            }
        });
        ed_otp_second.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length() == 0 & ed_otp_second.length()==1)
                {
                    sb.append(s);
                    ed_otp_second.clearFocus();

                    ed_otp_thired.requestFocus();
                    ed_otp_thired.setCursorVisible(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                    ed_otp_second.requestFocus();

                }

            }
        });
        ed_otp_thired.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length() == 0 & ed_otp_thired.length()==1)
                {
                    sb.append(s);
                    ed_otp_thired.clearFocus();

                    ed_otp_forth.requestFocus();
                    ed_otp_forth.setCursorVisible(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                    ed_otp_thired.requestFocus();

                }

            }
        });
        // The fifth watcher below moves focus to the sixth field, and the sixth field has no
        // watcher, so typing there never moves focus.
        ed_otp_forth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length() == 0 & ed_otp_forth.length()==1)
                {
                    sb.append(s);
                    ed_otp_forth.clearFocus();

                    ed_otp_fith.requestFocus();
                    ed_otp_fith.setCursorVisible(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                    ed_otp_forth.requestFocus();

                }

            }
        });
        ed_otp_fith.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(sb.length() == 0 & ed_otp_fith.length()==1)
                {
                    sb.append(s);
                    ed_otp_fith.clearFocus();

                    ed_otp_sixth.requestFocus();
                    ed_otp_sixth.setCursorVisible(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sb.length() == 0) {
                    ed_otp_fith.requestFocus();

                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) button closes this screen; returning true marks the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.txt_login_phone)
        {
            // Joins the six fields in order, so empty fields just make the code shorter. Example:
            // fields 1,2,3,4,5,6 give "123456".
            Str_otp=ed_otp_first.getText().toString()+ed_otp_second.getText().toString()+ed_otp_thired.getText().toString()+ed_otp_forth.getText().toString()+ed_otp_fith.getText().toString()+ed_otp_sixth.getText().toString();
            Log.e("Str_otp",""+Str_otp);
            // The spinner is closed by mProgressDialog_dismiss when the credential step throws or
            // when sign-in completes.
            progresbar_show();
            verifyPhoneNumberWithCode(mVerificationId,Str_otp);
        }else if(v.getId()==R.id.txt_resend_otp){
            // The spinner is closed by onVerificationFailed or onCodeSent once Firebase answers.
            progresbar_show();
            resendVerificationCode(Number,mResendToken);
        }
    }

    private void resendVerificationCode(String Number, ForceResendingToken mResendToken) {

        // A 60-second timeout for the code; passing the activity ties the request to its
        // lifecycle, and the result arrives through mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                Number,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                mResendToken);
    }
    private void verifyPhoneNumberWithCode(String verificationId, String code) {

        try {
            // Builds the credential locally from the current verification id and the typed code;
            // the code is checked against Firebase only when signing in.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            if(credential!=null)
            {
                signInWithPhoneAuthCredential(credential);
            }
        }catch (Exception e){
            mProgressDialog_dismiss();
        }
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        // Attaching the listener with the activity scopes it to this activity's lifecycle, so it
        // is removed when the activity stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                if (task.isSuccessful()) {

                    mProgressDialog_dismiss();
                    Log.e("signInWithCredential:", "success");

                    // Phone login gives no name or photo, so these are cleared and the phone
                    // number becomes the stored user key.
                    call_sharedPreference.putString("name",null);
                    call_sharedPreference.putString("User_UUID", Number);
                    call_sharedPreference.putString("Photo Url",null);


                    // The move to MainActivity happens only after the user answers the backup
                    // dialogs.
                    ask_For_Previous_CallLogs();
                } else {
                    mProgressDialog_dismiss();
                    Log.e("signInWith:failure", "" + task.getException());
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                    }
                }
            }
        });
    }



    /**
     * Reads the signed-in user again from FirebaseAuth and saves the login state from that user,
     * not from the firebaseUser argument.
     */
    private void call_main_Activity(FirebaseUser firebaseUser, String Login_type, boolean is_login) {
        mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            mFirebaseUser = mAuth.getCurrentUser();
        }
        try {
            final Intent intent = new Intent(Verification_Code_With_otp_activity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from MainActivity
            // cannot return to the login screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (mFirebaseUser != null) {

                call_sharedPreference.putString("User_Id", mFirebaseUser.getUid());
                call_sharedPreference.putBoolean("Is_Login", is_login);
                call_sharedPreference.putString("Login_Type", Login_type);
                call_sharedPreference.putBoolean("Is_first_time_fetch_Data", true);
                intent.putExtra("userid", mFirebaseUser.getUid());
            } else {

                // With no signed-in user the session is stored as logged out with the skip login
                // type, and MainActivity opens without a user id.
                call_sharedPreference.putString("User_Id", null);
                call_sharedPreference.putBoolean("Is_Login", false);
                call_sharedPreference.putString("Login_Type", ConstantData.login_type_SKIP);

            }
            startActivity(intent);
            finish();

        }catch (Exception e){}
    }

    /**
     * First dialog of the chain. Yes sets Auto_Backup true and goes on to the sync dialog; No sets
     * it false and opens MainActivity at once.
     */
    private void ask_For_Previous_CallLogs() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Verification_Code_With_otp_activity.this);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.Auto_Backup));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.Auto_Backup_message));

        alertDialog.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                sync_Previous_CallLogs();
                call_sharedPreference.putBoolean("Auto_Backup",true);
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call_sharedPreference.putBoolean("Auto_Backup",false);
                call_main_Activity(mFirebaseUser, ConstantData.login_type_Phone,true);
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Yes opens MainActivity with Auto_Backup still true and Sync_Done left as before; No sets
     * Sync_Done false and shows the not-synced notice.
     */
    private void sync_Previous_CallLogs() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Verification_Code_With_otp_activity.this);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.sync_previous_data));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.All_Previous_call_Logs_synced));

        alertDialog.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                call_main_Activity(mFirebaseUser, ConstantData.login_type_Phone,true);
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call_sharedPreference.putBoolean("Sync_Done",false);
                not_Sync_Previous_CallLogs();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
    /**
     * Final dialog on the path where sync was declined. OK turns Auto_Backup and Sync_Done off
     * before opening MainActivity.
     */
    private void not_Sync_Previous_CallLogs() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Verification_Code_With_otp_activity.this);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.not_sync_previous_data));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.not_All_Previous_call_Logs_synced));

        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call_sharedPreference.putBoolean("Auto_Backup",false);
                call_sharedPreference.putBoolean("Sync_Done",false);
                call_main_Activity(mFirebaseUser, ConstantData.login_type_Phone,true);
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
    private void progresbar_show() {

        // A new dialog is made on each call and replaces the reference to the previous one.
        // Because it cannot be cancelled, the user cannot dismiss it; the only code that closes it
        // is mProgressDialog_dismiss.
        mProgressDialog = new ProgressDialog(Verification_Code_With_otp_activity.this);
        mProgressDialog.setMessage(getString(R.string.dialog_title));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
    /**
     * Called from the verification callbacks, the credential error path and the sign-in listener;
     * the null and isShowing checks let it run when no spinner is open.
     */
    private void mProgressDialog_dismiss() {
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

}
