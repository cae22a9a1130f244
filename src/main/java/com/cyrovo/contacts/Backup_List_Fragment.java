/*
 * Shows a list of contact backups in one of two modes, chosen by whether a user id is stored in
 * shared preferences: a Firestore-backed cloud list or a local list. Local entries come from the
 * database or a folder scan in prepareBackUpData, and cloud entries come from a Firestore query in
 * getFileNamesFromFirestoreDb. Both feed putDataInRecycle, which rebuilds the adapter. onResume
 * and the query callback switch between the list and the empty-state text. The delete-all menu
 * action removes local files and cloud objects and flags database rows as deleted, while account
 * and storage permission requests resume their work in onRequestPermissionsResult.
 */
package com.cyrovo.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovo.contacts.data.Backup;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.Contact_Backup_Url;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.cyrovo.contacts.utils.AppAdmob;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Acts as the adapter's UpdateListener, so removing a row in BackUpListAdapter calls back into
 * onUpdateData here with that row's position.
 */
public class Backup_List_Fragment extends Fragment implements View.OnClickListener, BackUpListAdapter.UpdateListener {

    /**
     * Replaced with a new instance on each putDataInRecycle call rather than updated in place.
     */
    private BackUpListAdapter mAdapter;
    public RecyclerView recyclerView;

    private TextView txt_No_records_available;

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * resume the account lookup (6) or local backup loading (133).
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_Account = 6;
    private static String selectedDateFormat;
    /**
     * Backups shown when no user id is stored; filled by prepareBackUpData from the database or a
     * folder scan.
     */
    private ArrayList<Backup> backupList=new ArrayList<>();
    /**
     * Backups shown when a user id is stored; replaced by a fresh list each time the Firestore
     * query succeeds, and cleared by delete_file.
     */
    private ArrayList<Contact_Backup_Url>list=new ArrayList<>();
    private final int REQUEST_CODE_ASK_PERMISSIONS_Storage = 133;
    private MainActivity mainActivity;
    int size;
    /**
     * Read from the Ad_Remove_Count preference with false as the default, so banners load unless
     * that flag is stored as true.
     */
    private boolean Ad_Remove_Flag=false;

