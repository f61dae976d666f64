// Stand-in/replacement for Firebase Firestore's SetOptions, written for this project's in-memory
// document store (not the real library).
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {}

    /** set(data, SetOptions.merge()) merges data into the stored document instead of replacing it. */
    public static SetOptions merge() {
        return MERGE;
    }
}
