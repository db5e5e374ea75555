// Stand-in for Google Play services Tasks: com.google.android.gms.tasks.Task. A task completes once,
// with a result or an exception; listeners are called on the main thread (posted to the main Looper,
// also when they are added after completion). The Activity-scoped variants deliver the same way
// (they are not unregistered when the Activity stops).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.List;

public abstract class Task<TResult> {

    private static final Executor NO_LOOPER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "no-looper-dispatch");
        t.setDaemon(true);
        return t;
    });

    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenDone(new Runnable() {
            public void run() {
                if (exception == null) listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenDone(new Runnable() {
            public void run() {
                if (exception != null) listener.onFailure(exception);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenDone(new Runnable() {
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    /** Runs the call on the main thread once the task is complete. */
    protected final void whenDone(Runnable call) {
        synchronized (this) {
            if (!complete) {
                waiting.add(call);
                return;
            }
        }
        post(call);
    }

    /** Completes the task once; false if it was already complete. */
    protected final boolean finish(TResult result, Exception exception) {
        List<Runnable> calls;
        synchronized (this) {
            if (complete) return false;
            complete = true;
            this.result = result;
            this.exception = exception;
            calls = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable call : calls) post(call);
        return true;
    }

    /** Posts to the main Looper, or where none exists (a plain JVM) to one dispatcher thread. */
    protected static void post(Runnable call) {
        Looper main = Looper.getMainLooper();
        if (main != null) new Handler(main).post(call);
        else NO_LOOPER.execute(call);
    }
}
