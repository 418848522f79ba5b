package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Stand-in for a Firebase Realtime Database query: the children of one node, filtered and limited. */
public class Query {
    final FirebaseDatabase database;
    final String[] path;
    private final int limitToLast;
    private final boolean orderByValue;
    private final Object equalTo;

    Query(FirebaseDatabase database, String[] path, int limitToLast, boolean orderByValue, Object equalTo) {
        this.database = database;
        this.path = path;
        this.limitToLast = limitToLast;
        this.orderByValue = orderByValue;
        this.equalTo = equalTo;
    }

    /**
     * A limit of 0 or less means no limit here; Firebase throws IllegalArgumentException for a
     * limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, limit, orderByValue, equalTo);
    }

    /**
     * Only recorded here: view() keeps key order, whereas Firebase sorts children by value, and
     * refresh never calls onChildMoved.
     */
    public Query orderByValue() {
        return new Query(database, path, limitToLast, true, equalTo);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, limitToLast, orderByValue, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(new Registration(listener, null));
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(new Registration(null, listener));
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.registrations.removeIf(r -> r.childListener == listener && r.query == this);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.registrations.removeIf(r -> r.valueListener == listener && r.query == this);
    }

    private void register(Registration registration) {
        database.registrations.add(registration);
        // The listener hears the current data during the add call itself; Firebase delivers the
        // first event later, on the main thread.
        registration.refresh();
    }

    String key() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** The children this query selects, in key order (keys are ordered the same when values are equal). */
    Map<String, Object> view() {
        Map<String, Object> out = new LinkedHashMap<>();
        Object node = database.get(path);
        if (!(node instanceof Map)) return out;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            if (equalTo == null || Objects.equals(equalTo, e.getValue())) {
                out.put((String) e.getKey(), e.getValue());
            }
        }
        List<String> keys = new ArrayList<>(out.keySet());
        for (int i = 0; limitToLast > 0 && i < keys.size() - limitToLast; i++) {
            out.remove(keys.get(i));
        }
        return out;
    }

    /** A listener on this query and what it was last told. */
    final class Registration {
        final Query query = Query.this;
        final ChildEventListener childListener;
        final ValueEventListener valueListener;
        private Map<String, Object> seen;
        private boolean told;
        private Object value;

        Registration(ChildEventListener childListener, ValueEventListener valueListener) {
            this.childListener = childListener;
            this.valueListener = valueListener;
        }

        void refresh() {
            if (valueListener != null) {
                Object node = database.get(path);
                Object now = node instanceof Map ? view() : node;
                if (now instanceof Map && ((Map<?, ?>) now).isEmpty()) now = null;
                if (!told || !Objects.equals(value, now)) {
                    told = true;
                    value = now;
                    valueListener.onDataChange(new DataSnapshot(key(), now));
                }
                return;
            }
            Map<String, Object> now = view();
            Map<String, Object> before = seen;
            seen = now;
            if (before == null) before = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    childListener.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                if (!before.containsKey(e.getKey())) {
                    childListener.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
                } else if (!before.get(e.getKey()).equals(e.getValue())) {
                    childListener.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), previous);
                }
                previous = e.getKey();
            }
        }
    }
}
