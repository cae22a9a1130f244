package com.cyrovo.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.concurrent.TimeUnit;

/**
 * Phone sign-in: joins "+", the picked country code and the typed digits, asks Firebase to send an
 * SMS code, and hands the verification id to Verification_Code_With_otp_activity. A number
 * verified at once signs in here.
 */
public class SignIn_With_PhoneNumber extends AppCompatActivity implements View.OnClickListener
{
    private ProgressDialog mProgressDialog;
    private TextView	txt_nxt;
    private EditText edt_Number;
    private ActionBar actionBar;
    private CountryCodePicker contry_picker;
    private FirebaseAuth mAuth;
    /**
     * This default is used until onCountrySelected fires. For example, "+" + "91" + "9876543210"
     * gives "+919876543210".
     */
    private String country_code = "91";
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private Call_SharedPreference qcp_sharedPreference;
    private String code = "+";
    private boolean Ad_Remove_Flag = false;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_with_phonenumnera_activity);
        qcp_sharedPreference = Call_SharedPreference.getInstance(this);

        edt_Number = findViewById(R.id.edt_Number);
        txt_nxt = findViewById(R.id.txt_nxt);
        txt_nxt.setOnClickListener(this);
        contry_picker = findViewById(R.id.contry_picker);

        mAuth = FirebaseAuth.getInstance();

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks()
        {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential)
            {
                Log.e(  "phoneAuthCredential",   "" + phoneAuthCredential.getSmsCode());


                // This callback will be invoked in two situations:
                //  1 - Instant verification. In some cases the phone number can be instantly
                //      verified without needing to send or enter a verification code.
                //  2 - Auto-retrieval. On some devices Google Play services can automatically
                //      detect the incoming verification SMS and perform verification without
                //      user action.
                // No code screen follows, so the credential signs in here and the signed-in phone
                // user goes to MainActivity as from the code screen.
                mAuth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(SignIn_With_PhoneNumber.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        mProgressDialog_dismiss();
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            qcp_sharedPreference.putString("name", null);
                            qcp_sharedPreference.putString("User_UUID", code + country_code + edt_Number.getText().toString());
                            qcp_sharedPreference.putString("Photo Url", null);
                            qcp_sharedPreference.putString("User_Id", user.getUid());
                            qcp_sharedPreference.putBoolean("Is_Login", true);
                            qcp_sharedPreference.putString("Login_Type", ConstantData.login_type_Phone);
                            qcp_sharedPreference.putBoolean("Is_first_time_fetch_Data", true);
                            Intent intent = new Intent(SignIn_With_PhoneNumber.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("userid", user.getUid());
                            startActivity(intent);
                            finish();
                        } else {
                            Log.e("signInWith:failure", "" + task.getException());
                        }
                    }
                });
            }

            @Override
            public void onVerificationFailed(FirebaseException e)
            {
                // The progress dialog cannot be cancelled, so it must be dismissed here or the
                // screen stays blocked after a failure.
                Log.e(  "onVerificationFailed",   "" + e.getMessage());

                mProgressDialog_dismiss();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token)
            {
                Log.e(  "onCodeSent:",   "" + verificationId);

                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.


                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;
                Log.e(  "mVerificationId:",   "" + mVerificationId);
                Log.e(  "mResendToken:",   "" + mResendToken);

                mProgressDialog_dismiss();

                Intent intent = new Intent(SignIn_With_PhoneNumber.this,Verification_Code_With_otp_activity.class);
                intent.putExtra("mVerificationId",mVerificationId);
                intent.putExtra("Number",code + country_code + edt_Number.getText().toString());
                // ForceResendingToken is Parcelable, so it can travel in the intent and the next
                // screen can request a resend with it.
                intent.putExtra("mResendToken",mResendToken);
                startActivity(intent);
                // finish() removes the number screen, so Back from code entry does not return
                // here.
                finish();
            }
        };

        contry_picker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener()
        {
            @Override
            public void onCountrySelected(Country selectedCountry)
            {

                country_code = selectedCountry.getPhoneCode();

                Log.e(  "onCountrySelected",   selectedCountry.getName() + " " + selectedCountry.getPhoneCode() );

            }
        });
    }
    private void sign_in_with_number(String phonenumber)
    {
        // The 60 second timeout bounds SMS auto-retrieval. Passing the activity binds the
        // callbacks to this screen's lifecycle.
        PhoneAuthProvider.getInstance().   verifyPhoneNumber(
                phonenumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // action bar home clicked; close this screen
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.txt_nxt)
        {
            // Only emptiness is checked here. A badly formed number is reported through
            // onVerificationFailed, which also closes the dialog.
            if (TextUtils.isEmpty(edt_Number.getText().toString()))
            {
                edt_Number.setError(getResources().getString(R.string.error_enter_mobile_number));
            }else {
                String phonenumber;
                // The Number extra in onCodeSent is rebuilt the same way. The non-cancelable
                // dialog keeps the field and picker from changing in between, so both strings
                // match.
                phonenumber = code + country_code + edt_Number.getText().toString();

                progresbar_show();
                sign_in_with_number(phonenumber);
            }
        }
    }

    private void progresbar_show()
    {
        // A new dialog is created on each click. Because it is not cancelable, the verification
        // callbacks are the only path that closes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.dialog_title));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void mProgressDialog_dismiss()
    {
        // dismiss can throw when the activity window is already gone, so errors are ignored here.
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }catch (Exception e){

        }
    }
}
