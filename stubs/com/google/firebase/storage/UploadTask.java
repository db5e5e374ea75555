// Stand-in for Firebase Storage: com.google.firebase.storage.UploadTask. The bytes are written to the
// local storage folder in chunks, reporting a TaskSnapshot after each chunk.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot {
        private final long transferred;
        private final long total;
        private final StorageMetadata metadata;

        TaskSnapshot(long transferred, long total, StorageMetadata metadata) {
            this.transferred = transferred;
            this.total = total;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        /** The metadata of the stored file; null until the upload has finished. */
        public StorageMetadata getMetadata() {
            return metadata;
        }

        public Uri getDownloadUrl() {
            return metadata == null ? null : metadata.getReference().fileUri();
        }

        public UploadTask getTask() {
            return UploadTask.this;
        }
    }

    TaskSnapshot snapshot(long transferred, long total, StorageMetadata metadata) {
        return new TaskSnapshot(transferred, total, metadata);
    }
}
