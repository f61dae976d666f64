// Stand-in/replacement for Firebase Auth's FirebaseAuthException, written for this project (not the real library).
// The failure of a local sign-in call: an error code (e.g. ERROR_WRONG_PASSWORD) and a readable message.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() { return errorCode; }
}
