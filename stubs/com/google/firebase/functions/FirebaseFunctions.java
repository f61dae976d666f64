// Stand-in for Firebase Cloud Functions, written for this project (not the real library). The
// app's one callable ("backfillProfilePhotos") is server code that is not part of this project,
// so every call fails with an exception saying so.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static FirebaseFunctions instance;

    private FirebaseFunctions() {}

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) instance = new FirebaseFunctions();
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
