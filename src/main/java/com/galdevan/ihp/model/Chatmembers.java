/*
 * Immutable holder of five display strings for a chat member. It is Parcelable so a whole list can
 * travel in an Intent extra. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order through the main constructor.
 */
package com.galdevan.ihp.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A member in the members list, handed to MessageMembersActivity in a Parcel. */
public class Chatmembers implements Parcelable {
    private final String name;
    private final String occupation;
    private final String lastActive;
    private final String distance;
    private final String img;

    public Chatmembers(String name, String occupation, String lastActive, String distance, String img) {
        this.name = name;
        this.occupation = occupation;
        this.lastActive = lastActive;
        this.distance = distance;
        this.img = img;
    }

    protected Chatmembers(Parcel in) {
        // Arguments are evaluated left to right, so this reads name, occupation, lastActive,
        // distance and img exactly as writeToParcel wrote them. Adding or reordering a field means
        // changing both places, or values land in the wrong fields.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild members, for example in
     * getParcelableArrayListExtra.
     */
    public static final Creator<Chatmembers> CREATOR = new Creator<Chatmembers>() {
        @Override
        public Chatmembers createFromParcel(Parcel in) {
            return new Chatmembers(in);
        }

        @Override
        public Chatmembers[] newArray(int size) {
            return new Chatmembers[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getLastActive() {
        return lastActive;
    }

    public String getDistance() {
        return distance;
    }

    public String getImg() {
        return img;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(occupation);
        dest.writeString(lastActive);
        dest.writeString(distance);
        dest.writeString(img);
    }
}
