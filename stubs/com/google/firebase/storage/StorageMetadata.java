package com.google.firebase.storage;

/** Stand-in for Firebase Storage metadata: the path a file was stored at. */
public class StorageMetadata {
    private final String path;

    StorageMetadata(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
