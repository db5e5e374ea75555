// Stand-in for Firebase Auth: com.google.firebase.auth.FirebaseAuthException (the failure of a sign-in
// or account creation), with the real error codes.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
