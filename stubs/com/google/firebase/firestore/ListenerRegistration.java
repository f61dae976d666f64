// Stand-in/replacement for Firebase Firestore's ListenerRegistration, written for this project's
// in-memory document store (not the real library).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the snapshot listener; no event is delivered after this returns. */
    void remove();
}
