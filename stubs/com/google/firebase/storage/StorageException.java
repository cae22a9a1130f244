// Stand-in for a Cloud Storage failure, e.g. a missing object.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    StorageException(String message) {
        super(message);
    }

    static StorageException notFound() {
        return new StorageException("Object does not exist at location.");
    }
}
