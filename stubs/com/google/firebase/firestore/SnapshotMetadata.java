// Stand-in/replacement for Firebase Firestore's SnapshotMetadata, written for this project's
// in-memory document store (not the real library).
package com.google.firebase.firestore;

public final class SnapshotMetadata {
    /** The in-memory store keeps no offline cache: every snapshot comes from the store itself. */
    public boolean isFromCache() {
        return false;
    }
}
