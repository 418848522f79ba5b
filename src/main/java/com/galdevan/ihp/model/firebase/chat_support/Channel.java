/*
 * Immutable id-and-name pair for a chat channel. It is Parcelable so it can ride in an Intent
 * extra, as ChatTest passes it under "KEY_CHANNEL".
 */
package com.galdevan.ihp.model.firebase.chat_support;

import android.os.Parcel;
import android.os.Parcelable;

/** A chat channel: its id under channels/ in the database and the name shown for it. */
public class Channel implements Parcelable {
    private final String id;
    private final String name;

    public Channel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so id is read before name, which matches the
            // order writeToParcel writes them.
            return new Channel(in.readString(), in.readString());
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
