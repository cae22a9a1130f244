// Stand-in for the Cloud Storage client: each bucket's objects kept as files under a local folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static File folder = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin");
    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /** Where the stand-in keeps the objects (folder/bucket/path); a test may point it elsewhere. */
    public static void setStandInFolder(File dir) {
        folder = dir;
    }

    /** url is "gs://bucket". */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(Uri.parse(url).getAuthority());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File file(String path) {
        return new File(new File(folder, bucket), path);
    }
}
