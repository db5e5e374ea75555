// Stand-in for Firebase App Indexing: com.google.firebase.appindexing.FirebaseUserActions. No indexing
// service is reachable; start() records the action as in progress and end() closes an equal one.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static FirebaseUserActions instance;
    private final List<Action> started = new ArrayList<>();

    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) instance = new FirebaseUserActions();
        return instance;
    }

    public synchronized Task<Void> start(Action action) {
        started.add(action);
        return done();
    }

    public synchronized Task<Void> end(Action action) {
        started.remove(action);
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }
}
