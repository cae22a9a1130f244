// Stand-in for a Cloud Storage reference: one object, held as a file by FirebaseStorage's stand-in.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Uploads a file:// uri's content. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, () -> Files.readAllBytes(new File(uri.getPath()).toPath()));
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, () -> bytes);
    }

    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(this, destination);
    }

    public Task<Void> delete() {
        File file = file();
        return file.isFile() && file.delete() ? Tasks.forResult(null) : Tasks.forException(StorageException.notFound());
    }

    /** The stand-in's download url is the object's file uri. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(StorageException.notFound());
    }

    File file() {
        return storage.file(path);
    }
}
