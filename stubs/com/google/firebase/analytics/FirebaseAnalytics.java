// Stand-in for Firebase Analytics: com.google.firebase.analytics.FirebaseAnalytics. There is no
// analytics service; the app only obtains the instance.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }
}
