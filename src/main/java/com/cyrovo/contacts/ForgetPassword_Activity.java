/*
 * Lets a user request a Firebase password-reset email for an address typed into a text field.
 * Tapping the text view shows a blocking progress dialog, then runs validateForm to check for
 * emptiness and isEmail to check the format. Only when both pass is sendPasswordResetEmail called,
 * and its completion listener reports the outcome. The validation and completion branches all
 * dismiss the dialog that progresbar_show stored in mProgressDialog. The action bar's Up button
 * closes the screen.
 */
package com.cyrovo.contacts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ForgetPassword_Activity extends AppCompatActivity {

    private boolean Ad_Remove_Flag=false;
    private Call_SharedPreference qcp_sharedPreference;
    private ProgressDialog mProgressDialog;
    private EditText edt_forget_emailid;
    private TextView txt_forget_password;
    private FirebaseAuth mAuth;
    private ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_);
        qcp_sharedPreference=Call_SharedPreference.getInstance(this);
        edt_forget_emailid=findViewById(R.id.edt_forget_emailid);
        txt_forget_password=findViewById(R.id.txt_forget_password);
        mAuth=FirebaseAuth.getInstance();

        // The dialog is shown before validation, so each validation-failure branch below has to
        // dismiss it itself, because the user cannot cancel it.
        txt_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    progresbar_show();

                    if (!validateForm()) {
                        mProgressDialog.dismiss();
                        return;
                    }
                    // The untrimmed text is what gets sent to Firebase; isEmail trims only its own
                    // local copy for checking.
                    String str_email = edt_forget_emailid.getText().toString();
                    if (isEmail(str_email)) {
                        mAuth.sendPasswordResetEmail(str_email)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {

                                        // On success the screen closes. On failure the error is
                                        // shown and the dialog goes away, so the user can retry.
                                        if (task.isSuccessful()) {
                                            Toast.makeText(ForgetPassword_Activity.this, getString(R.string.Check_your_inbox_email), Toast.LENGTH_SHORT).show();
                                            mProgressDialog.dismiss();
                                            finish();

                                        } else {
                                            // Concatenating with the empty string turns the
                                            // exception message into a String for the toast.
                                            Toast.makeText(ForgetPassword_Activity.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                            mProgressDialog.dismiss();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(ForgetPassword_Activity.this, getString(R.string.valid_email), Toast.LENGTH_LONG).show();
                        mProgressDialog.dismiss();
                    }
                }catch (Exception e){

                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Builds a new non-cancelable spinner dialog on each call and overwrites mProgressDialog, so a
     * later dismiss() reaches only the latest one.
     */
    private void progresbar_show() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.dialog_title));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Checks only that the field is non-empty. It marks the field with the Required error
     * otherwise and clears that error once text is present; format is left to isEmail.
     */
    private boolean validateForm() {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(edt_forget_emailid.getText().toString())) {
                edt_forget_emailid.setError(getString(R.string.Required_title));
            } else {
                result = true;
                edt_forget_emailid.setError(null);
            }
        }catch (Exception e){
        }
        return result;
    }

    public boolean isEmail(String string) {
        boolean Correct = false;
        try {
            string=string.trim();
            char chr_first = ' ';
            // For blank input chr_first stays a space, which is not a letter, so the result is
            // false without indexing into an empty string.
            if (!string.equalsIgnoreCase("")) {
                chr_first = string.charAt(0);
            }
            boolean bol_fchar = (Character.isLetter(chr_first));
            boolean bool = Pattern.compile(
                    "^\\.|^\\@ |^_")
                    .matcher(string.toString()).matches();
            boolean bol1 = android.util.Patterns.EMAIL_ADDRESS
                    .matcher(string.toString()).matches();


            // Walks every dot-separated token and keeps only the last; with no dots, the whole
            // string is the last token.
            StringTokenizer stringtokenizer = new StringTokenizer(string, ".");
            String str_lasttoken = null;

            int charaterLength = 0;
            while (stringtokenizer.hasMoreTokens()) {
                str_lasttoken = stringtokenizer.nextToken();
            }

            // charaterLength is one less than the full length, so the inequality below rejects
            // input whose last token is all but one character. For example "abc." has last token
            // "abc" (3) and charaterLength 3, so it is rejected.
            charaterLength = string.length() - 1;
            boolean str_tokenlength = false;
            if (str_lasttoken != null) {
                str_tokenlength = (str_lasttoken.length() >= 2);
            }
            // str_tokenlength is false when str_lasttoken is null, so the && short-circuit
            // prevents the length() call on null.
            Correct = (bol_fchar
                    && bol1
                    && str_tokenlength
                    && (charaterLength != str_lasttoken.length()) && !bool);
        }catch (Exception e){

        }
        return Correct;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the action bar's Up button; pressing it closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
