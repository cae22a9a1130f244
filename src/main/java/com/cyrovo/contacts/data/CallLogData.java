package com.cyrovo.contacts.data;

/**
 * One call-log entry. Kept as plain fields because lists of it are stored as JSON with Gson.
 * The date is in milliseconds, the duration is the seconds text from the call log, and the uri is
 * the matching contact's URI or null.
 */
public class CallLogData {

    private String name;

    private String number;

    private long date;

    private String duration;

    private int type;

    private String uri;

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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