    public Backup_List_Fragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference wrapper is stored in shared ConstantData so other classes read the same
        // values; the user id read here decides which of the two lists the later steps use.
        ConstantData.sharedPreference = new Call_SharedPreference(getActivity());
        selectedDateFormat = ConstantData.sharedPreference.getString("dateposition");
        ConstantData.mUserId=ConstantData.sharedPreference.getString("User_Id");
        Ad_Remove_Flag=ConstantData.sharedPreference.getBoolean("Ad_Remove_Count",false);
        // Starts the asynchronous Firestore fetch early; its callback updates recyclerView and the
        // empty-state text, which are assigned in onCreateView.
        getFileNamesFromFirestoreDb();
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to MainActivity, so attaching to any other activity throws
        // ClassCastException.
        mainActivity = ((MainActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_backup_list, container, false);
        txt_No_records_available = v.findViewById(R.id.txt_No_records_available);
        recyclerView = v.findViewById(R.id.recycler_view);
        // Any exception from the account lookup is caught and ignored, so the view is still
        // returned and the ad set up.
        try {
            if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) ==
                    PackageManager.PERMISSION_GRANTED) {

                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(getActivity()).getAccounts();
                // Each matching account overwrites possibleEmail, so when several account names
                // look like email addresses the last one in the array is kept; with none, the
                // previous value stays.
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        ConstantData.possibleEmail = account.name;
                    }
                }
            } else {
                // Without the permission the lookup is deferred to onRequestPermissionsResult
                // under code 6.
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        REQUEST_CODE_ASK_PERMISSIONS_Account);
            }
        }catch (Exception e){
        }
        setAd(v);
        return v;
    }

    private void setAd(View v) {
        if (!Ad_Remove_Flag) {
            LinearLayout adContainer = v.findViewById(R.id.ad_view_container);
            AppAdmob.Companion.loadBannerAds(getActivity(), adContainer);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Removes one backup from the cloud and flags its database row as deleted; does nothing when
     * ConstantData.folder_ref is null.
     */
    public void delete_file(long time_stamp,String fileName,Activity activity){
        try {
            if(ConstantData.folder_ref!=null){
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // Deletes the whole Firestore document named by the user id, not a single entry;
                // on success the cloud list is emptied, so onResume then falls into its
                // empty-state branch.
                db.collection("contact_collection").document(ConstantData.mUserId)
                        .delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d("", "DocumentSnapshot successfully deleted!");
                                list.clear();
                                onResume();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("", "Error deleting document", e);
                            }
                        });
                // The storage delete runs alongside the document delete and neither waits for the
                // other, so their callbacks can arrive in either order.
                StorageReference fileRef = ConstantData.folder_ref.child(fileName);
                fileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // File deleted successfully
                        try {
                            // Only after the stored file is gone is the row flagged: is_Deleted
                            // becomes 1 for the row whose Create_TimeStamp matches time_stamp as a
                            // string, e.g. 12345 is matched as "12345".
                            ConstantData.sharedPreference.putBoolean("Is_updated",true);
                            ContentValues cv = new ContentValues();
                            cv.put("is_Deleted", 1);
                            ConstantData.dbAdapter.updateTableData("Backup", cv, "Create_TimeStamp= ?", new String[]{String.valueOf(time_stamp)});
                            Log.e("Delete Storage: ", "Success");
                        }catch (Exception e){
                            Log.e("Delete Storage: ", "Error "+e.getMessage());
                        }


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.e("Delete Storage: ", "Fail");
                    }
                });
            }
        }catch (Exception e){
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible the cloud list is refetched and, with storage
        // permission, local backups are reloaded; otherwise code 133 is requested and the load
        // happens in onRequestPermissionsResult.
        if (isVisibleToUser) {
            getFileNamesFromFirestoreDb();

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ConstantData.direct_sd=ConstantData.direct_sd_create_folder(getActivity());
                prepareBackUpData();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS_Storage);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user id is re-read on every resume, so a sign-in or sign-out made elsewhere switches
        // which list is shown.
        ConstantData.mUserId=ConstantData.sharedPreference.getString("User_Id");
        if (ConstantData.mUserId == null) {
            if (backupList.size() > 0) {
                txt_No_records_available.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                putDataInRecycle();
            } else {
                recyclerView.setVisibility(View.GONE);
                txt_No_records_available.setVisibility(View.VISIBLE);
            }
        }else {

            // In signed-in mode only the Firestore list decides visibility, even if backupList
            // also holds entries.
            if (list!=null&&list.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txt_No_records_available.setVisibility(View.GONE);
                putDataInRecycle();
            } else {
                recyclerView.setVisibility(View.GONE);
                txt_No_records_available.setVisibility(View.VISIBLE);
            }
        }
        setHasOptionsMenu(true);
    }

    /**
     * Applies the fall-down layout animation and refreshes the adapter; if no adapter is set,
     * getAdapter returns null and the resulting exception is only logged.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        try {
            final Context context = recyclerView.getContext();
            final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scheduleLayoutAnimation();
        } catch (Exception e) {
            Log.e("runLayoutAnimation", "" + e.toString());

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The passed inflater is replaced by the host activity's; menu_delete supplies the
        // delete-all action handled in onOptionsItemSelected.
        inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_delete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            // Delete-all asks for confirmation first; only the positive button removes anything.
            if (item.getItemId() == R.id.action_delete_all_files) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.str_reset_dialog));
                builder.setCancelable(true);
                builder.setPositiveButton(getResources().getString(R.string.confirm_delete_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                 dialog.cancel();
                                    try {
                                        ConstantData.direct_sd = ConstantData.direct_sd_create_folder(getActivity());
                                        int n=0;
                                        // The count is taken once before the loop from the list
                                        // for the current mode; delete_file callbacks that clear
                                        // the cloud list run on the main thread only after this
                                        // handler returns, so they cannot shrink it mid-loop.
                                        if (ConstantData.mUserId == null) {
                                            n = backupList.size();
                                        } else {
                                            n = list.size();
                                        }
                                            for (int i = 0; i < n; i++) {
                                                // Each entry has its own try, so a failure on one
                                                // file is logged and the loop goes on to the next.
                                                try {
                                                    String fileName;
                                                    long time_stamp;
                                                    if (ConstantData.mUserId == null) {
                                                        fileName = backupList.get(i).getStr_File_Name();
                                                        time_stamp = backupList.get(i).getTime_stamp();
                                                    } else {
                                                        fileName = list.get(i).getContact_file_Name();
                                                        time_stamp = list.get(i).getTime_Stamp();
                                                    }
                                                    // The local copy is looked up by file name in the
                                                    // backup folder and removed if present, in both
                                                    // modes.
                                                    File file = new File(ConstantData.direct_sd, fileName);
                                                    if (file.exists())
                                                        file.delete();
                                                    // When signed in, each entry also triggers
                                                    // delete_file, which removes its storage object and
                                                    // deletes the same Firestore document again on every
                                                    // call.
                                                    if (ConstantData.mUserId != null)
                                                        delete_file(time_stamp, fileName, getActivity());

                                                    // The row is flagged here in either mode; in
                                                    // signed-in mode delete_file flags it again once its
                                                    // storage delete succeeds.
                                                    ContentValues cv = new ContentValues();
                                                    cv.put("is_Deleted", 1);
                                                    ConstantData.dbAdapter.updateTableData("Backup", cv, "Create_TimeStamp= ?", new String[]{String.valueOf(time_stamp)});

                                                } catch (Exception e) {
                                                    Log.e("file.delete", "" + e.toString());
                                                }
                                            }
                                        // Once the loop finishes, the local list and the stored
                                        // backup JSON are emptied, the JSON is pushed via
                                        // store_database_to_firebase and Is_updated is set.
                                        backupList.clear();
                                        ConstantData.backuplist_json = "";
                                        ConstantData.store_database_to_firebase(getActivity(), ConstantData.backuplist_json);
                                        ConstantData.sharedPreference.putBoolean("Is_updated", true);
                                    }catch (Exception e){
                                        Log.e("store_database_to_firebase",""+e.toString());
                                    }




                                // Called whether or not the deletion succeeded, so the views
                                // reflect whatever state the lists ended in.
                                onResume();

                            }
                        });

                builder.setNegativeButton(getResources().getString(R.string.confirm_delete_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        // Returns false in every case, including after showing the dialog, so the selection is
        // reported as not consumed.
        return false;
    }

    /**
     * Loads local backups, then sets the views and the options menu; when signed in, the database
     * is read first, and only when it returns nothing is the folder scanned and the found files
     * inserted as records, so later calls read them from the database.
     */
    private void prepareBackUpData() {

        if(ConstantData.mUserId!=null){
            backupList=CHM_DBAdapter.get_backup_data(2,getActivity());
            if(backupList.size()<=0) {
                backupList = ConstantData.listFiles(getActivity());
                if(ConstantData.mUserId!=null) {
                    try {
                        ConstantData.insert_file_records(getActivity(), backupList);
                    } catch (Exception e) {
                        Log.e("insert_file_records", "" + e.toString());
                    }
                }
            }
        }else {
           backupList = ConstantData.listFiles(getActivity());
        }


        try {
            // Sorts newest first by comparing timestamps rather than subtracting them, which
            // avoids overflow when a long difference would be narrowed to int; for example 100,
            // 300, 200 becomes 300, 200, 100.
            Collections.sort(backupList, new Comparator<Backup>() {
                @Override
                public int compare(Backup o1, Backup o2) {
                    if (o2.getTime_stamp() < o1.getTime_stamp()) {
                        return -1;
                    }
                    if (o2.getTime_stamp() > o1.getTime_stamp()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }catch (Exception e){
            Log.e("Collections",""+e.toString());
        }

        // Here the options menu is enabled only when the list for the current mode has entries;
        // onResume enables it again without any check.
        if (ConstantData.mUserId==null) {
            if (backupList.size() > 0) {
                putDataInRecycle();
                recyclerView.setVisibility(View.VISIBLE);
                txt_No_records_available.setVisibility(View.GONE);
                setHasOptionsMenu(true);
            } else {
                txt_No_records_available.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                setHasOptionsMenu(false);
            }
        }else {
            if (list!=null&&list.size() > 0) {
                putDataInRecycle();
                recyclerView.setVisibility(View.VISIBLE);
                txt_No_records_available.setVisibility(View.GONE);
                setHasOptionsMenu(true);
            } else {
                txt_No_records_available.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                setHasOptionsMenu(false);
            }
        }
    }



    /**
     * Both lists go to the adapter, which receives this fragment as its UpdateListener; a new
     * adapter and layout manager are set on every call.
     */
    private void putDataInRecycle() {
            mAdapter = new BackUpListAdapter(getActivity(), backupList,list,this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS_Storage: {
                // A denied or cancelled request, which gives an empty grantResults, leaves the
                // lists and views as they were.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // After a storage grant, the folder is created and the local data prepared, as
                    // setUserVisibleHint does when the permission is already held.
                    ConstantData.direct_sd=ConstantData.direct_sd_create_folder(getActivity());
                    prepareBackUpData();
                    onResume();
                }
            }
            break;
            // Exceptions in the account branch are caught and ignored, as in onCreateView.
            case REQUEST_CODE_ASK_PERMISSIONS_Account:{
                try {
                    if (grantResults.length > 0 && grantResults[0]
                            == PackageManager.PERMISSION_GRANTED) {

                            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                            // The grant is re-checked through ActivityCompat before accounts are
                            // read, and the method returns early if that check fails.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }


                            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
                            // Same rule as in onCreateView: the last account whose name matches
                            // the email pattern is kept.
                            for (Account account : accounts) {
                                if (emailPattern.matcher(account.name).matches()) {
                                    ConstantData.possibleEmail = account.name;
                                }
                            }
                        }
                }catch (Exception e ){
                }

            }break;
        }
    }

    @Override
    public void onUpdateData(int position) {
        // The fetch is asynchronous, so its later success replaces list with fresh query results
        // regardless of the removal below.
        getFileNamesFromFirestoreDb();
        if (position >= 0 && position < list.size()){
            list.remove(position);
            onResume();
        }


    }
    /**
     * Fills the cloud list from every document in contact_collection whose userId field equals
     * ConstantData.mUserId.
     */
    private void getFileNamesFromFirestoreDb() {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("contact_collection")
                .whereEqualTo("userId", ConstantData.mUserId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.e("DOCS SIZE ", "" + task.getResult().size());
                                // A new list is built only on success; after a failed query the
                                // previous list object and its entries remain.
                                list = new ArrayList<>();
                                Contact_Backup_Url contact_Backup_Url;
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Map<String, Object> map = document.getData();
                                    Gson gson = new Gson();
                                    // Every field whose text form contains contact_file_Name is
                                    // parsed as one JSON-encoded Contact_Backup_Url, so one
                                    // document can yield several entries and other fields are
                                    // skipped.
                                    for (Map.Entry mapElement : map.entrySet()) {
                                        if (mapElement.getValue().toString().contains("contact_file_Name")) {
                                            contact_Backup_Url = gson.fromJson(mapElement.getValue().toString(), Contact_Backup_Url.class);
                                            list.add(contact_Backup_Url);
                                            Log.e("Contact_backup_URL:",""+contact_Backup_Url.getTime_Stamp());
                                            Log.e("Contact_file_Name:",""+contact_Backup_Url.getContact_file_Name());
                                        }
                                    }

                                }
                                Log.e("fileList documents", "" + list.size());
                            } else {
                                Log.d("Error", "Error getting documents: ", task.getException());
                            }

                            // This runs whether or not the query succeeded. As in onResume, the
                            // empty-state text shows when the list being listed is empty.
                            boolean empty = ConstantData.mUserId != null ? list.isEmpty() : backupList.isEmpty();
                            recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                            txt_No_records_available.setVisibility(empty ? View.VISIBLE : View.GONE);
                            // The adapter is rebuilt after the visibility switch even when the
                            // list is empty.
                            putDataInRecycle();

                    }
                });

    }

}
