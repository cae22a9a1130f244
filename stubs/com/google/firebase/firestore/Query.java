// Stand-in for a Firestore query: the documents of one collection whose fields equal the given values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final String collectionPath;
    private final Map<String, Object> equalTo;

    Query(String collectionPath, Map<String, Object> equalTo) {
        this.collectionPath = collectionPath;
        this.equalTo = equalTo;
    }

    /**
     * A dotted field name stays one literal key here, while the library reads it as a nested path.
     */
    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new LinkedHashMap<>(equalTo);
        filters.put(field, value);
        return new Query(collectionPath, filters);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (FirebaseFirestore.DOCUMENTS) {
            for (Map.Entry<String, Map<String, Object>> doc : FirebaseFirestore.DOCUMENTS.entrySet()) {
                if (!doc.getKey().startsWith(prefix) || doc.getKey().indexOf('/', prefix.length()) >= 0) continue;
                Map<String, Object> fields = doc.getValue();
                boolean matches = true;
                for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
                    // Long 1 and Double 1.0 differ here, while the library's queries treat equal
                    // numbers as matching.
                    matches &= fields.containsKey(filter.getKey()) && Objects.equals(fields.get(filter.getKey()), filter.getValue());
                }
                if (matches) found.add(new QueryDocumentSnapshot(new LinkedHashMap<>(fields)));
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
