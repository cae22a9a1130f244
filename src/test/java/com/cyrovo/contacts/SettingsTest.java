/*
 * Robolectric tests of SettingsActivity, opened from MainActivity's menu. In the first test, a
 * user who skipped sign-in changes the language and toggles contact identity. In the second, a
 * signed-in user's screens are re-translated after two language changes. The third checks that
 * deleting the account clears Firestore documents, the Realtime Database node, the local backup
 * file and its database record, then signs out. Each test starts from preferences reset by
 * ProfileTest.resetPrefs. The default locale is put back afterwards because choosing a language
 * changes it for the whole JVM. openSettings, click and chooseLanguage are static, package-visible
 * helpers.
 */
package com.cyrovo.contacts;

import static com.cyrovo.contacts.ProfileTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured when the test instance is built, which happens before any language choice in that
     * test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        ProfileTest.resetPrefs();
    }

    @After
    public void tearDown() {
        // Without this, Locale.setDefault from a language choice would leave later tests in this
        // JVM running in French or German.
        Locale.setDefault(locale);
    }

    /** The main screen's menu -> the settings screen. */
    static SettingsActivity openSettings(Activity main) {
        // Clicking the settings item can queue other activity starts ahead of the settings screen,
        // so the loop drains intents until it finds SettingsActivity. If none is queued,
        // getNextStartedActivity returns null and the loop fails with a NullPointerException
        // instead of spinning.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (!SettingsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();  // the call-log tab's permission request
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the preference's row in the settings list. */
    static void click(SettingsActivity settings, String key) {
        // The list can hold rows that are not Preference objects, so the instanceof check skips
        // them. Every row whose key matches is clicked, and an unknown key clicks nothing.
        ListAdapter rows = settings.getListView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        // Lets the dialog or screen change that the click posted take effect before the caller
        // inspects it.
        idle();
    }

    @Test
    public void skippedUserChangesLanguageAndContactIdentity() {
        Call_SharedPreference.getInstance(RuntimeEnvironment.getApplication()).putString("Login_Type", ConstantData.login_type_SKIP);
        SettingsActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With login type SKIP, the account preference is absent from the screen.
        assertNull(settings.findPreference("account"));

        click(settings, "language");
        // Index 4 of the language list is asserted below to be French, with code "fr".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The default of 3 passed to getInt differs from 4, so a missing key would fail rather
        // than pass by accident.
        assertEquals(4, prefs.getInt("Language_index", 3));
        assertEquals("fr", prefs.getString("Language_code", null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals(settings.getString(R.string.lang_French), settings.findPreference("language").getSummary());
        // Choosing a language restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK, so existing
        // screens are rebuilt in the new locale.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        click(settings, "contactIdentity");
        // One click turns contactIdentity to false, so before the click it was true or unset (read
        // with a default of true).
        assertFalse(prefs.getBoolean("contactIdentity", true));
    }

    /** Settings -> language list -> the entry at index; returns the restarted main screen. */
    static MainActivity chooseLanguage(Activity main, int index) {
        SettingsActivity settings = openSettings(main);
        click(settings, "language");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        idle();
        // The settings screen's next started activity is the MainActivity restart, and building it
        // gives the re-created main screen in the chosen language.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void chosenLanguageTranslatesMainScreenAndSettings() {
        ProfileTest.signIn("lang@example.com", "Lang");
        // Index 5 gives German ("Verlauf"), and index 3 below gives English ("History"), the same
        // index getInt defaults to when no language was chosen.
        MainActivity main = chooseLanguage(Robolectric.buildActivity(MainActivity.class).setup().get(), 5);
        assertEquals("Verlauf", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText());
        assertEquals("Sprache auswählen", openSettings(main).findPreference("language").getTitle());

        main = chooseLanguage(main, 3);
        assertEquals("History", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText());
        assertEquals("Select language", openSettings(main).findPreference("language").getTitle());
    }

    @Test
    public void deleteAccountRemovesEverythingAndSignsOut() throws Exception {
        // signIn returns the uid that keys every record seeded below, in Firestore "Users" and
        // "CallLogData" and in the Realtime Database under "users".
        String uid = ProfileTest.signIn("del@example.com", "Del");
        FirebaseFirestore.getInstance().collection("Users").document(uid).set(Collections.singletonMap("Name", "Del"));
        FirebaseFirestore.getInstance().collection("CallLogData").document(uid).set(Collections.singletonMap("a", "b"));
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).setValue(Collections.singletonMap("a", "b"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The backup file is written into the folder ConstantData creates, and insert_file_records
        // registers it in the local database. Deletion must therefore remove both the file and its
        // record, checked with get_backup_data below.
        File backup = new File(ConstantData.direct_sd_create_folder(main), "ContactsBackup_1700000000000.vcf");
        Files.write(backup.toPath(), "BEGIN:VCARD\nEND:VCARD\n".getBytes());
        ConstantData.insert_file_records(main, ConstantData.listFiles(main));

        SettingsActivity settings = openSettings(main);
        // The delete_account row opens a confirmation dialog, and its positive button starts the
        // deletion.
        click(settings, "delete_account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(FirebaseFirestore.getInstance().collection("Users").document(uid).get().getResult().exists());
        assertFalse(FirebaseFirestore.getInstance().collection("CallLogData").document(uid).get().getResult().exists());
        assertFalse(backup.exists());
        assertTrue(CHM_DBAdapter.get_backup_data(2, main).isEmpty());
        // A one-element array lets the anonymous listener write the result. Starting at true means
        // a listener that never fires also fails the check.
        boolean[] inDb = {true};
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { inDb[0] = snapshot.exists(); }
            public void onCancelled(DatabaseError error) { }
        });
        // Delivers the single value event to the listener before inDb is read.
        idle();
        assertFalse(inDb[0]);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Call_SharedPreference prefs = Call_SharedPreference.getInstance(main);
        // After deletion the app falls back to SKIP mode, with Is_Login false, User_Id removed,
        // and MainActivity started again.
        assertEquals(ConstantData.login_type_SKIP, prefs.getString("Login_Type"));
        assertFalse(prefs.getBoolean("Is_Login"));
        assertNull(prefs.getString("User_Id"));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
