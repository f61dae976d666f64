// Stand-in/replacement for Firebase App Check's AppCheckToken, written for this project (not the real library).
// Holds a locally made App Check token string.
package com.google.firebase.appcheck;

public class AppCheckToken {
    private final String token;

    public AppCheckToken(String token) { this.token = token; }

    public String getToken() { return token; }
}
