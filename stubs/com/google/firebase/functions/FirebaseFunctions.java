// Stand-in for Firebase Cloud Functions, written for this project (not the real library): hands out
// callables (HttpsCallableReference), which call the function at its address; the app's one callable,
// "backfillProfilePhotos", is answered there by the functions' stand-in (stubs/server).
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
