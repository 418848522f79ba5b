package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (a sign-in service that is not served here): signed out
 * until a test or the start signs a user in with signIn(uid).
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signIn(String uid) {
        currentUser = new FirebaseUser(uid);
    }

    public void signOut() {
        currentUser = null;
    }
}
