// Stand-in/replacement for Firebase Storage, written for this project (not the real library):
// objects are files under a local folder, named by the system property "jalritra.storage.dir"
// (default: <java.io.tmpdir>/jalritra-storage).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {}

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
