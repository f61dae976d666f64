// Stand-in/replacement for Firebase Auth's GoogleAuthProvider, written for this project (not the real library).
// Wraps a Google ID-token text as a credential; FirebaseAuth.signInWithCredential uses that text as the email.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
