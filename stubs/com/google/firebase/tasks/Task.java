// Stand-in for the com.google.firebase.tasks.Task type of the Firebase Java (server) SDK. The GeoFire
// jar used here was compiled against it: its DatabaseReference.setValue(Object) and
// setValue(Object, Object) calls expect this return type. It is a Play services Task, so app code
// that treats the result of setValue as com.google.android.gms.tasks.Task keeps working.
package com.google.firebase.tasks;

public abstract class Task<TResult> extends com.google.android.gms.tasks.Task<TResult> {

    boolean complete(TResult result, Exception exception) {
        return finish(result, exception);
    }
}
