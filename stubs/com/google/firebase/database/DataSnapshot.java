// Stand-in for a Realtime Database snapshot: a copy of one node of the in-memory tree.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** The node as the given class (a POJO is rebuilt from its fields), or null when it is absent. */
    public <T> T getValue(Class<T> valueClass) {
        return value == null ? null : DatabaseReference.GSON.fromJson(DatabaseReference.GSON.toJsonTree(value), valueClass);
    }
}
