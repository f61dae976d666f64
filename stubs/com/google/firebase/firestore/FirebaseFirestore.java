// Stand-in/replacement for Firebase Firestore, written for this project (not the real library):
// a small in-memory document store holding only what the app calls. Documents live in one map
// keyed by their full path ("users/uid", "chat_rooms/r1/messages/m1"); writes apply at once and
// return finished Tasks; snapshot listeners are called on the main thread at registration and
// after each write that changes what they watch.
//
// Start data: when the system property "jalritra.firestore.seed" names a JSON file, the store
// starts with its documents: {"collection/doc": {field: value, ...}, "col/doc/sub/doc2": {...}}.
// A value {"$timestamp": "2026-01-01T00:00:00Z"} (or epoch millis) is stored as a Timestamp.
// What the cloud functions write server-side (pairing documents, deleted or disabled accounts) is
// fetched from their stand-in and applied in order (readBackend, and before each get).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    static final String SEED_PROPERTY = "jalritra.firestore.seed";

    private static FirebaseFirestore instance;

    final Object lock = new Object();
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();
    private final Random random = new Random();
    /** The stand-in's seq (microseconds since the epoch) of the last of its writes taken here. */
    private long backendSeen = System.currentTimeMillis() * 1000;

    private FirebaseFirestore() {}

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.loadSeed();
            Thread backend = new Thread(instance::readBackend, "firestore-backend");
            backend.setDaemon(true);
            backend.start();
        }
        return instance;
    }

    /** Test-only: drops all documents, listeners and pending server writes, then loads the seed file again if one is named. */
    public static synchronized void resetForTests() {
        if (instance == null) return;
        synchronized (instance.lock) {
            for (Watch w : instance.watches) w.active = false;
            instance.watches.clear();
            instance.docs.clear();
            instance.backendSeen = System.currentTimeMillis() * 1000;
            instance.loadSeed();
        }
    }

    private void loadSeed() {
        String file = System.getProperty(SEED_PROPERTY);
        if (file != null && !file.isEmpty()) Values.readSeed(file, docs);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /** Runs the function once under the store lock; its writes commit together when it returns. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (lock) {
            Transaction transaction = new Transaction(this);
            TResult result;
            try {
                result = updateFunction.apply(transaction);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            Exception failure = commit(transaction.writes);
            return failure == null ? Tasks.forResult(result) : Tasks.forException(failure);
        }
    }

    String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Applies the writes all together, or none of them; returns the failure or null. */
    Exception commit(List<Write> writes) {
        synchronized (lock) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            try {
                for (Write w : writes) {
                    staged.put(w.path, w.apply(staged.containsKey(w.path) ? staged.get(w.path) : docs.get(w.path)));
                }
            } catch (FirebaseFirestoreException e) {
                return e;
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) docs.remove(e.getKey()); else docs.put(e.getKey(), e.getValue());
            }
            for (Watch w : new ArrayList<>(watches)) w.refresh();
            return null;
        }
    }

    Task<Void> commitTask(Write write) {
        Exception failure = commit(Collections.singletonList(write));
        return failure == null ? Tasks.forResult(null) : Tasks.forException(failure);
    }

    DocumentSnapshot read(DocumentReference ref) {
        synchronized (lock) {
            return new DocumentSnapshot(ref, docs.get(ref.path));
        }
    }

    /** The documents directly inside a collection, in path order. Stored maps are never changed in place. */
    List<DocumentSnapshot> children(String collectionPath) {
        synchronized (lock) {
            String prefix = collectionPath + "/";
            List<DocumentSnapshot> out = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : docs.subMap(prefix, prefix + Character.MAX_VALUE).entrySet()) {
                if (e.getKey().indexOf('/', prefix.length()) < 0) {
                    out.add(new DocumentSnapshot(new DocumentReference(this, e.getKey()), e.getValue()));
                }
            }
            return out;
        }
    }

    /** Registers a listener that sees document (ref) or query (query) snapshots. */
    ListenerRegistration watch(DocumentReference ref, Query query, EventListener<?> listener) {
        synchronized (lock) {
            Watch w = new Watch(ref, query, listener);
            watches.add(w);
            w.refresh();
            return w;
        }
    }

    /**
     * What the app's cloud functions write on the server side (a TV pairing, a deleted or disabled
     * account): every second, and before each get, the writes their stand-in (stubs/server) made since
     * the last one taken are fetched from it at Firestore's address and applied in order, each as the
     * app's own would be (an update of a missing document fails and is skipped).
     */
    private void readBackend() {
        while (true) {
            takeBackendWrites();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Applies the stand-in's writes not yet taken; a get calls it first, as a function's writes are done before it answers. */
    @SuppressWarnings("unchecked")
    void takeBackendWrites() {
        long after;
        synchronized (lock) {
            after = backendSeen;
        }
        for (Map<String, Object> w : Values.readBackend(after)) {
            long seq = (Long) w.get("seq");
            DocumentReference ref = new DocumentReference(this, (String) w.get("path"));
            Map<String, Object> data = (Map<String, Object>) w.get("data");
            synchronized (lock) {
                if (seq <= backendSeen) continue;
                backendSeen = seq;
                commit(Collections.singletonList("delete".equals(w.get("op")) ? Write.delete(ref)
                        : "update".equals(w.get("op")) ? Write.update(ref, data) : Write.set(ref, data, false)));
            }
        }
    }

    private static void onMainThread(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run(); else new Handler(main).post(r);
    }

    private final class Watch implements ListenerRegistration {
        private final DocumentReference ref;
        private final Query query;
        private final EventListener<Object> listener;
        volatile boolean active = true;
        private Object lastKey = this;

        @SuppressWarnings("unchecked")
        Watch(DocumentReference ref, Query query, EventListener<?> listener) {
            this.ref = ref;
            this.query = query;
            this.listener = (EventListener<Object>) listener;
        }

        /** Called under the lock: delivers a new snapshot if what the listener watches changed. */
        void refresh() {
            Object snapshot;
            Object key;
            if (ref != null) {
                DocumentSnapshot s = read(ref);
                snapshot = s;
                key = s.key();
            } else {
                QuerySnapshot s = query.run();
                snapshot = s;
                key = s.key();
            }
            if (key.equals(lastKey)) return;
            lastKey = key;
            onMainThread(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (lock) {
                watches.remove(this);
            }
        }
    }
}
