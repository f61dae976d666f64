// Stand-in/replacement for Firebase Firestore's QuerySnapshot, written for this project's
// in-memory document store (not the real library).
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<DocumentSnapshot> {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    /**
     * Each call returns a new metadata object, unlike Firestore, where the metadata records
     * whether this snapshot came from the cache.
     */
    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    @Override
    public Iterator<DocumentSnapshot> iterator() {
        return getDocuments().iterator();
    }

    Object key() {
        List<Object> keys = new ArrayList<>();
        for (DocumentSnapshot d : documents) keys.add(d.key());
        return keys;
    }
}
