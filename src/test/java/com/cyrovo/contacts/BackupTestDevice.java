/*
 * Simulates the device data the app reads in Robolectric tests. One instance is registered as both
 * the contacts and the call-log content provider. It answers queries from the in-memory contacts
 * and calls lists and serves each contact's vCard as a file. The static helpers prepare a test:
 * install registers the provider, grants permissions and empties external storage; signIn resets
 * cached login state and can create a new account; startMain, showPage, idle and waitFor drive the
 * activity and the main looper. The cursors and vCard descriptors handed out are kept, so a test
 * can check afterwards that the app closed them.
 */
package com.cyrovo.contacts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;

import androidx.viewpager.widget.ViewPager;

import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The device's contacts (with their vCards) and call log, as the contacts and call-log providers give them. */
public class BackupTestDevice extends ContentProvider {
    /** id, lookup key, name, number, photo uri, vCard. */
    final List<String[]> contacts = new ArrayList<>();
    /** number, date, cached name, duration, type. */
    final List<Object[]> calls = new ArrayList<>();
    /** What the contacts provider handed out, for checking that the app closed it. */
    final List<Cursor> cursors = new CopyOnWriteArrayList<>();
    /**
     * Each vCard descriptor that openAssetFile opened, kept like cursors. A copy-on-write list can
     * be iterated by a test while the app is still adding to it.
     */
    final List<ParcelFileDescriptor> cards = new CopyOnWriteArrayList<>();
    /**
     * Temporary directory made by install, a new one each time, so no earlier test's files are
     * found there.
     */
    File storage;

    /** Registers the providers, grants the permissions and points the Storage stand-in at a fresh folder. */
    static BackupTestDevice install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackupTestDevice device = new BackupTestDevice();
        device.storage = Files.createTempDirectory("storage").toFile();
        // The same instance serves both authorities, so query tells them apart by the uri's
        // authority alone.
        for (String authority : new String[]{ContactsContract.AUTHORITY, CallLog.AUTHORITY}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            // Gives the provider its context and info before the resolver can route calls to it.
            device.attachInfo(app, info);
            ShadowContentResolver.registerProviderInternal(authority, device);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseStorage.setStandInFolder(device.storage);
        clear(Environment.getExternalStorageDirectory());
        return device;
    }

    /** A user signed in by e-mail (returns the uid) or, with signIn false, one who skipped sign-in. */
    static String signIn(boolean signIn) throws Exception {
        Call_SharedPreference prefs = new Call_SharedPreference(RuntimeEnvironment.getApplication());
        // Nulls the static instance field of Call_SharedPreference, so a later getInstance does
        // not hand back an object from an earlier test.
        java.lang.reflect.Field instance = Call_SharedPreference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConstantData.folder_ref = null;
        FirebaseAuth.getInstance().signOut();
        if (!signIn) return null;
        // A random address makes each sign-in create a new account with a new uid, never one left
        // by an earlier test.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@mail.example", "secret1")
                .getResult().getUser().getUid();
        // Records a normal e-mail login with this uid in the app's preferences.
        prefs.putString("Login_Type", ConstantData.login_type_normal);
        prefs.putString("User_Id", uid);
        return uid;
    }

    static MainActivity startMain() {
        // setup runs create, start and resume; the idle afterwards runs main-looper work those
        // steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Moves tab by tab, as a swipe does, to the given page. */
    static void showPage(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        while (pager.getCurrentItem() != page) {
            // Moves one page at a time without smooth scrolling, idling after each step, so every
            // page in between is selected and created in turn.
            pager.setCurrentItem(pager.getCurrentItem() + (page > pager.getCurrentItem() ? 1 : -1), false);
            idle();
        }
    }

    /** External storage outlives a test here; each test starts with it empty. */
    private static void clear(File dir) {
        // Children are deleted first, so each directory is already empty when its own delete runs.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) clear(f);
            f.delete();
        }
    }

    static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the work of background threads has come back. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            // Checked after idling, so results that background threads posted to the main looper
            // count.
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            // Column order matches the order of each calls entry, so rows are added as they stand.
            MatrixCursor cursor = new MatrixCursor(new String[]{"number", "date", "name", "duration", "type"});
            for (Object[] call : calls) cursor.addRow(call);
            return cursor;
        }
        // The contacts list uri yields every contact; the phone uri yields numbers; any other
        // contacts uri gives an empty cursor with the phone columns.
        boolean all = "/contacts".equals(uri.getPath()), phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        MatrixCursor cursor = new MatrixCursor(all ? new String[]{"_id", "lookup", "display_name", "photo_uri"} : new String[]{"contact_id", "data1"});
        // Phone rows come only for the contact whose id equals args[0]; the selection text is not
        // read.
        for (String[] c : contacts) {
            if (all) cursor.addRow(new Object[]{c[0], c[1], c[2], c[4]});
            else if (phones && c[0].equals(args[0])) cursor.addRow(new Object[]{c[0], c[3]});
        }
        // Only contacts cursors are recorded; call-log cursors are not tracked.
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        for (String[] c : contacts) {
            // The vCard uri is matched by the contact's lookup key, c[1], appended to
            // CONTENT_VCARD_URI.
            if (uri.equals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, c[1]))) {
                try {
                    File card = File.createTempFile("card", ".vcf");
                    Files.write(card.toPath(), c[5].getBytes(StandardCharsets.UTF_8));
                    ParcelFileDescriptor opened = ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY);
                    cards.add(opened);
                    // Offset 0 and the file's full length expose the whole vCard.
                    return new AssetFileDescriptor(opened, 0, card.length());
                } catch (java.io.IOException e) {
                    // The method may only throw FileNotFoundException, so write and open failures
                    // are wrapped in one.
                    throw new FileNotFoundException(e.toString());
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    /**
     * Reports creation as successful; the remaining overrides make the provider read-only: inserts
     * return null and deletes and updates change nothing.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
