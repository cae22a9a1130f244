// Stand-in for a Cloud Storage download: copies the object's file into a local file.
package com.google.firebase.storage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
    }

    @Override
    TaskSnapshot transfer() throws Exception {
        File object = reference.file();
        if (!object.isFile()) throw StorageException.notFound();
        // Copies the whole file in one step on the main thread, while Cloud Storage downloads on
        // background threads.
        Files.copy(object.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new TaskSnapshot(reference, object.length());
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference reference, long bytes) {
            super(reference, bytes);
        }
    }
}
