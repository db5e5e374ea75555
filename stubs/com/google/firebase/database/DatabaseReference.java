// Stand-in for Firebase Realtime Database: com.google.firebase.database.DatabaseReference, a location
// in the in-memory tree held by FirebaseDatabase. setValue(Object) and setValue(Object, Object) return
// com.google.firebase.tasks.Task, the type the GeoFire jar was compiled against (it is also a Play
// services Task). A priority given to setValue is accepted but not stored.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        String sub = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(db, path.isEmpty() ? sub : sub.isEmpty() ? path : path + "/" + sub);
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public com.google.firebase.tasks.Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, TreeMapper.toTree(value)), null);
    }

    public com.google.firebase.tasks.Task<Void> setValue(Object value, Object priority) {
        return write(Collections.singletonMap(path, TreeMapper.toTree(value)), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap(path, TreeMapper.toTree(value)), listener);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        write(Collections.singletonMap(path, TreeMapper.toTree(value)), listener);
    }

    /** Writes several children at once; keys may be paths below this location. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(child(e.getKey()).path, TreeMapper.toTree(e.getValue()));
        return write(writes, null);
    }

    public Task<Void> removeValue() {
        return write(Collections.singletonMap(path, null), null);
    }

    private com.google.firebase.tasks.Task<Void> write(Map<String, Object> writes, final CompletionListener listener) {
        com.google.firebase.tasks.TaskCompletionSource<Void> done = new com.google.firebase.tasks.TaskCompletionSource<>();
        db.write(writes);
        done.setResult(null);
        if (listener != null) {
            FirebaseDatabase.post(new Runnable() {
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
        return done.getTask();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).db == db && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
