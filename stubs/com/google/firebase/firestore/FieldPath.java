// Stand-in/replacement for Firebase Firestore's FieldPath, written for this project's in-memory
// document store (not the real library). Only documentId() is used by the app.
package com.google.firebase.firestore;

public final class FieldPath {
    static final String DOCUMENT_ID = "__name__";

    final String path;

    private FieldPath(String path) {
        this.path = path;
    }

    public static FieldPath documentId() {
        return new FieldPath(DOCUMENT_ID);
    }
}
