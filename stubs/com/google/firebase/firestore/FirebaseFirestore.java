// Stand-in for the Cloud Firestore client: documents held in memory (path -> fields), shared by all instances.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** Every document's fields by its path "collection/id", in path order. */
    static final Map<String, Map<String, Object>> DOCUMENTS = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
