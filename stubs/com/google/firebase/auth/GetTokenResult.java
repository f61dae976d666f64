// Stand-in/replacement for Firebase Auth's GetTokenResult, written for this project (not the real library).
// Holds the local opaque ID token ("local-token-" + uid).
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) { this.token = token; }

    public String getToken() { return token; }
}
