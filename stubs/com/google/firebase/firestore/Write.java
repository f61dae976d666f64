// Stand-in/replacement for Firebase Firestore: one pending write of the in-memory document store,
// written for this project (not the real library). Package-private helper, not part of the API.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

final class Write {
    private static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;

    final String path;
    private final int kind;
    /** SET/MERGE: the normalized document data; UPDATE: field path -> normalized value. */
    private final Map<String, Object> data;

    private Write(String path, int kind, Map<String, Object> data) {
        this.path = path;
        this.kind = kind;
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    static Write set(DocumentReference ref, Object data, boolean merge) {
        Object v = Values.normalize(data);
        if (!(v instanceof Map)) throw new IllegalArgumentException("Document data must be a map or an object, got " + data);
        return new Write(ref.path, merge ? MERGE : SET, (Map<String, Object>) v);
    }

    static Write update(DocumentReference ref, Map<String, Object> fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) m.put(e.getKey(), Values.normalize(e.getValue()));
        return new Write(ref.path, UPDATE, m);
    }

    /** update(field, value, field2, value2, ...) as the varargs overloads take it. */
    static Write update(DocumentReference ref, String field, Object value, Object[] more) {
        if (more.length % 2 != 0) throw new IllegalArgumentException("Field paths and values must come in pairs");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(field, value);
        for (int i = 0; i < more.length; i += 2) {
            if (!(more[i] instanceof String)) throw new IllegalArgumentException("Field path expected, got " + more[i]);
            m.put((String) more[i], more[i + 1]);
        }
        return update(ref, m);
    }

    static Write delete(DocumentReference ref) {
        return new Write(ref.path, DELETE, null);
    }

    /** The document after this write, given the one stored now (null = absent); null result = deleted. */
    @SuppressWarnings("unchecked")
    Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
        switch (kind) {
            case SET:
                return (Map<String, Object>) Values.resolve(data, Values.MISSING);
            case MERGE:
                return Values.merge(current == null ? new LinkedHashMap<>() : (Map<String, Object>) Values.copy(current), data);
            case UPDATE: {
                if (current == null) throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
                Map<String, Object> doc = (Map<String, Object>) Values.copy(current);
                for (Map.Entry<String, Object> e : data.entrySet()) Values.setPath(doc, e.getKey(), e.getValue());
                return doc;
            }
            default:
                return null;
        }
    }
}
