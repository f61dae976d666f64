// Stand-in/replacement for Firebase Firestore's FirebaseFirestoreException, written for this
// project's in-memory document store (not the real library).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
