// Stand-in for Firebase Storage: com.google.firebase.storage.StorageMetadata, read from the stored file.
// An upload replaces the object, so creation and update time are both the time of the last upload.
package com.google.firebase.storage;

public class StorageMetadata {

    private final StorageReference reference;
    private final long sizeBytes;
    private final long timeMillis;

    StorageMetadata(StorageReference reference, long sizeBytes, long timeMillis) {
        this.reference = reference;
        this.sizeBytes = sizeBytes;
        this.timeMillis = timeMillis;
    }

    public StorageReference getReference() {
        return reference;
    }

    public String getName() {
        return reference.getName();
    }

    public String getPath() {
        return reference.getPath();
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getCreationTimeMillis() {
        return timeMillis;
    }

    public long getUpdatedTimeMillis() {
        return timeMillis;
    }

    @Override
    public String toString() {
        return "StorageMetadata { path = " + getPath() + ", size = " + sizeBytes + ", updated = " + timeMillis + " }";
    }
}
