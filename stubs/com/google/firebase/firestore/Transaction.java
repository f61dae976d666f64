// Stand-in/replacement for Firebase Firestore's Transaction, written for this project's in-memory
// document store (not the real library). Reads see the committed data; writes are kept and
// applied together when the transaction function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore db;
    final List<Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore db) {
        this.db = db;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return db.read(documentRef);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(Write.set(documentRef, data, false));
        return this;
    }

    /** With SetOptions.merge(): merges data into the document (creating it if absent). */
    public Transaction set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(Write.set(documentRef, data, true));
        return this;
    }

    public Transaction update(DocumentReference documentRef, Map<String, Object> data) {
        writes.add(Write.update(documentRef, data));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(Write.update(documentRef, field, value, moreFieldsAndValues));
        return this;
    }
}
