// Stand-in/replacement for Firebase Firestore's WriteBatch, written for this project's in-memory
// document store (not the real library). commit() applies all writes together or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(Write.update(documentRef, field, value, moreFieldsAndValues));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(Write.delete(documentRef));
        return this;
    }

    public Task<Void> commit() {
        Exception failure = db.commit(writes);
        return failure == null ? Tasks.forResult(null) : Tasks.forException(failure);
    }
}
