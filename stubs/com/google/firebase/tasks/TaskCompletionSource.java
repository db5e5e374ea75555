// Stand-in for com.google.firebase.tasks.TaskCompletionSource (Firebase Java SDK): completes the
// com.google.firebase.tasks.Task returned by the database stand-in's setValue.
package com.google.firebase.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<TResult>() { };

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.complete(result, null)) throw new IllegalStateException("Task is already complete");
    }

    public void setException(Exception e) {
        if (!task.complete(null, e)) throw new IllegalStateException("Task is already complete");
    }
}
