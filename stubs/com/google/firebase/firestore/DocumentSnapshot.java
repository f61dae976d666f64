// Stand-in/replacement for Firebase Firestore's DocumentSnapshot, written for this project's
// in-memory document store (not the real library).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Arrays;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference ref;
    /** The stored map (never changed in place by the store), or null when the document does not exist. */
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public String getId() {
        return ref.getId();
    }

    public DocumentReference getReference() {
        return ref;
    }

    public boolean exists() {
        return data != null;
    }

    /** A copy of the fields, or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) Values.copy(data);
    }

    /** The value at a dot-separated field path ("data.createdAt"), or null. */
    public Object get(String field) {
        Object v = data == null ? Values.MISSING : Values.getPath(data, field);
        return v == Values.MISSING ? null : Values.copy(v);
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number n = typed(field, Number.class);
        return n == null ? null : n.longValue();
    }

    public Boolean getBoolean(String field) {
        return typed(field, Boolean.class);
    }

    public Timestamp getTimestamp(String field) {
        return typed(field, Timestamp.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object v = get(field);
        if (v != null && !type.isInstance(v)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(v);
    }

    Object key() {
        return Arrays.asList(ref.path, data);
    }

    Object rawValue(String field) {
        return data == null ? Values.MISSING : Values.getPath(data, field);
    }
}
