package com.cyrovo.contacts.data;

/**
 * One row of the call_logs table, as read for an export by date range: a call with the row's
 * sync id and time stamp (milliseconds).
 */
public class CallLogData_Filtered extends CallLogData {

    private String Sync_Id;

    private long time_stamp;

    public void setSync_Id(String sync_Id) {
        Sync_Id = sync_Id;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }
}
