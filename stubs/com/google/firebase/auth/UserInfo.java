// Stand-in/replacement for Firebase Auth's UserInfo, written for this project (not the real library).
// One sign-in provider entry of a FirebaseUser ("password", "google.com").
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
