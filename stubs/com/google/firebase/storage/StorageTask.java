// Stand-in for Firebase Storage: com.google.firebase.storage.StorageTask, a Task whose listener methods
// return the StorageTask (so they chain) and which reports progress.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Cancel, pause and resume are absent here, and so are the Activity and Executor overloads of
 * addOnProgressListener that Firebase's StorageTask offers.
 */
public abstract class StorageTask<TResult> extends Task<TResult> {

    private TResult progress;
    private final List<OnProgressListener<? super TResult>> progressListeners = new ArrayList<>();

    /** Reports progress to the listeners (on the main thread); later listeners get the latest state. */
    void progress(final TResult snapshot) {
        List<OnProgressListener<? super TResult>> listeners;
        synchronized (this) {
            progress = snapshot;
            listeners = new ArrayList<>(progressListeners);
        }
        for (final OnProgressListener<? super TResult> l : listeners) {
            post(new Runnable() {
                public void run() {
                    l.onProgress(snapshot);
                }
            });
        }
    }

    void complete(TResult result, Exception e) {
        finish(result, e);
    }

    public StorageTask<TResult> addOnProgressListener(final OnProgressListener<? super TResult> listener) {
        final TResult latest;
        synchronized (this) {
            progressListeners.add(listener);
            latest = progress;
        }
        if (latest != null) {
            post(new Runnable() {
                public void run() {
                    listener.onProgress(latest);
                }
            });
        }
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        super.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        super.addOnCompleteListener(listener);
        return this;
    }
}
