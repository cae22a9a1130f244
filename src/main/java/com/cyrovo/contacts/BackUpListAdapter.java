/*
 * Backs a RecyclerView of contact backup files, keeping two sources: `list` is read while
 * ConstantData.mUserId is set, and `backupList` otherwise, with every method switching on that
 * same test. Binding a row looks the file up in the folder from
 * ConstantData.direct_sd_create_folder and shows size, time and an arrow only when it exists
 * there. Tapping a row either downloads the file from ConstantData.folder_ref in Firebase Storage
 * or opens a send/open/delete dialog. The tap stores the row in `pos` for that dialog to read
 * later. Delete marks the matching Backup table row by timestamp and, when signed in, also removes
 * the Firestore field and Storage object.
 */
package com.cyrovo.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrovo.contacts.data.Backup;
import com.cyrovo.contacts.data.Call_SharedPreference;
import com.cyrovo.contacts.data.ConstantData;
import com.cyrovo.contacts.data.Contact_Backup_Url;
import com.cyrovo.contacts.database.CHM_DBAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The adapter is also the click listener of every row view it inflates, so onClick receives row
 * views whose parent is the RecyclerView.
 */
public class BackUpListAdapter extends RecyclerView.Adapter<BackUpListAdapter.MyViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Source rows while ConstantData.mUserId is non-null; each row's file name is also the Storage
     * child path to download.
     */
    private ArrayList<Contact_Backup_Url> list;
    /**
     * Source rows while ConstantData.mUserId is null; each row carries an in-local flag and its
     * own download path.
     */
    private ArrayList<Backup> backupList;
    private Activity activity;
    private Dialog dialog;
    /**
     * Layout position of the last tapped row, written by onClick and read later by the options
     * dialog's click handler.
     */
    private int pos;
    private String str_date_formats;
    /**
     * Holds only the most recently bound holder, because each onBindViewHolder call overwrites it.
     */
    private MyViewHolder holder;
    private int lastPosition = -1;
    public interface UpdateListener
    {
        public void onUpdateData(int position);
    }

    private final int REQUEST_CODE_ASK_PERMISSIONS_Account = 4;
    private String TAG = "BackUpListAdapter";

    /**
     * Called after the dialog's delete action with the deleted position, in both signed-in and
     * local modes.
     */
    private UpdateListener updateListener;

    /**
     * Replaces the global ConstantData.sharedPreference on every construction. Opening the
     * database here lets the delete paths rely on ConstantData.dbAdapter; any failure while
     * opening it is swallowed.
     */
    public BackUpListAdapter(Activity activity, ArrayList<Backup> backupList, ArrayList<Contact_Backup_Url> list,UpdateListener updateListener) {
        this.activity=activity;
        this.updateListener=updateListener;
        this.list=list;
        this.backupList=backupList;
        ConstantData.sharedPreference=new Call_SharedPreference(activity);
        try{
            // An empty value or any exception falls back to the same default pattern, so
            // str_date_formats is never left empty.
            str_date_formats=ConstantData.sharedPreference.getString("dateposition");
            if(TextUtils.isEmpty(str_date_formats)){
                str_date_formats="MMM dd, yyyy hh:mm:ss";
            }

        }catch (Exception e){
            str_date_formats="MMM dd, yyyy hh:mm:ss";
        }
        try {

            if (ConstantData.dbAdapter == null) {
                ConstantData.dbAdapter=new CHM_DBAdapter(activity);
                ConstantData.dbAdapter.open();
            }
        }catch (Exception e){

        }

    }

    @Override
    public BackUpListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows are inflated without attaching, as RecyclerView requires, and get this adapter as
        // their click and long-click listener.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.backup_list_row, parent, false);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        this.holder=holder;
        String FileName="";
        long time_stamp=0;
        // The same mUserId test as getItemCount, so position indexes the list whose size was
        // reported.
        if(ConstantData.mUserId!=null){
            FileName=list.get(position).getContact_file_Name();
            time_stamp=list.get(position).getTime_Stamp();
        }else {
            FileName=backupList.get(position).getStr_File_Name();
            time_stamp=backupList.get(position).getTime_stamp();
        }

        try {
            // Holders are recycled, so the size, time and icon are cleared first; otherwise a
            // missing file would show a previous row's values.
            holder.txt_backup_size.setText("");
            holder.backup_Time.setText("");
            holder.img_download.setImageDrawable(null);
            // The folder is re-resolved on each bind and stored back into the shared
            // ConstantData.direct_sd. If this throws, the catch below skips everything after it,
            // including the name text.
            ConstantData.direct_sd=ConstantData.direct_sd_create_folder(activity);
            File file_Size=new File(ConstantData.direct_sd,FileName);
            // Size, time and the arrow icon appear only for files present in that folder; the name
            // is shown either way.
            if(file_Size.exists()){
                String str_size=size(file_Size.length());
                holder.txt_backup_size.setText(""+str_size);
                try{
                    // A formatting failure leaves the time blank while the size and icon still
                    // show.
                    holder.backup_Time.setText(ConstantData.get_date_with_formats(time_stamp,str_date_formats));
                } catch (Exception e) {

                }
                holder.img_download.setImageResource(R.drawable.arrow);
            }
            holder.backup_Name.setText(FileName);
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        // Must agree with onBindViewHolder and onClick, which pick their list by the same test.
        if(ConstantData.mUserId!=null){
            return  list.size();
        }else
            return backupList.size();
    }

    public void onClick(View view) {
        // Position comes from the RecyclerView holding the row. It is stored in the field `pos`
        // because the options dialog callbacks read it later.
        pos= ((RecyclerView) view.getParent()).getChildLayoutPosition(view);
        String fileName="";
        if(ConstantData.mUserId!=null){
            fileName=list.get(pos).getContact_file_Name();
            // Existence is checked at external storage root/app_folder_name/fileName; an existing
            // file opens the options dialog, otherwise the name is downloaded.
            String str=Environment.getExternalStorageDirectory()+ "/" +activity.getString(R.string.app_folder_name) +"/"+fileName;
            File file_exits=new File(str);
            if(file_exits.exists()){
                try{
                    if(pos<list.size()){
                        openDialog_for_options(pos,activity);
                    }

                }catch (Exception e){
                }

            }else {
                // The stored file name doubles as the child path under ConstantData.folder_ref.
                String downloadUrl=list.get(pos).getContact_file_Name();
                if(!TextUtils.isEmpty(downloadUrl)){
                    download_file(downloadUrl);
                }
            }

        }else {
            if(backupList.size()>0){
                // In local mode the stored flag, not a file check, decides between downloading and
                // showing the options dialog.
                boolean isLocal=backupList.get(pos).isInLocal();

                if(!isLocal){
                    String downloadUrl=backupList.get(pos).getDownload_url();
                    if(!TextUtils.isEmpty(downloadUrl)){
                        download_file(downloadUrl);
                    }

                }else {

                    try{
                        if(pos<backupList.size()){
                            openDialog_for_options(pos,activity);
                        }

                    }catch (Exception e){
                    }

                }

            }

        }

    }

    /**
     * Does nothing unless ConstantData.folder_ref is set and a connection is available. Any
     * exception thrown while setting up the calls is swallowed.
     */
    public void delete_file(final long time_stamp, final String filename, final Activity callerActivity) {
        try{
            if (ConstantData.folder_ref != null) {
                if(ConstantData.isConnectionAvailable(activity)){
                    FirebaseFirestore db = FirebaseFirestore.getInstance();
                    // The document field id is the text between the first "_" and the first "." of
                    // the name. For example, "backup_12345.vcf" gives "12345". With no "_" it
                    // starts at index 0; with no "." substring throws and the outer catch ends the
                    // call.
                    String doc_id=filename.substring(filename.indexOf("_") + 1,filename.indexOf("."));
                    DocumentReference userDocRef = db.collection("contact_collection").document(ConstantData.mUserId);
                    Map<String,Object> map=new HashMap<>();
                    map.put(doc_id,FieldValue.delete());
                    // onComplete runs on success and on failure alike, so the toast appears even
                    // if the field was not removed.
                    userDocRef.update(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Toast.makeText(activity,"Backup has been deleted!",Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Runs alongside the Firestore update; neither waits for the other. A failure
                    // here only reaches the empty listener.
                    ConstantData.folder_ref.child(filename).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            try{
                                // Is_updated stays true whenever the JSON upload below is skipped
                                // for lack of a connection or cut short by an exception.
                                ConstantData.sharedPreference.putBoolean("Is_updated",true);
                                ContentValues v = new ContentValues();
                                v.put("is_Deleted", 1);
                                // Marks the Backup row whose Create_TimeStamp equals this backup's
                                // timestamp. The dialog has already done this, so repeating it
                                // leaves the row unchanged.
                                ConstantData.dbAdapter.updateTableData("Backup",v,"Create_TimeStamp= ?",new String[]{String.valueOf(time_stamp)});
                                // The backup list JSON is rebuilt from the database after the
                                // deletion, then uploaded and cached in
                                // ConstantData.backuplist_json.
                                if(ConstantData.isConnectionAvailable(activity)){
                                    String jspn= CHM_DBAdapter.create_jspn_for_backuplist(activity);
                                    ConstantData.backuplist_json=jspn;
                                    ConstantData.store_database_to_firebase(activity,jspn);
                                    ConstantData.sharedPreference.putBoolean("Is_updated",false);
                                }
                            }catch (Exception e){}
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                        }
                    });
                }

            }
        }catch (Exception e){

        }
    }
    /**
     * downloadUrl is a child path under ConstantData.folder_ref. The file lands in a temp file and
     * is then copied to external storage root/app_folder_name/downloadUrl.
     */
    public void download_file(final String downloadUrl){
        // Dismissed by either the success or the failure listener.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        StorageReference ref_downfile =ConstantData.folder_ref.child(downloadUrl);
        try
        {
            // createTempFile takes the suffix as given, so the temp name ends in "vcf" with no
            // dot.
            final File localFile = File.createTempFile("CMBackup", "vcf");
            final File localFile_storage = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + downloadUrl);
            ref_downfile.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try
                    {
                        progressDialog.dismiss();
                        // A copy failure is reported by toast and log after the dialog is already
                        // dismissed.
                        ConstantData.copy(localFile,localFile_storage);
                        Toast.makeText(activity,"Done!",Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(activity,""+e.toString(),Toast.LENGTH_SHORT).show();
                        Log.e(" Exception", "" + e.toString());
                    }
                    Log.e(" download_file", "" + taskSnapshot.getStorage().getName());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    progressDialog.dismiss();
                    Log.e(" download_file", ""+exception.toString());
                    Toast.makeText(activity,""+exception.toString(),Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // The percent is done in long arithmetic before the cast. For example, 512 of
                    // 2048 bytes gives 51200 / 2048 = 25.
                    int progress = (int) (100 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                    try{
                        progressDialog.setProgress(progress);
                    }catch (Exception e){
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                    if (progress > 100){
                        progressDialog.dismiss();
                    }
                }
            });
        }
        catch (Exception e)
        {
            Log.e(" download_file", "" + e.toString());
        }
    }
    /**
     * Uses powers of 1024 and picks the largest unit whose quotient is strictly above 1. For
     * example, 1536 bytes gives kb 1.5, formatted as "2KB". Exactly 1024 bytes gives kb 1.0, which
     * is not above 1, so the result is "1024B". 3145728 bytes gives "3MB".
     */
    public String size(long size) {
        long kilo_b=1024;
        long mega_b = kilo_b * kilo_b;
        long giga_b = mega_b * kilo_b;
        long tera_b= giga_b * kilo_b;
        // The "0" pattern shows no decimals and rounds half-even, so 2.5 shows as 2.
        DecimalFormat df = new DecimalFormat("0");
        double kb = (double) size / kilo_b;
        double mb = (double) size / mega_b;
        double gb = (double) size / giga_b;
        double tb = (double) size / tera_b;
        String string = tb > 1 ? df.format(tb).concat("TB") : (gb > 1 ? df.format(gb).concat("GB") : (mb > 1 ? df.format(mb).concat("MB") : (kb > 1 ? df.format(kb).concat("KB") : df.format(size).concat("B"))));
        return string;
    }

    /**
     * The `position` argument is not read. Each action uses the field `pos` and, like
     * getItemCount, reads `list` while mUserId is set, otherwise `backupList`.
     */
    protected void openDialog_for_options(int position,final Activity activity) {


        try {
            // The item order here fixes the indexes checked below: 0 send, 1 open, 2 delete.
            final CharSequence[] items={activity.getString(R.string.str_Send),activity.getString(R.string.Import_Contacts),activity.getString(R.string.str_delete)};
            ArrayList options=new ArrayList();
            options.add(activity.getString(R.string.str_Send));
            options.add(activity.getString(R.string.Import_Contacts));
            options.add(activity.getString(R.string.str_delete));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.Select_your_actions));
            ArrayAdapter modeAdapter = new ArrayAdapter(activity, android.R.layout.select_dialog_item, options);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // n and fileName are read at click time, so a list changed since the tap is
                    // seen here. An out-of-range pos gives an empty name, and each action is
                    // skipped.
                    int n = ConstantData.mUserId != null ? list.size() : backupList.size();
                    String fileName = pos >= n ? "" : ConstantData.mUserId != null ? list.get(pos).getContact_file_Name() : backupList.get(pos).getStr_File_Name();
                    if (item == 0) {
                        try
                        {
                            Log.e("str_Send ", " pos " + pos);
                            Log.e("str_Send ", " list.size() " + list.size());
                            if (pos < n) {
                                File exportedFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + fileName);
                                // The chosen backup is copied to a fixed name in the same folder,
                                // and that copy is what gets attached. A failed copy is swallowed,
                                // and the mail intent is still sent.
                                File sendFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + activity.getString(R.string.str_BackupTitle));
                                try
                                {
                                    ConstantData.copy(exportedFile, sendFile);
                                }
                                catch (Exception e)
                                {

                                }
                                // ACTION_SENDTO with a mailto URI to ConstantData.possibleEmail
                                // limits the chooser to mail handlers.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setType("text/x-vcard");
                                intent.setData(Uri.parse("mailto:" + ConstantData.possibleEmail));
                                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.str_Contacts_backup));
                                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.sendMail_body) + " " + activity.getString(R.string.str_body2));
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sendFile.getAbsolutePath()));
                                activity.startActivity(Intent.createChooser(intent, "Send email..."));
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("str_Send ", "" + e.toString());
                        }

                    } else if (item == 1) {
                        try
                        {

                            if (pos < n) {
                                File backup_folder_contacts = ConstantData.direct_sd_create_folder(activity);
                                File localFile = new File(backup_folder_contacts.getAbsolutePath(), fileName);
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                // The MIME type comes from the text after the last "."; an unknown
                                // extension gives null.
                                String mimeType = mime.getMimeTypeFromExtension(localFile.getName().substring(localFile.getName().lastIndexOf(".") + 1));
                                try
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        Uri uri = FileProvider.getUriForFile(activity, "com.cyrovo.contacts.calllog.provider",localFile);
                                        intent.setDataAndType(uri, mimeType);
                                    } else {
                                        intent.setDataAndType(Uri.fromFile(localFile), mimeType);
                                    }
                                    activity.startActivity(intent);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(activity, activity.getString(R.string.No_activity_found_to_open_attachment), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("Imports ", "" + e.toString());
                        }

                    }else if (item == 2) {
                        try
                        {
                            if (pos < n) {
                                // The timestamp keys both the Backup table update here and the
                                // remote delete below.
                                long time_stamp = ConstantData.mUserId != null ? list.get(pos).getTime_Stamp() : backupList.get(pos).getTime_stamp();
                                File exportedFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + activity.getString(R.string.app_folder_name) + "/" + fileName);
                                if (exportedFile.exists()) {
                                    // The local file is removed first, whether or not the remote
                                    // delete later succeeds.
                                    exportedFile.delete();
                                }
                                ContentValues v = new ContentValues();
                                v.put("is_Deleted", 1);
                                ConstantData.dbAdapter.updateTableData("Backup",v,"Create_TimeStamp= ?",new String[]{String.valueOf(time_stamp)});
                                // When signed in, the row is not removed from `list`; the remote
                                // delete and updateListener handle the change. In local mode it is
                                // removed here and animated out.
                                if(ConstantData.mUserId!=null){
                                    try{
                                        ConstantData.sharedPreference.putBoolean("Is_updated",true);
                                    }catch (Exception e){

                                    }
                                    delete_file(time_stamp,fileName, activity);

                                }else {
                                    backupList.remove(pos);
                                    notifyItemRemoved(pos);
                                }
                                // This dismisses the DialogInterface passed to this callback,
                                // which shadows the adapter's dialog field.
                                dialog.dismiss();
                            }
                            // Sits outside the range check, so it fires even when nothing was
                            // deleted.
                            updateListener.onUpdateData(pos);
                        }
                        catch (Exception e)
                        {
                            // After any failure the whole list is redrawn, so rows match the data
                            // again.
                            notifyDataSetChanged();
                            Log.e("Delete", "" + e.toString());
                        }

                    }

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            Log.e("Error playing file:- ", "" + e.toString());
        }
    }
    @Override
    public boolean onLongClick(View view) {
        // Returns false, leaving the long press unconsumed.
        return false;
    }
    /**
     * Looks up the row's child views once, so binding only sets text and images.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView backup_Name,backup_Time,txt_backup_size;
        public LinearLayout ll_backup;
        public ImageView img_download;

        public MyViewHolder(View view) {
            super(view);
            this.ll_backup = view.findViewById(R.id.ll_backup);
            this.backup_Name = view.findViewById(R.id.txt_backup_name_list);
            this.backup_Time = view.findViewById(R.id.txt_backup_time_list);
            this.txt_backup_size = view.findViewById(R.id.txt_backup_size);
            this.img_download = view.findViewById(R.id.img_download);
        }
    }

}
