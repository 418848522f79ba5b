package com.google.firebase.database;

/** Stand-in for Firebase's OnDisconnect: the write is queued until FirebaseDatabase.goOffline(). */
public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void removeValue() {
        ref.database.onDisconnectRemovals.add(ref);
    }
}
