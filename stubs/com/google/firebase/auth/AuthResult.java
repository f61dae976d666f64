// Stand-in/replacement for Firebase Auth's AuthResult, written for this project (not the real library).
// The result of a local sign-in: the signed-in user.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) { this.user = user; }

    public FirebaseUser getUser() { return user; }
}
