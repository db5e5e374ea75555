// Stand-in for Firebase Storage: com.google.firebase.storage.StorageReference, a path in the local
// storage folder (see FirebaseStorage). The work is done when the call is made; the returned task's
// listeners are called on the main thread. A download URL is the file:// URI of the stored file.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private static final int CHUNK = 256 * 1024;

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String s : (pathString).split("/")) {
            if (s.isEmpty()) continue;
            if (s.equals(".") || s.equals("..")) throw new IllegalArgumentException("Invalid path segment: " + s);
            p.append(p.length() == 0 ? "" : "/").append(s);
        }
        return new StorageReference(storage, p.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(storage.root, path);
    }

    Uri fileUri() {
        return Uri.fromFile(file());
    }

    private StorageMetadata metadata() {
        File f = file();
        return new StorageMetadata(this, f.length(), f.lastModified());
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }

    /**
     * The upload finishes before this returns, unlike Firebase, where it runs in the background. A
     * listener added afterwards still gets the outcome.
     */
    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        File f = file();
        try {
            if (path.isEmpty()) throw new IOException("Cannot upload to the root of the bucket");
            f.getParentFile().mkdirs();
            File part = new File(f.getPath() + ".part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                for (int done = 0; done < bytes.length; ) {
                    int n = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    if (done < bytes.length) task.progress(task.snapshot(done, bytes.length, null));
                }
            }
            if (f.exists() && !f.delete() || !part.renameTo(f)) throw new IOException("Could not store " + f);
            UploadTask.TaskSnapshot last = task.snapshot(bytes.length, bytes.length, metadata());
            task.progress(last);
            task.complete(last, null);
        } catch (IOException e) {
            task.complete(null, new StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
        }
        return task;
    }

    /** Uploads the content of a file:// or content:// URI. */
    public UploadTask putFile(Uri uri) {
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            InputStream in = context != null ? context.getContentResolver().openInputStream(uri) : new FileInputStream(uri.getPath());
            try {
                // The whole source is read into memory and then passed to putBytes, where Firebase
                // streams the file in chunks.
                return putBytes(readAll(in, Long.MAX_VALUE));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            UploadTask task = new UploadTask();
            task.complete(null, new StorageException(StorageException.ERROR_UNKNOWN, "Could not read " + uri, e));
            return task;
        }
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> done = new TaskCompletionSource<>();
        File f = file();
        if (!f.isFile()) {
            done.setException(notFound());
        } else {
            try (InputStream in = new FileInputStream(f)) {
                done.setResult(readAll(in, maxDownloadSizeBytes));
            } catch (IOException e) {
                done.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
            } catch (IndexOutOfBoundsException e) {
                done.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
            }
        }
        return done.getTask();
    }

    private static byte[] readAll(InputStream in, long max) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            if (out.size() + n > max) throw new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded.");
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public Task<StorageMetadata> getMetadata() {
        TaskCompletionSource<StorageMetadata> done = new TaskCompletionSource<>();
        if (file().isFile()) done.setResult(metadata());
        else done.setException(notFound());
        return done.getTask();
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> done = new TaskCompletionSource<>();
        if (file().isFile()) done.setResult(fileUri());
        else done.setException(notFound());
        return done.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        File f = file();
        if (!f.isFile()) done.setException(notFound());
        else if (!f.delete()) done.setException(new StorageException(StorageException.ERROR_UNKNOWN, "Could not delete " + f, null));
        else done.setResult(null);
        return done.getTask();
    }

    @Override
    public String toString() {
        // The bucket name is always the word local here, where Firebase shows the app's own
        // bucket.
        return "gs://local" + getPath();
    }
}
