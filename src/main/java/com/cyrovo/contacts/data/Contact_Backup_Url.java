/*
 * Plain data holder that pairs a long backup time stamp with a contact file name. Its
 * package-private fields are read and written through getters and setters.
 */
package com.cyrovo.contacts.data;

public class Contact_Backup_Url
{
    long time_Stamp;
    String contact_file_Name;

    public long getTime_Stamp() {
        return time_Stamp;
    }

    public void setTime_Stamp(long time_Stamp) {
        this.time_Stamp = time_Stamp;
    }

    public String getContact_file_Name() {
        return contact_file_Name;
    }

    public void setContact_file_Name(String contact_file_Name) {
        this.contact_file_Name = contact_file_Name;
    }
}
