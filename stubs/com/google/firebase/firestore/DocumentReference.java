// Stand-in for a Firestore document reference: reads and writes one entry of FirebaseFirestore's in-memory documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            Map<String, Object> fields = FirebaseFirestore.DOCUMENTS.get(path);
            return Tasks.forResult(new DocumentSnapshot(fields == null ? null : new LinkedHashMap<>(fields)));
        }
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            // FieldValue.delete() is stored here as a plain value, while the library rejects it
            // outside update() and merging set().
            FirebaseFirestore.DOCUMENTS.put(path, new LinkedHashMap<>(data));
        }
        return Tasks.forResult(null);
    }

    /** With SetOptions.merge(), the only option: the given fields are written (or removed by FieldValue.delete()), the rest stay. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            // Nested maps are replaced whole here, while the library's merge combines them field
            // by field.
            merge(FirebaseFirestore.DOCUMENTS.computeIfAbsent(path, p -> new LinkedHashMap<>()), data);
        }
        return Tasks.forResult(null);
    }

    /** Like a merge, but fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            Map<String, Object> fields = FirebaseFirestore.DOCUMENTS.get(path);
            if (fields == null) return Tasks.forException(new FirebaseException("NOT_FOUND: No document to update: " + path));
            merge(fields, data);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        // A dotted name stays one literal key here, while the library reads it as a path to a
        // nested field.
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> delete() {
        synchronized (FirebaseFirestore.DOCUMENTS) {
            FirebaseFirestore.DOCUMENTS.remove(path);
        }
        return Tasks.forResult(null);
    }

    private static void merge(Map<String, Object> fields, Map<String, Object> data) {
        for (Map.Entry<String, Object> field : data.entrySet()) {
            if (field.getValue() == FieldValue.delete()) fields.remove(field.getKey());
            else fields.put(field.getKey(), field.getValue());
        }
    }
}
