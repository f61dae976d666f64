// Stand-in/replacement for Firebase Auth's SignInMethodQueryResult, written for this project (not the real library).
// The providers ("password", "google.com") a local account has; empty for an unknown email.
package com.google.firebase.auth;

import java.util.List;

public class SignInMethodQueryResult {
    private final List<String> methods;

    SignInMethodQueryResult(List<String> methods) { this.methods = methods; }

    public List<String> getSignInMethods() { return methods; }
}
