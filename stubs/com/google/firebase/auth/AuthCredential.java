// Stand-in/replacement for Firebase Auth's AuthCredential, written for this project (not the real library).
// A provider id plus the ID-token text given to GoogleAuthProvider.getCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String providerId;
    final String idToken;

    AuthCredential(String providerId, String idToken) {
        this.providerId = providerId;
        this.idToken = idToken;
    }
}
