/*
 * Robolectric tests of the contacts backup tab and the backup list tab, run against a device set
 * up by BackupTestDevice that holds contacts, the cursors and vCard descriptors it handed out, and
 * a storage folder. A backup first needs a contact count: countContacts opens the backup page,
 * runs the ContactService the fragment started by hand and waits for the total. The tests then
 * check the written .vcf with upload and records for a signed-in user, the local-only path for a
 * skipped user, a write failure, listing, import, delete and delete-all, the storage permission
 * request, the deleted-flag upsert and cloud listing with download and delete.
 */
package com.cyrovo.contacts;

import static com.cyrovo.contacts.BackupTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovo.contacts.data.Backup;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.Contact_Backup_Url;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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

/** Contacts backup and the backup list, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * ZOE is a complete card; BOB has no END so a test can append PHOTO before it.
     */
    static final String ZOE = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Adams;Zoe;;;\r\nFN:Zoe Adams\r\nTEL;CELL:555001\r\nEND:VCARD\r\n";
    static final String BOB = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Brown;Bob;;;\r\nFN:Bob Brown\r\nTEL;CELL:555002\r\n";
    /**
     * A base64 PHOTO property with a folded continuation line and a trailing blank line; the
     * expected file contents show it dropped unless PhotoEnable is set.
     */
    static final String PHOTO = "PHOTO;ENCODING=BASE64;JPEG:/9j/4AAQSkZJRgABAQAAAQABAAD\r\n 2wBDAAgGBgcGBQgHBwcJ\r\n\r\n";
    /**
     * OLD and NEW carry millisecond stamps 100000 ms apart in their names, and the list shows its
     * time from that stamp.
     */
    static final String END = "END:VCARD\r\n", OLD = "ContactsBackup_1700000000000.vcf", NEW = "ContactsBackup_1700000100000.vcf";
    BackupTestDevice device;
    File folder;

    @Before
    public void setUp() throws Exception {
        device = install();
        // The first contact has a null photo URI and the plain ZOE card; the second has a photo
        // URI and a card that carries PHOTO.
        device.contacts.add(new String[]{"1", "lk1", "Zoe Adams", "555001", null, ZOE});
        device.contacts.add(new String[]{"2", "lk2", "Bob Brown", "555002", "content://com.android.contacts/contacts/2/photo", BOB + PHOTO + END});
        // Backups are written to and listed from ContactsBackup under external storage.
        folder = new File(Environment.getExternalStorageDirectory(), "ContactsBackup");
    }

    /** The host runs the ContactService the fragment started; the count comes back through its listener. */
    private void countContacts(MainActivity main) throws Exception {
        showPage(main, 1);
        Intent service;
        // Started services are taken in order until ContactService turns up, skipping others the
        // activity started, such as CallNoteService.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(ContactService.class.getName()));
        assertNotNull(service);
        // Cleared so that only the cursors of this count run are checked for closing below.
        device.cursors.clear();
        // startCommand with flags 0 and start id 1, as the system would deliver it.
        Robolectric.buildService(ContactService.class, service).create().startCommand(0, 1);
        TextView total = main.findViewById(R.id.txt_totalContacts);
        // Two contacts on the device give the text "Total : 2 Contacts".
        waitFor(() -> total.getText().toString().equals("Total : 2 Contacts"));
        // Every cursor the count opened must be closed by the time the total shows.
        for (Cursor read : device.cursors) assertTrue(read.isClosed());
        // The backup button only becomes visible once a count is known.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_backup).getVisibility());
    }

    private File backupFile() {
        // Exactly one ContactsBackup_<digits>.vcf is expected; other files in the folder are
        // ignored.
        File[] files = folder.listFiles((dir, name) -> name.matches("ContactsBackup_\\d+\\.vcf"));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void signedInBackupCutsPhotosUploadsAndRecordsIt() throws Exception {
        String uid = signIn(true);
        MainActivity main = startMain();
        countContacts(main);

        main.findViewById(R.id.ll_backup).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The success dialog is the signal that the whole backup, upload included, has finished.
        assertEquals(main.getString(R.string.contacts_backup_successfully), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        File vcf = backupFile();
        String name = vcf.getName();
        // The file is ZOE, a newline, then BOB with END but without PHOTO, so photos were cut for
        // this user.
        assertEquals(ZOE + "\n" + BOB + END, read(vcf));
        // The upload lands under the storage bucket folder, then the user id, then the same file
        // name.
        File uploaded = new File(device.storage, "your-project-id.appspot.com/" + uid + "/" + name);
        assertEquals(read(vcf), read(uploaded));
        // Every vCard descriptor the device handed out must be closed after the backup.
        for (ParcelFileDescriptor card : device.cards) assertFalse(card.getFileDescriptor().valid());
        Backup record = CHM_DBAdapter.get_backup_data(1, main).get(0);
        assertEquals(name, record.getStr_File_Name());
        // The local record keeps the file name and the uploaded file's URI as its download URL.
        assertEquals(Uri.fromFile(uploaded).toString(), record.getDownload_url());
        Map<String, Object> doc = FirebaseFirestore.getInstance().collection("contact_collection").document(uid).get().getResult().getData();
        assertEquals(uid, doc.get("userId"));
        // The stamp is cut from the file name: ContactsBackup_1700000000000.vcf minus the prefix
        // and the 4-character ".vcf" gives 1700000000000, which is the Firestore field key.
        String stamp = name.substring("ContactsBackup_".length(), name.length() - 4);
        assertEquals(name, new Gson().fromJson((String) doc.get(stamp), Contact_Backup_Url.class).getContact_file_Name());
    }

    @Test
    public void skippedUserKeepsPhotosWithPhotoenableSendsAndHearsOfNoContacts() throws Exception {
        signIn(false);
        // With PhotoEnable set the PHOTO lines stay in the written card.
        new Call_SharedPreference(RuntimeEnvironment.getApplication()).putBoolean(ConstantData.PhotoEnable, true);
        MainActivity main = startMain();
        countContacts(main);

        main.findViewById(R.id.ll_backup).performClick();
        View send = main.findViewById(R.id.ll_Send);
        // For a skipped user the send button appears instead of the success dialog.
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        File vcf = backupFile();
        assertEquals(ZOE + "\n" + BOB + PHOTO + END, read(vcf));
        // The record carries sync id "0", and nothing reaches the storage bucket folder.
        assertEquals("0", CHM_DBAdapter.get_backup_data(0, main).get(0).getSync_Id());
        assertFalse(device.storage.toPath().resolve("your-project-id.appspot.com").toFile().exists());

        send.performClick();
        // The started activity wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File sent = new File(folder, "ContactsBackup.vcf");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromFile(sent), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mail attaches a copy named ContactsBackup.vcf with the same contents as the stamped
        // backup.
        assertEquals(read(vcf), read(sent));

        device.contacts.clear();
        main.findViewById(R.id.ll_backup).performClick();
        // With the contacts gone, another backup tap only shows the no-contacts toast.
        waitFor(() -> main.getString(R.string.str_No_Contacts).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A plain file where the app folder should be. */
    @Test
    public void backupThatCannotWriteItsFileStopsAndSaysSo() throws Exception {
        signIn(false);
        // With a one-byte file at the folder's path, getAllFilesInDir returns an empty list rather
        // than failing.
        Files.write(folder.toPath(), new byte[]{1});
        assertTrue(ContactService.getAllFilesInDir(folder).isEmpty());
        MainActivity main = startMain();
        countContacts(main);

        main.findViewById(R.id.ll_backup).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failed write the backup button is usable again and the progress view is
        // hidden.
        assertTrue(main.findViewById(R.id.ll_backup).isEnabled());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_progress).getVisibility());
    }

    private View row(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only attached rows are searched, so a wanted row has to be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txt_backup_name_list)).getText().toString())) return row;
        }
        fail("no row " + name);
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void skippedUserListsLocalBackupsImportsDeletesAndDeletesAll() throws Exception {
        signIn(false);
        folder.mkdirs();
        Files.write(new File(folder, OLD).toPath(), ZOE.getBytes());
        Files.write(new File(folder, NEW).toPath(), (ZOE + "\n" + BOB + END).getBytes());
        MainActivity main = startMain();
        showPage(main, 2);

        View older = row(main, OLD);
        // The size column is the byte count followed by "B".
        assertEquals(ZOE.length() + "B", text(older, R.id.txt_backup_size));
        // The time column comes from the stamp in the file name, not from the file's own
        // modification time.
        assertEquals(ConstantData.get_date_with_formats(1700000000000L, "MMM dd, yyyy hh:mm:ss"), text(older, R.id.txt_backup_time_list));
        // The vcf type is registered so the import intent can be given a MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("vcf", "text/x-vcard");
        older.performClick();
        // Item 1 of the row's dialog imports the file through an ACTION_VIEW intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        // The file is shared through the app's FileProvider under its external_files path, not as
        // a file URI.
        assertEquals("content://com.cyrovo.contacts.calllog.provider/external_files/ContactsBackup/" + OLD, view.getData().toString());

        row(main, OLD).performClick();
        // Item 2 deletes the file, leaving one row in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertFalse(new File(folder, OLD).exists());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(R.id.action_delete_all_files);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, folder.listFiles((dir, name) -> name.endsWith(".vcf")).length);
        // With no .vcf left the empty-state text is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_No_records_available).getVisibility());
    }

    @Test
    public void storageGrantedWhenAskedListsLocalBackups() throws Exception {
        signIn(false);
        folder.mkdirs();
        Files.write(new File(folder, OLD).toPath(), ZOE.getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        showPage(main, 2);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Opening the list page without the permission asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result is passed to the activity by hand, as the system would after the
        // dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // After the grant the local backup is listed with its size.
        assertEquals(ZOE.length() + "B", text(row(main, OLD), R.id.txt_backup_size));
    }

    /** An upsert of the backup files keeps an existing row's deleted flag. */
    @Test
    public void fileRecordsKeepTheirDeletedFlag() throws Exception {
        signIn(false);
        MainActivity main = startMain();
        Backup old = new Backup(), fresh = new Backup();
        old.setTime_stamp(1700000000000L);
        old.setStr_File_Name(OLD);
        old.setSync_Id("0");
        old.setIsDeleted(1);
        // OLD is first stored with the deleted flag set to 1.
        ConstantData.insert_file_records_backup_data(main, old);
        // The flag is put back to 0 on the same object before the upsert, so a kept 1 can only
        // come from the stored row.
        old.setIsDeleted(0);
        fresh.setTime_stamp(1700000100000L);
        fresh.setStr_File_Name(NEW);
        fresh.setSync_Id("0");
        ConstantData.insert_file_records(main, new ArrayList<>(Arrays.asList(fresh, old)));
        // Only NEW comes back, so OLD's stored row still counts as deleted.
        ArrayList<Backup> kept = CHM_DBAdapter.get_backup_data(2, main);
        assertEquals(1, kept.size());
        assertEquals(NEW, kept.get(0).getStr_File_Name());
    }

    @Test
    public void signedInUserListsCloudBackupsDownloadsAndDeletes() throws Exception {
        String uid = signIn(true);
        // The user's cloud folder inside the device's storage directory.
        File cloud = new File(device.storage, "your-project-id.appspot.com/" + uid);
        cloud.mkdirs();
        folder.mkdirs();
        Map<String, Object> doc = new HashMap<>();
        doc.put("userId", uid);
        for (long stamp : new long[]{1700000000000L, 1700000100000L}) {
            Contact_Backup_Url entry = new Contact_Backup_Url();
            entry.setContact_file_Name("ContactsBackup_" + stamp + ".vcf");
            entry.setTime_Stamp(stamp);
            // Each Firestore field is keyed by the stamp's text and holds a Contact_Backup_Url as
            // JSON.
            doc.put("" + stamp, new Gson().toJson(entry));
            // Each file's contents end with its stamp, so copies of the two files can be told
            // apart.
            Files.write(new File(cloud, entry.getContact_file_Name()).toPath(), (ZOE + stamp).getBytes());
        }
        // OLD exists both locally and in the cloud; NEW exists only in the cloud.
        Files.write(new File(folder, OLD).toPath(), (ZOE + 1700000000000L).getBytes());
        FirebaseFirestore.getInstance().collection("contact_collection").document(uid).set(doc);
        MainActivity main = startMain();
        showPage(main, 2);

        View remote = row(main, NEW);
        // Tapping a cloud-only row downloads it into the local folder and shows "Done!".
        remote.performClick();
        waitFor(() -> "Done!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ZOE + 1700000100000L, read(new File(folder, NEW)));

        row(main, OLD).performClick();
        // Deleting OLD removes the local file, the cloud file and its Firestore field together.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertFalse(new File(folder, OLD).exists());
        assertFalse(new File(cloud, OLD).exists());
        Map<String, Object> left = FirebaseFirestore.getInstance().collection("contact_collection").document(uid).get().getResult().getData();
        assertFalse(left.containsKey("1700000000000"));
        assertTrue(left.containsKey("1700000100000"));
        // One row, NEW, is left in the list.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
