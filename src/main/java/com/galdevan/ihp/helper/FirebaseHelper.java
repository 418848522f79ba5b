package com.galdevan.ihp.helper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseHelper {
    /** Each chat channel lives under channels/<id>, with its messages and typing flags. */
    public static DatabaseReference getChannelsRef() {
        return FirebaseDatabase.getInstance().getReference("channels");
    }
}
