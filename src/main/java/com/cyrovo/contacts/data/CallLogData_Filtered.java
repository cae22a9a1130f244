package com.cyrovo.contacts.data;

/**
 * One row of the call_logs table, as read for an export by date range. The date and time stamp
 * are in milliseconds and the duration is the seconds text.
 */
public class CallLogData_Filtered {

    private String name;

    private String number;

    private String Sync_Id;

    private long time_stamp;

    private String duration;

    private int type;

    private long date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSync_Id(String sync_Id) {
        Sync_Id = sync_Id;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
