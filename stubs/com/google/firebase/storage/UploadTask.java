// Stand-in for a Cloud Storage upload: writes the bytes as the object's file.
package com.google.firebase.storage;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final Callable<byte[]> content;

    UploadTask(StorageReference reference, Callable<byte[]> content) {
        this.reference = reference;
        this.content = content;
    }

    @Override
    TaskSnapshot transfer() throws Exception {
        byte[] bytes = content.call();
        File file = reference.file();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return new TaskSnapshot(reference, bytes.length);
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference reference, long bytes) {
            super(reference, bytes);
        }

        public StorageMetadata getMetadata() {
            // Holds only the reference; Cloud Storage metadata also gives size, content type and
            // times.
            return new StorageMetadata(getStorage());
        }
    }
}
