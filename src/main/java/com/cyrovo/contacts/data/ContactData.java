package com.cyrovo.contacts.data;

/**
 * One device contact, stored in a list as JSON with Gson. The number is the last one set and the
 * image is the photo URI text, or null when the contact has no photo.
 */
public class ContactData {

    private String name;

    private String number;

    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
