// Stand-in for the Cloud Storage progress listener: told a transfer's snapshot on the main thread.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
