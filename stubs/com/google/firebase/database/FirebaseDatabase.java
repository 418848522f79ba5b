package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database (not served here): one in-memory tree of maps and
 * values, kept in this process. Every write notifies the listeners at once, on the writing thread.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new TreeMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    final List<DatabaseReference> onDisconnectRemovals = new ArrayList<>();
    private long lastPushTime;
    private int pushCounter;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Drops the connection: the removals queued with onDisconnect() are carried out. */
    public void goOffline() {
        List<DatabaseReference> refs = new ArrayList<>(onDisconnectRemovals);
        onDisconnectRemovals.clear();
        for (DatabaseReference ref : refs) {
            ref.removeValue();
        }
    }

    /** A key that sorts after every key pushed before it. */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        return String.format("-%013d%05d", now, pushCounter);
    }

    /** A copy of what is stored at path, or null. */
    synchronized Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes every value at its path, then tells the listeners once, as one atomic update. */
    void set(List<String[]> paths, List<Object> values) {
        synchronized (this) {
            for (int i = 0; i < paths.size(); i++) {
                setIn(root, paths.get(i), 0, copy(values.get(i)));
            }
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registrations.contains(registration)) registration.refresh();
        }
    }

    /** Writes value at path below node; null removes it and any parent left empty. */
    @SuppressWarnings("unchecked")
    private static void setIn(Map<String, Object> node, String[] path, int i, Object value) {
        if (i == path.length - 1) {
            if (value == null) node.remove(path[i]);
            else node.put(path[i], value);
            return;
        }
        Object child = node.get(path[i]);
        if (!(child instanceof Map)) {
            if (value == null) return;
            child = new TreeMap<String, Object>();
            node.put(path[i], child);
        }
        setIn((Map<String, Object>) child, path, i + 1, value);
        if (((Map<?, ?>) child).isEmpty()) node.remove(path[i]);
    }

    /** Deep copy, so what listeners saw is never changed by a later write. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object v = copy(e.getValue());
            if (v != null) out.put(String.valueOf(e.getKey()), v);
        }
        return out.isEmpty() ? null : out;
    }
}
