// Stand-in/replacement for Firebase Firestore's EventListener, written for this project's
// in-memory document store (not the real library).
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
