// Stand-in/replacement for Firebase Firestore's CollectionReference, written for this project's
// in-memory document store (not the real library).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(db, collectionPath + "/" + documentPath);
    }

    /** Writes data as a new document with a generated 20-character id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document(db.autoId());
        Exception failure = db.commit(Collections.singletonList(Write.set(ref, data, false)));
        return failure == null ? Tasks.forResult(ref) : Tasks.forException(failure);
    }
}
