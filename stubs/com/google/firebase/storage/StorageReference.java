package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Stand-in for a Firebase Storage reference: one path in the in-memory store. */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public String getPath() {
        return path;
    }

    /** Reads the whole file behind uri (file or content) and keeps it under this path. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            storage.files.put(path, bytes.toByteArray());
            return new UploadTask(new UploadTask.TaskSnapshot(new StorageMetadata(path)), null);
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }

    /** The stored bytes, or null when nothing was uploaded here. */
    byte[] bytes() {
        return storage.files.get(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
