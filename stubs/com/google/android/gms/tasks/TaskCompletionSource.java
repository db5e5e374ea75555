// Stand-in for Google Play services Tasks: com.google.android.gms.tasks.TaskCompletionSource, the
// producer side of a Task (the Firebase stand-ins complete their tasks through it).
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<TResult>() { };

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.finish(result, null)) throw new IllegalStateException("Task is already complete");
    }

    public void setException(Exception e) {
        if (!task.finish(null, e)) throw new IllegalStateException("Task is already complete");
    }
}
