// Stand-in/replacement for Firebase Firestore's DocumentReference, written for this project's
// in-memory document store (not the real library).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    /** Full path, e.g. "chat_rooms/r1/messages/m1". */
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        db.takeBackendWrites();
        return Tasks.forResult(db.read(this));
    }

    /** Replaces the whole document (creating it if absent). */
    public Task<Void> set(Object data) {
        return db.commitTask(Write.set(this, data, false));
    }

    /** With SetOptions.merge(): merges data into the document (creating it if absent). */
    public Task<Void> set(Object data, SetOptions options) {
        return db.commitTask(Write.set(this, data, true));
    }

    /** Keys are dot-separated field paths ("data.premium"); fails if the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return db.commitTask(Write.update(this, data));
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return db.commitTask(Write.update(this, field, value, moreFieldsAndValues));
    }

    /** Deletes the document (not its subcollections); succeeds when it does not exist. */
    public Task<Void> delete() {
        return db.commitTask(Write.delete(this));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(this, null, listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).db == db && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
