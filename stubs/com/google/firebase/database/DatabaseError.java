package com.google.firebase.database;

/** Stand-in for a Firebase Realtime Database error; the in-memory tree never cancels a listener. */
public class DatabaseError {
}
