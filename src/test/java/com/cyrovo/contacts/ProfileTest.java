/*
 * Checks the profile page of MainActivity: showing the signed-in user, saving a new name to the
 * Users document, uploading a gallery photo, reaching the camera after a permission answer,
 * logging out, and signing in again. A second test saves with no user, and saves when the delayed
 * timer fires after the screen has been destroyed. resetPrefs, signIn and idle are also called
 * from other tests, and resetPrefs must run before signIn so the stored values land in this test's
 * preference files. Steps in the first test follow each other because each reads the state the
 * previous one left.
 */
package com.cyrovo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.utils.PrefUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /** The preference singletons keep the previous test's files; the next call opens this test's. */
    static void resetPrefs() throws Exception {
        // The private static instance is cleared by reflection, so the next getInstance call
        // builds a new singleton.
        Field instance = Call_SharedPreference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // PrefUtil caches its SharedPreferences and editor in statics, so they are cleared the
        // same way.
        PrefUtil.shPref = null;
        PrefUtil.editor = null;
        // The stored user id and database reference are cleared so that nothing still points at
        // the previous test's user.
        ConstantData.mUserId = "";
        ConstantData.my_DB_Ref = null;
    }

    /** Signs a new e-mail user in (stand-in) and stores what the login screen stores; returns the uid. */
    static String signIn(String email, String name) {
        // The fixed password is the one the later sign-in types. The uid is read right after the
        // call, so the new user must already be current by then.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        String uid = FirebaseAuth.getInstance().getUid();
        Call_SharedPreference prefs = Call_SharedPreference.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("Login_Type", ConstantData.login_type_normal);
        prefs.putString("User_Id", uid);
        prefs.putBoolean("Is_Login", true);
        prefs.putString("name", name);
        prefs.putString("User_UUID", email);
        return uid;
    }

    static void idle() {
        // Runs the main-looper tasks that are due now; tasks with a delay wait until the clock
        // advances.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        resetPrefs();
    }

    @Test
    public void profileShowsSavesNameUploadsPhotoAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = signIn("ann@example.com", "Ann");
        File storage = new File(app.getCacheDir(), "storage");
        // Uploads are written as plain files under this folder, so the test can read the stored
        // photo back.
        FirebaseStorage.setStandInFolder(storage);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        idle();
        EditText name = main.findViewById(R.id.txt_display_name);
        assertEquals("Ann", name.getText().toString());
        assertEquals("ann@example.com", ((TextView) main.findViewById(R.id.txt_email_or_number)).getText().toString());
        Map<String, Object> user = FirebaseFirestore.getInstance().collection("Users").document(uid).get().getResult().getData();
        assertEquals("Ann", user.get("Name"));

        // Save (id_audio) writes the new name.
        name.setText("Ann Lee");
        // The id_audio menu item acts as the profile's save action.
        shadowOf(main).clickMenuItem(R.id.id_audio);
        idle();
        user = FirebaseFirestore.getInstance().collection("Users").document(uid).get().getResult().getData();
        assertEquals("Ann Lee", user.get("Name"));

        // Photo from the gallery -> 512x512 profile.png in the user's Storage folder -> Photo Url.
        main.findViewById(R.id.ll_camera_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult pick;
        // Earlier start-for-result intents are skipped until the image chooser is reached.
        do {  // the call-log tab's permission request came first
            pick = shadowOf(main).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(pick.intent.getAction()));
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 64 by 40 source must still come out as 512 by 512, so the upload is scaled to a
            // square regardless of its aspect ratio.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // The upload goes under the bucket folder, then the uid, as profile.png.
        File uploaded = new File(storage, "your-project-id.appspot.com/" + uid + "/profile.png");
        byte[] png = Files.readAllBytes(uploaded.toPath());
        Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(512, stored.getWidth());
        assertEquals(512, stored.getHeight());
        Call_SharedPreference prefs = Call_SharedPreference.getInstance(app);
        // Photo Url holds the file URI of the uploaded image.
        assertEquals(Uri.fromFile(uploaded).toString(), prefs.getString("Photo Url"));

        // Camera: the permission's answer reaches the profile, which then opens the camera. The
        // call-log tab's request is answered first, else the camera's is cut short with no answer.
        ShadowActivity.IntentForResult callLogAsk = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", callLogAsk.intent.getAction());
        shadowOf(main).receiveResult(callLogAsk.intent, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.ll_camera_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission answer comes back as an activity result carrying the requested names and
        // their grant results, the way the platform's permission request returns.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // Once granted, the profile starts the image-capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Logout: signed out, prefs reset, LoginActivity.
        main.findViewById(R.id.txt_logout).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(ConstantData.login_type_SKIP, prefs.getString("Login_Type"));
        assertFalse(prefs.getBoolean("Is_Login"));
        // Logging out sets the login type to skip and removes the user id and name.
        assertNull(prefs.getString("User_Id"));
        assertNull(prefs.getString("name"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK is set so the login screen does not sit on top of the old main screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Signing in again brings the stored photo back.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.edt_pass)).setText("secret1");
        login.findViewById(R.id.txt_signin).performClick();
        idle();
        // Signing in again restores Photo Url from the user's stored data.
        assertEquals(Uri.fromFile(uploaded).toString(), prefs.getString("Photo Url"));
    }

    @Test
    public void saveWithoutUserOrAfterLeavingTheScreen() throws Exception {
        // Skipped sign-in: there is no Users document, save does nothing.
        FirebaseAuth.getInstance().signOut();
        Activity skipped = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) skipped.findViewById(R.id.viewpager)).setCurrentItem(4);
        idle();
        // With no signed-in user, save must return without error; the test passes as long as
        // nothing throws.
        shadowOf(skipped).clickMenuItem(R.id.id_audio);

        // Signed in: the save's 3 s timer fires after the screen has been left.
        signIn("cy@example.com", "Cy");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(4);
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.id_audio);
        Fragment profile = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof User_Profile_Fragment).findFirst().get();
        // The private timer task is read by reflection and run directly after destroy instead of
        // waiting the 3 s. The test passes as long as this late run does not throw.
        TimerTask timerTask = ReflectionHelpers.getField(profile, "timerTask");
        main.pause().stop().destroy();
        timerTask.run();
    }
}
