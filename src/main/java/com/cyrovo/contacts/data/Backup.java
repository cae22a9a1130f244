/*
 * Holds one backup record as plain mutable fields, with a getter and setter for each; it does no
 * validation, conversion or defaulting, so unset strings stay null, numbers stay zero and the flag
 * stays false.
 */
package com.cyrovo.contacts.data;

public class Backup {

    private String Id;

    private String Sync_Id;

    private boolean isInLocal;

    /**
     * Kept as an int rather than a boolean; the class accepts and returns any int value unchanged,
     * so what each number means is up to the callers.
     */
    private int isDeleted;

    private String str_Name;

    private String str_Time;

    private String str_File_Name;

    /**
     * Stored separately from str_Time; setting one never updates the other, so callers must keep
     * the two consistent themselves.
     */
    private long time_stamp;

    private String str_path;

    private String download_url;

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isInLocal() {
        return isInLocal;
    }

    public void setInLocal(boolean inLocal) {
        isInLocal = inLocal;
    }

    public String getSync_Id() {
        return Sync_Id;
    }

    public void setSync_Id(String sync_Id) {
        Sync_Id = sync_Id;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getStr_File_Name() {
        return str_File_Name;
    }

    public void setStr_File_Name(String str_File_Name) {
        this.str_File_Name = str_File_Name;
    }

    public String getStr_Time() {
        return str_Time;
    }

    public void setStr_Time(String str_Time) {
        this.str_Time = str_Time;
    }

    public String getStr_Name() {
        return str_Name;
    }

    public void setStr_Name(String str_Name) {
        this.str_Name = str_Name;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

}
