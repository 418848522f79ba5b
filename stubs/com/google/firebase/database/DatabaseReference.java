package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Stand-in for a Firebase Realtime Database reference: one path in the in-memory tree. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        this(database, path.isEmpty() ? new String[0] : path.split("/"));
    }

    private DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, 0, false, null);
    }

    public DatabaseReference child(String childPath) {
        String[] more = childPath.split("/");
        String[] joined = Arrays.copyOf(path, path.length + more.length);
        System.arraycopy(more, 0, joined, path.length, more.length);
        return new DatabaseReference(database, joined);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return key();
    }

    /**
     * Here listeners run synchronously before setValue returns, and nothing is returned; the
     * Firebase SDK returns a Task<Void> and delivers events on the main thread.
     */
    public void setValue(Object value) {
        database.set(Collections.singletonList(path), Collections.singletonList(value));
    }

    public void removeValue() {
        setValue(null);
    }

    /** Writes each entry below this reference; a key may be a path such as "a/b". */
    public void updateChildren(Map<String, Object> update) {
        List<String[]> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(child(e.getKey()).path);
            values.add(e.getValue());
        }
        database.set(paths, values);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }
}
