package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.Map;

/** Stand-in for a Firebase Realtime Database snapshot: a key and a copy of the value under it. */
public class DataSnapshot {
    private static final Gson GSON = new Gson();
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** Fills a new T from the stored map, field by field, as Firebase does for model classes. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), valueType);
    }
}
