// Stand-in for a Realtime Database reference: reads and writes one node of FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    static final Gson GSON = new Gson();
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Stores the value as its JSON tree (a POJO by its fields, as the real client does); null removes the node. */
    public Task<Void> setValue(Object value) {
        write(value == null ? null : GSON.fromJson(GSON.toJson(value), Object.class));
        return Tasks.forResult(null);
    }

    public void removeValue(CompletionListener listener) {
        write(null);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }

    /** The whole tree is held locally, so there is nothing more to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(read())));
    }

    private String[] keys() {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private void write(Object value) {
        synchronized (FirebaseDatabase.ROOT) {
            String[] keys = keys();
            if (keys.length == 0) {
                FirebaseDatabase.ROOT.clear();
                if (value instanceof Map) FirebaseDatabase.ROOT.putAll((Map<String, Object>) value);
                return;
            }
            Map<String, Object> node = FirebaseDatabase.ROOT;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    if (value == null) return;
                    next = new LinkedHashMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) node.remove(keys[keys.length - 1]);
            else node.put(keys[keys.length - 1], value);
        }
    }

    /** A copy of the node, or null when it is absent (an empty node does not exist). */
    private Object read() {
        synchronized (FirebaseDatabase.ROOT) {
            Object node = FirebaseDatabase.ROOT;
            for (String key : keys()) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            if (node == null || node instanceof Map && ((Map<?, ?>) node).isEmpty()) return null;
            return GSON.fromJson(GSON.toJson(node), Object.class);
        }
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
