// Stand-in for Firebase core: com.google.firebase.FirebaseApp. It only keeps the application Context
// the other stand-ins need (Storage folder, Remote Config resources, the Instance ID token). The real
// SDK receives it from its init provider; here it comes from initializeApp(Context) or, failing that,
// from the running application. getApplicationContext() is null on a plain JVM.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            Context app = null;
            try {
                app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Throwable ignored) {
                // no running application (plain JVM)
            }
            if (app == null) return new FirebaseApp(null);
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
