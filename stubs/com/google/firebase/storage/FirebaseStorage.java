// Stand-in for Firebase Storage: com.google.firebase.storage.FirebaseStorage. The bucket is replaced by
// a folder on the device: <files dir>/firebase-storage (or <java.io.tmpdir>/firebase-storage where no
// application Context exists).
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;
    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
            instance = new FirebaseStorage(new File(base, "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
