// Stand-in for Firebase Instance ID: com.google.firebase.iid.FirebaseInstanceId. No token service is
// reachable, so the token is made on the device: created on the first getToken() (random), kept in
// the private preferences file "FirebaseInstanceId" so it survives restarts, and announced to the
// app's FirebaseInstanceIdService with the INSTANCE_ID_EVENT intent, as a real refresh is.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        synchronized (this) {
            SharedPreferences prefs = context == null ? null : context.getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
            if (token == null && prefs != null) token = prefs.getString("token", null);
            if (token != null) return token;
            token = random(11) + ":" + random(140);
            if (prefs != null) prefs.edit().putString("token", token).apply();
        }
        if (context != null) {
            try {
                context.startService(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
            } catch (RuntimeException e) {
                // no service declared, or background start not allowed: the token is still valid
            }
        }
        return token;
    }

    private static String random(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return s.toString();
    }
}
