// Stand-in/replacement for Firebase Firestore's Query, written for this project's in-memory
// document store (not the real library). Supports the forms the app calls: whereEqualTo, orderBy
// (field path or document id), limit and startAfter, evaluated with Firestore's rules: orderBy
// leaves out documents without the field, values sort null < boolean < number < timestamp <
// string < reference < array < map, and ties break on the document id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collectionPath;
    /** {field path, normalized value} */
    private List<Object[]> filters = new ArrayList<>();
    /** {field path, or null for the document id; Direction} */
    private List<Object[]> orders = new ArrayList<>();
    private long limit = -1;
    private List<Object> cursorValues;
    private DocumentSnapshot cursorDocument;

    Query(FirebaseFirestore db, String collectionPath) {
        this.db = db;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query q = new Query(db, collectionPath);
        q.filters = new ArrayList<>(filters);
        q.orders = new ArrayList<>(orders);
        q.limit = limit;
        q.cursorValues = cursorValues;
        q.cursorDocument = cursorDocument;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[] {field, Values.normalize(value)});
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[] {field, direction});
        return q;
    }

    public Query orderBy(FieldPath fieldPath) {
        Query q = copy();
        q.orders.add(new Object[] {FieldPath.DOCUMENT_ID.equals(fieldPath.path) ? null : fieldPath.path, Direction.ASCENDING});
        return q;
    }

    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        Query q = copy();
        q.limit = limit;
        return q;
    }

    /** Starts after the given values of the orderBy fields (a document id for orderBy(documentId())). */
    public Query startAfter(Object... fieldValues) {
        Query q = copy();
        q.cursorValues = new ArrayList<>();
        for (Object v : fieldValues) q.cursorValues.add(Values.normalize(v));
        q.cursorDocument = null;
        return q;
    }

    /** Starts after the given document in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.cursorDocument = snapshot;
        q.cursorValues = null;
        return q;
    }

    public Task<QuerySnapshot> get() {
        db.takeBackendWrites();
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.watch(null, this, listener);
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> rows = new ArrayList<>();
        for (DocumentSnapshot d : db.children(collectionPath)) {
            if (matches(d)) rows.add(d);
        }
        rows.sort((a, b) -> compareKeys(sortKey(a), sortKey(b)));
        List<Object> cursor = cursorDocument != null ? sortKey(cursorDocument) : cursorValues;
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot d : rows) {
            if (cursor != null && compareKeys(sortKey(d), cursor) <= 0) continue;
            if (limit >= 0 && out.size() >= limit) break;
            out.add(d);
        }
        return new QuerySnapshot(out);
    }

    private boolean matches(DocumentSnapshot d) {
        for (Object[] f : filters) {
            Object v = d.rawValue((String) f[0]);
            if (v == Values.MISSING || !Values.equal(v, f[1])) return false;
        }
        for (Object[] o : orders) {
            if (o[0] != null && d.rawValue((String) o[0]) == Values.MISSING) return false;
        }
        return true;
    }

    /** The orderBy values of a document followed by its id. */
    private List<Object> sortKey(DocumentSnapshot d) {
        List<Object> key = new ArrayList<>();
        for (Object[] o : orders) key.add(o[0] == null ? d.getId() : d.rawValue((String) o[0]));
        key.add(d.getId());
        return key;
    }

    /** Compares as many components as both keys have; the id sorts in the last orderBy's direction. */
    private int compareKeys(List<Object> a, List<Object> b) {
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            int c = Values.compare(a.get(i), b.get(i));
            Direction dir = orders.isEmpty() ? Direction.ASCENDING : (Direction) orders.get(Math.min(i, orders.size() - 1))[1];
            if (dir == Direction.DESCENDING) c = -c;
            if (c != 0) return c;
        }
        return 0;
    }
}
