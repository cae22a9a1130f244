// Stand-in for a Realtime Database error (the in-memory stand-in never fails, so none is made).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
