/*
 * Holds either a finished result or an error, and each listener method fires only for its own
 * case.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/** Stand-in for a Firebase Storage upload: already finished, so listeners are told at once. */
public class UploadTask {
    private final TaskSnapshot result;
    private final Exception error;

    UploadTask(TaskSnapshot result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<TaskSnapshot> listener) {
        if (result != null) listener.onSuccess(result);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        if (error != null) listener.onFailure(error);
        return this;
    }

    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
