// Stand-in/replacement for Firebase Firestore's FieldValue, written for this project's in-memory
// document store (not the real library). Sentinels are applied when a write is committed.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FieldValue {
    private static final int TIMESTAMP = 0, REMOVE_FIELD = 1, INCREMENT = 2, UNION = 3, REMOVE_ELEMENTS = 4;

    static final FieldValue DELETE = new FieldValue(REMOVE_FIELD, null);

    private final int kind;
    private final Object operand;

    private FieldValue(int kind, Object operand) {
        this.kind = kind;
        this.operand = operand;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(TIMESTAMP, null);
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(INCREMENT, l);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(UNION, Values.normalize(Arrays.asList(elements)));
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(REMOVE_ELEMENTS, Values.normalize(Arrays.asList(elements)));
    }

    /** The value to store given the current one (Values.MISSING if none); MISSING means remove the field. */
    @SuppressWarnings("unchecked")
    Object apply(Object current) {
        switch (kind) {
            case TIMESTAMP: return Timestamp.now();
            case REMOVE_FIELD: return Values.MISSING;
            case INCREMENT: {
                long by = (Long) operand;
                if (current instanceof Long) return (Long) current + by;
                if (current instanceof Double) return (Double) current + by;
                return by;
            }
            default: {
                List<Object> list = current instanceof List ? new ArrayList<>((List<Object>) current) : new ArrayList<>();
                for (Object e : (List<Object>) operand) {
                    if (kind == UNION) {
                        if (list.stream().noneMatch(x -> Values.equal(x, e))) list.add(e);
                    } else {
                        list.removeIf(x -> Values.equal(x, e));
                    }
                }
                return list;
            }
        }
    }
}
