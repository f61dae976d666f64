// Stand-in/replacement for Firebase Firestore: value handling of the in-memory document store
// written for this project (not the real library). Package-private helper, not part of the API.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** Stored values: null, Boolean, Long, Double, String, Timestamp, List, Map (plus FieldValue sentinels before a write resolves them). */
final class Values {
    /** Marks an absent field (as opposed to a field holding null). */
    static final Object MISSING = new Object();

    private Values() {}

    /** Turns a value the app passes into the stored form, as Firestore's serializer does. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double
                || v instanceof Timestamp || v instanceof FieldValue || v instanceof DocumentReference) return v;
        // Shorts and Bytes widen to Long here, and on the next line every other Number type, such
        // as BigDecimal, becomes a Double, whereas Firestore's mapper accepts only Integer, Long,
        // Float and Double and rejects other number types.
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        // A Character is stored here as a one-letter string, whereas Firestore's mapper rejects
        // Characters and asks for Strings.
        if (v instanceof CharSequence || v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            // Any key is turned into a string with String.valueOf, so a map keyed by numbers is
            // stored with keys such as "1", whereas Firestore's mapper rejects maps whose keys are
            // not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            return out;
        }
        // Java arrays are stored as lists here, whereas Firestore's mapper rejects arrays and asks
        // for Lists instead.
        if (v instanceof Collection || v instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object o : v instanceof Object[] ? Arrays.asList((Object[]) v) : (Collection<?>) v) out.add(normalize(o));
            return out;
        }
        return bean(v);
    }

    /** A POJO or Kotlin data class becomes a map of its getters (getX/isX -> "x") and public fields. */
    private static Map<String, Object> bean(Object o) {
        Map<String, Object> out = new TreeMap<>();
        try {
            for (Method m : o.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                Class<?> t = m.getReturnType();
                String p;
                if (n.startsWith("get") && n.length() > 3 && t != void.class) p = n.substring(3);
                else if (n.startsWith("is") && n.length() > 2 && (t == boolean.class || t == Boolean.class)) p = n.substring(2);
                else continue;
                out.put(Character.toLowerCase(p.charAt(0)) + p.substring(1), normalize(m.invoke(o)));
            }
            for (Field f : o.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) out.putIfAbsent(f.getName(), normalize(f.get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize object of " + o.getClass().getName(), e);
        }
        return new LinkedHashMap<>(out);
    }

    /** Deep copy of maps and lists; other stored values are immutable. */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<Object>) v) out.add(copy(o));
            return out;
        }
        return v;
    }

    /** Value at a dot-separated field path ("data.createdAt"), or MISSING. */
    static Object getPath(Map<String, Object> doc, String path) {
        Object cur = doc;
        for (String seg : path.split("\\.", -1)) {
            if (!(cur instanceof Map) || !((Map<?, ?>) cur).containsKey(seg)) return MISSING;
            cur = ((Map<?, ?>) cur).get(seg);
        }
        return cur;
    }

    /** Writes value (sentinels resolved) at a dot-separated path, creating intermediate maps. */
    @SuppressWarnings("unchecked")
    static void setPath(Map<String, Object> doc, String path, Object value) {
        String[] seg = path.split("\\.", -1);
        Map<String, Object> m = doc;
        for (int i = 0; i < seg.length - 1; i++) {
            Object next = m.get(seg[i]);
            if (!(next instanceof Map)) {
                if (value == FieldValue.DELETE) return;
                next = new LinkedHashMap<String, Object>();
                m.put(seg[i], next);
            }
            m = (Map<String, Object>) next;
        }
        String last = seg[seg.length - 1];
        Object base = value instanceof FieldValue && m.containsKey(last) ? m.get(last) : MISSING;
        Object r = resolve(value, base);
        if (r == MISSING) m.remove(last); else m.put(last, r);
    }

    /** Applies the FieldValue sentinels in a normalized value; base is what is stored there now (or MISSING). */
    @SuppressWarnings("unchecked")
    static Object resolve(Object v, Object base) {
        if (v instanceof FieldValue) return ((FieldValue) v).apply(base);
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                Object r = resolve(e.getValue(), MISSING);
                if (r != MISSING) out.put(e.getKey(), r);
            }
            return out;
        }
        return v;
    }

    /** set(..., SetOptions.merge()): nested maps merge into what is stored, other values replace it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> merge(Map<String, Object> into, Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String k = e.getKey();
            Object cur = into.containsKey(k) ? into.get(k) : MISSING;
            Object v = e.getValue();
            Object r = v instanceof Map
                    ? merge(cur instanceof Map ? (Map<String, Object>) cur : new LinkedHashMap<>(), (Map<String, Object>) v)
                    : resolve(v, cur);
            if (r == MISSING) into.remove(k); else into.put(k, r);
        }
        return into;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof List) return 6;
        if (v instanceof Map) return 7;
        return 8;
    }

    /** Firestore's value order: null, booleans, numbers, timestamps, strings, references, arrays, maps. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Double.compare ranks NaN above every other number, unlike Firestore, which
                // orders NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Timestamp) a).compareTo((Timestamp) b);
            case 4: return ((String) a).compareTo((String) b);
            case 5: return ((DocumentReference) a).path.compareTo(((DocumentReference) b).path);
            case 6: {
                List<Object> la = (List<Object>) a, lb = (List<Object>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 7: {
                Iterator<Map.Entry<String, Object>> ia = new TreeMap<>((Map<String, Object>) a).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> ib = new TreeMap<>((Map<String, Object>) b).entrySet().iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    Map.Entry<String, Object> ea = ia.next(), eb = ib.next();
                    int c = ea.getKey().compareTo(eb.getKey());
                    if (c == 0) c = compare(ea.getValue(), eb.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            default: return 0;
        }
    }

    /** Query equality: numbers compare by value (1 == 1.0), containers element by element. */
    static boolean equal(Object a, Object b) {
        return rank(a) == 8 || rank(b) == 8 ? Objects.equals(a, b) : compare(a, b) == 0;
    }

    /** Reads the seed file: {"collection/doc": {field: value}, "collection/doc/sub/doc2": {...}}. */
    @SuppressWarnings("unchecked")
    static void readSeed(String file, Map<String, Map<String, Object>> into) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Iterator<String> it = root.keys(); it.hasNext(); ) {
                String key = it.next();
                String path = key.replaceAll("^/+|/+$", "");
                if (path.isEmpty() || path.split("/").length % 2 != 0) {
                    throw new IllegalArgumentException("Seed key is not a document path: " + key);
                }
                into.put(path, (Map<String, Object>) fromJson(root.getJSONObject(key)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load Firestore seed " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * The writes the functions' stand-in made after seq, oldest first: {seq, path, op: set, update or
     * delete, data (seed JSON fields; for update, field paths)}; none when it does not answer.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> readBackend(long seq) {
        java.net.HttpURLConnection c = null;
        try {
            c = (java.net.HttpURLConnection) new java.net.URL("https://firestore.googleapis.com/writes?after=" + seq).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            if (c.getResponseCode() != 200) return new ArrayList<>();
            try (java.io.InputStream in = c.getInputStream()) {
                return (List<Map<String, Object>>) fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("writes"));
            }
        } catch (Exception e) {
            if (c != null) c.disconnect();
            return new ArrayList<>();
        }
    }

    /**
     * JSON to stored values; {"$timestamp": "2026-01-01T00:00:00Z" or epoch millis} becomes a Timestamp,
     * and {"$delete": true} FieldValue.delete() (in an update it removes the field).
     */
    private static Object fromJson(Object j) throws Exception {
        if (j == JSONObject.NULL) return null;
        if (j instanceof JSONObject) {
            JSONObject o = (JSONObject) j;
            if (o.length() == 1 && o.has("$timestamp")) {
                Object t = o.get("$timestamp");
                Instant i = t instanceof Number ? Instant.ofEpochMilli(((Number) t).longValue()) : Instant.parse(t.toString());
                return new Timestamp(i.getEpochSecond(), i.getNano());
            }
            if (o.length() == 1 && o.has("$delete")) return FieldValue.delete();
            Map<String, Object> out = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, fromJson(o.get(k)));
            }
            return out;
        }
        if (j instanceof JSONArray) {
            JSONArray a = (JSONArray) j;
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) out.add(fromJson(a.get(i)));
            return out;
        }
        return normalize(j);
    }
}
