// Stand-in for Firebase Auth: com.google.firebase.auth.FirebaseAuth. No sign-in service is reachable,
// so accounts are kept in memory for the life of the process: createUserWithEmailAndPassword adds one
// (fails if the e-mail is taken or the password is shorter than 6 characters); signing in with an
// e-mail and password makes that account the current user (an unknown e-mail is taken as an account
// held by the service and added; a known one needs its password). Nobody is signed in at start.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = checkEmail(email);
        if (users.containsKey(key)) {
            return failed("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        }
        if (password == null || password.length() < 6) {
            return failed("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        return signedIn(add(key, email.trim(), password));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = checkEmail(email);
        if (password == null || password.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        if (!users.containsKey(key)) return signedIn(add(key, email.trim(), password));
        if (!passwords.get(key).equals(password)) {
            return failed("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        }
        return signedIn(users.get(key));
    }

    private static String checkEmail(String email) {
        if (email == null || email.trim().isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return email.trim().toLowerCase();
    }

    private FirebaseUser add(String key, String email, String password) {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        FirebaseUser user = new FirebaseUser(uid.toString(), email);
        users.put(key, user);
        passwords.put(key, password);
        return user;
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        TaskCompletionSource<AuthResult> done = new TaskCompletionSource<>();
        done.setResult(new AuthResult() {
            public FirebaseUser getUser() {
                return user;
            }
        });
        return done.getTask();
    }

    private static Task<AuthResult> failed(String code, String message) {
        TaskCompletionSource<AuthResult> done = new TaskCompletionSource<>();
        done.setException(new FirebaseAuthException(code, message));
        return done.getTask();
    }
}
