/*
 * Robolectric tests of every sign-in path: email join and sign-in, password reset, Google,
 * Facebook, phone number with a six-digit code, verification at once, skip, and the privacy link.
 * Each successful path ends in assertMain. It requires a MainActivity start with NEW_TASK and
 * CLEAR_TASK set, the expected Login_Type, User_Id equal to the FirebaseAuth uid, and Is_Login
 * true in the "Emi_Cal_Fin_Loan_Preference" file. Account creation and provider sign-ins then show
 * backup dialogs in turn, and answer checks each dialog's title before pressing a button. click
 * and answer idle the main looper after every action, so callbacks and newly shown dialogs are
 * settled before the next step reads them.
 */
package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Context app;

    /** Also after: the prefs singleton and the signed-in user would outlive this test's application. */
    @Before
    @After
    public void reset() throws Exception {
        // Runs both before and after each test. Clearing the private static instance of
        // Call_SharedPreference makes the next getInstance build one bound to the current
        // application, and signOut leaves no Firebase user for the next test.
        app = RuntimeEnvironment.getApplication();
        Field instance = Call_SharedPreference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver argument to set is null.
        instance.set(null, null);
        FirebaseAuth.getInstance().signOut();
    }

    // "Join" mode, the three backup dialogs, account made, MainActivity with NORMAL prefs.
    @Test
    public void createEmailAccount() {
        LoginActivity login = login();
        // lblsignin switches the form into join mode, in which txt_JoinNow becomes visible.
        click(login, R.id.lblsignin);
        assertTrue(login.findViewById(R.id.txt_JoinNow).isShown());
        type(login, R.id.edt_username, "new.user@example.com");
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.txt_JoinNow);

        // Accepting auto backup leads to the sync question. Declining sync brings the third,
        // not-sync dialog, and this exact sequence yields the Auto_Backup and Sync_Done values
        // checked below.
        answer(R.string.Auto_Backup, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.sync_previous_data, DialogInterface.BUTTON_NEGATIVE);
        answer(R.string.not_sync_previous_data, DialogInterface.BUTTON_POSITIVE);

        assertMain(login, "NORMAL");
        // The defaults passed here are the opposite of the expected value, so a key that was never
        // written fails the assertion.
        assertFalse(prefs().getBoolean("Auto_Backup", true));
        assertFalse(prefs().getBoolean("Sync_Done", true));
        // For an email account, User_UUID holds the email address.
        assertEquals("new.user@example.com", prefs().getString("User_UUID", null));
    }

    @Test
    public void emailFormErrorsStopBeforeAnyDialog() {
        LoginActivity login = login();
        click(login, R.id.lblsignin);
        click(login, R.id.txt_JoinNow);
        // With both fields empty, only the username shows an error, because the email is checked
        // before the password.
        assertEquals(app.getString(R.string.Required_title), error(login, R.id.edt_username));

        type(login, R.id.edt_username, "not-an-email");
        // Sign-in applies the same email format check as joining.
        click(login, R.id.txt_signin);
        assertEquals(app.getString(R.string.valid_email), error(login, R.id.edt_username));

        type(login, R.id.edt_username, "a@example.com");
        click(login, R.id.txt_JoinNow);
        assertEquals(app.getString(R.string.Required_title), error(login, R.id.edt_pass));
        // None of the three validation failures gets as far as showing a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Wrong password -> Authentication_failed toast and no navigation; right -> MainActivity.
    @Test
    public void emailSignIn() {
        // Creates the account and signs out again, so the login screen opens signed out while the
        // credentials exist.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@example.com", "right1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = login();
        type(login, R.id.edt_username, "known@example.com");
        type(login, R.id.edt_pass, "wrong1");
        click(login, R.id.txt_signin);
        assertEquals(app.getString(R.string.Authentication_failed), ShadowToast.getTextOfLatestToast());
        // A failed sign-in starts no activity at all.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.edt_pass, "right1");
        click(login, R.id.txt_signin);
        assertMain(login, "NORMAL");
    }

    // Empty -> error; malformed -> valid_email toast; no account -> stays; valid (subdomain,
    // hyphen, long top-level domain) -> mail toast, closes.
    @Test
    public void forgotPassword() {
        // The address has a subdomain, a hyphen and a longer top-level part, all of which the
        // reset form must accept.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("forgot@mail.my-host.example", "pw1234");
        LoginActivity login = login();
        click(login, R.id.txt_forgot_password);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPassword_Activity.class.getName(), next.getComponent().getClassName());
        ForgetPassword_Activity forget = Robolectric.buildActivity(ForgetPassword_Activity.class, next).setup().get();

        click(forget, R.id.txt_forget_password);
        assertEquals(app.getString(R.string.Required_title), error(forget, R.id.edt_forget_emailid));
        // An address with no dot after the @ is rejected with a toast rather than a field error.
        type(forget, R.id.edt_forget_emailid, "forgot@example");
        click(forget, R.id.txt_forget_password);
        assertEquals(app.getString(R.string.valid_email), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.edt_forget_emailid, "nobody@example.com");
        click(forget, R.id.txt_forget_password);
        // An address with no account leaves the screen open and hides its progress dialog.
        assertFalse(forget.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(forget, R.id.edt_forget_emailid, "forgot@mail.my-host.example");
        click(forget, R.id.txt_forget_password);
        assertEquals(app.getString(R.string.Check_your_inbox_email), ShadowToast.getTextOfLatestToast());
        // A reset mail for a known address shows the inbox toast and closes the screen.
        assertTrue(forget.isFinishing());
    }

    // Picker cancelled -> toast; picker returns an account -> credential -> dialog -> GMAIL.
    @Test
    public void googleSignIn() {
        LoginActivity login = login();
        ShadowActivity shadow = shadowOf(login);
        // Join Now's backup dialog dismissed with Back leaves Google sign-in its own path.
        click(login, R.id.lblsignin);
        type(login, R.id.edt_username, "form@example.com");
        type(login, R.id.edt_pass, "secret1");
        click(login, R.id.txt_JoinNow);
        // Back dismisses the join backup dialog without answering it, so the Google flow must
        // raise its own dialog rather than reuse that one.
        ShadowDialog.getLatestDialog().onBackPressed();

        click(login, R.id.sign_in_button);
        // The sign-in button launches the picker for a result, identified by the
        // GoogleSignInApi.ACTION_SIGN_IN action.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, picker.getAction());
        // A cancelled picker result is reported as an authentication failure.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.Authentication_failed), ShadowToast.getTextOfLatestToast());

        click(login, R.id.sign_in_button);
        picker = shadow.getNextStartedActivityForResult().intent;
        // The result intent carries the account id, email and display name that are turned into
        // the Firebase credential.
        shadow.receiveResult(picker, Activity.RESULT_OK,
                GoogleSignInApi.resultIntent(new GoogleSignInAccount("g-42", "ann@example.com", "Ann")));
        idle();
        // Declining auto backup ends the dialogs here. In the Facebook test, accepting it leads on
        // to the sync question.
        answer(R.string.Auto_Backup, DialogInterface.BUTTON_NEGATIVE);

        assertMain(login, "GMAIL");
        // The display name and the email from the picked account are saved as name and User_UUID.
        assertEquals("Ann", prefs().getString("name", null));
        assertEquals("ann@example.com", prefs().getString("User_UUID", null));
    }

    // Login cancelled -> toast; token returned -> credential -> dialogs -> FACEBOOK.
    @Test
    public void facebookSignIn() {
        LoginActivity login = login();
        ShadowActivity shadow = shadowOf(login);
        click(login, R.id.fl_facebook_login);
        ShadowActivity.IntentForResult fb = shadow.getNextStartedActivityForResult();
        // The Facebook login is started for a result with LoginManager.REQUEST_CODE, and results
        // come back through that code.
        assertEquals(LoginManager.REQUEST_CODE, fb.requestCode);
        shadow.receiveResult(fb.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.Authentication_failed), ShadowToast.getTextOfLatestToast());

        // A token Firebase rejects closes the progress dialog.
        click(login, R.id.fl_facebook_login);
        fb = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(fb.intent, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "email=bo%40example.com"));
        idle();
        // The progress dialog must be hidden after the rejected credential, otherwise it would
        // still be showing here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(login, R.id.fl_facebook_login);
        fb = shadow.getNextStartedActivityForResult();
        // The result intent carries the Facebook id, email and name.
        shadow.receiveResult(fb.intent, Activity.RESULT_OK, LoginManager.resultIntent("fb-7", "bo@example.com", "Bo"));
        idle();
        answer(R.string.Auto_Backup, DialogInterface.BUTTON_POSITIVE);
        // Accepting both dialogs ends the sequence without the not-sync dialog, and Auto_Backup
        // ends up true.
        answer(R.string.sync_previous_data, DialogInterface.BUTTON_POSITIVE);

        assertMain(login, "FACEBOOK");
        assertTrue(prefs().getBoolean("Auto_Backup", false));
        assertEquals("Bo", prefs().getString("name", null));
    }

    // Empty -> error; picked country sets the code; wrong code stays; resend; right code -> PHONE.
    @Test
    public void phoneSignIn() throws Exception {
        LoginActivity login = login();
        click(login, R.id.txt_sign_with_number);
        SignIn_With_PhoneNumber number = Robolectric.buildActivity(SignIn_With_PhoneNumber.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        click(number, R.id.txt_nxt);
        // An empty number field gets the enter-number error and goes no further.
        assertEquals(app.getString(R.string.error_enter_mobile_number), error(number, R.id.edt_Number));

        type(number, R.id.edt_Number, "12");
        click(number, R.id.txt_nxt);
        // A two-digit number starts no verification screen.
        assertNull(shadowOf(number).getNextStartedActivity());

        click(number, R.id.contry_picker);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] countries = picker.getItems();
        for (int i = 0; i < countries.length; i++) {
            // Picks the entry whose label starts with United Kingdom. The next screen's number
            // shows its code prefixed, so "7700900123" becomes "+447700900123".
            if (countries[i].toString().startsWith("United Kingdom")) picker.clickOnItem(i);
        }
        type(number, R.id.edt_Number, "7700900123");
        click(number, R.id.txt_nxt);
        Intent next = shadowOf(number).getNextStartedActivity();
        assertEquals("+447700900123", next.getStringExtra("Number"));
        // The number screen finishes once it hands over to the code screen.
        assertTrue(number.isFinishing());

        Verification_Code_With_otp_activity verify =
                Robolectric.buildActivity(Verification_Code_With_otp_activity.class, next).setup().get();
        // sentCode returns the code sent for a verification id, and the ternary picks a code that
        // is surely different: "111111" if the sent code is "000000", otherwise "000000".
        String sent = PhoneAuthProvider.sentCode(next.getStringExtra("mVerificationId"));
        enterCode(verify, sent.equals("000000") ? "111111" : "000000");
        assertNull(shadowOf(verify).getNextStartedActivity());
        // A wrong code starts nothing and hides the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Resend stores a new id in the private mVerificationId field, so the code is looked up
        // for that id rather than for the one in the intent.
        click(verify, R.id.txt_resend_otp);
        Field id = Verification_Code_With_otp_activity.class.getDeclaredField("mVerificationId");
        id.setAccessible(true);
        enterCode(verify, PhoneAuthProvider.sentCode((String) id.get(verify)));
        answer(R.string.Auto_Backup, DialogInterface.BUTTON_NEGATIVE);

        // For a phone sign-in, User_UUID is the full number with its country code.
        assertMain(verify, "PHONE");
        assertEquals("+447700900123", prefs().getString("User_UUID", null));
    }

    // A number verified at once (no code sent) signs in from the number screen.
    @Test
    public void phoneVerifiedAtOnce() {
        // The number screen is built with no intent extras, and its own verification never runs
        // here.
        SignIn_With_PhoneNumber number = Robolectric.buildActivity(SignIn_With_PhoneNumber.class).setup().get();
        String[] id = new String[1];
        // A separate verification with an empty callback only captures a verification id, whose
        // sent code becomes a valid credential.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+917700900123", 60, TimeUnit.SECONDS, number,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential credential) { }
                    public void onVerificationFailed(FirebaseException e) { }
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) { id[0] = verificationId; }
                });
        idle();  // the stand-in's sent code stands for the credential the service gives at once
        // The number is typed first. The credential is then delivered straight to the screen's
        // private mCallbacks, as a service does when it verifies at once without sending a code.
        type(number, R.id.edt_Number, "7700900123");
        ReflectionHelpers.<PhoneAuthProvider.OnVerificationStateChangedCallbacks>getField(number, "mCallbacks")
                .onVerificationCompleted(PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.sentCode(id[0])));
        idle();
        // The sign-in finishes from the number screen itself, with no code screen in between.
        assertMain(number, "PHONE");
        assertEquals("+917700900123", prefs().getString("User_UUID", null));
    }

    // Skip goes straight to MainActivity with the task cleared.
    @Test
    public void skip() {
        LoginActivity login = login();
        click(login, R.id.ll_skip_login);
        assertStartedMain(login);
        // Skip also finishes the login screen, so it does not stay under MainActivity.
        assertTrue(login.isFinishing());
    }

    // The privacy link opens a browser; with none, WebViewActivity loads the "URL" extra.
    @Test
    public void privacyLink() {
        LoginActivity login = login();
        // By default the view intent is recorded as started whether or not any app could handle
        // it.
        click(login, R.id.privacy_polici_text);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());

        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which sends the second click down the WebViewActivity
        // fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(login, R.id.privacy_polici_text);
        Intent fallback = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), fallback.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, fallback).setup().get();
        WebView page = web.findViewById(R.id.webview);
        // The fallback page loads the same URL that the view intent carried as its data.
        assertEquals(view.getDataString(), shadowOf(page).getLastLoadedUrl());
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the text without idling, since the tests read or click right after typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        // Returns null when the field has no error, so assertEquals compares the message text or
        // null.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Fills the six code boxes one digit each, in order, then presses login. A code shorter than
     * six characters makes substring throw.
     */
    private void enterCode(Activity verify, String code) {
        int[] boxes = {R.id.ed_otp_first, R.id.ed_otp_second, R.id.ed_otp_thired,
                R.id.ed_otp_forth, R.id.ed_otp_fith, R.id.ed_otp_sixth};
        for (int i = 0; i < boxes.length; i++) type(verify, boxes[i], code.substring(i, i + 1));
        click(verify, R.id.txt_login_phone);
    }

    /** Clicks a button of the showing backup dialog, checking it is the one expected. */
    private void answer(int title, int button) {
        // The latest dialog must still be showing, so a dismissed dialog is never clicked by
        // mistake.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dialogs here are androidx AlertDialogs, whose title view uses appcompat's alertTitle id.
        TextView shown = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(title), shown.getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private void assertMain(Activity from, String loginType) {
        assertStartedMain(from);
        assertEquals(loginType, prefs().getString("Login_Type", null));
        // User_Id must match the uid FirebaseAuth reports after the sign-in.
        assertEquals(FirebaseAuth.getInstance().getUid(), prefs().getString("User_Id", null));
        assertTrue(prefs().getBoolean("Is_Login", false));
    }

    private static void assertStartedMain(Activity from) {
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking with both flags checks that both are set while ignoring any other flags on the
        // intent.
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, main.getFlags() & cleared);
    }

    private SharedPreferences prefs() {
        // The app keeps its login state in this preferences file.
        return app.getSharedPreferences("Emi_Cal_Fin_Loan_Preference", Context.MODE_PRIVATE);
    }
}
