// Stand-in for a Firestore collection: a query over all its documents, and the way to name one.
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.Objects;

public class CollectionReference extends Query {
    CollectionReference(String collectionPath) {
        super(collectionPath, Collections.emptyMap());
    }

    public DocumentReference document(String documentPath) {
        Objects.requireNonNull(documentPath, "Provided document path must not be null.");
        return new DocumentReference(collectionPath + "/" + documentPath);
    }
}
