/*
 * Wraps the single name of the store where a deal may be used, so that it can travel in a Parcel.
 * The name is set only by JSON deserialization or by the Parcel constructor. writeToParcel writes
 * it, the constructor reads it back, and a null name stays null.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only store where a deal may be used. Only its name is shown.
 */
public class UsableStore implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String name;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getName() {
        return name;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        // Zero, as nothing but a string is written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    public UsableStore() {
    }

    protected UsableStore(Parcel in) {
        this.name = in.readString();
    }

    /**
     * Parcel looks up this static field to rebuild the object from the written name.
     */
    public static final Parcelable.Creator<UsableStore> CREATOR = new Parcelable.Creator<UsableStore>() {
        @Override
        public UsableStore createFromParcel(Parcel source) {
            return new UsableStore(source);
        }

        @Override
        public UsableStore[] newArray(int size) {
            return new UsableStore[size];
        }
    };
}
