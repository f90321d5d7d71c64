/*
 * Holds one day's opening and closing texts for a store and moves them through a Parcel as entries
 * of Store's opening hours list. There are no setters, so the fields are filled either by JSON
 * deserialization or by the Parcel constructor. writeToParcel and the Parcel constructor must keep
 * the same order of the three strings. CREATOR is what rebuilds each entry when a Store reads its
 * list back.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Opening hours of a store for one day, kept as the free texts of the JSON (for example "Fermé").
 */
public class OpeningHour implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String day;

    protected String open;

    protected String close;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getDay() {
        return day;
    }

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        // Zero, as the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.day);
        dest.writeString(this.open);
        dest.writeString(this.close);
    }

    public OpeningHour() {
    }

    /**
     * Reads day, open, close in the order they were written. Swapping two reads would silently
     * move, say, the closing text into open, since all three are strings.
     */
    protected OpeningHour(Parcel in) {
        this.day = in.readString();
        this.open = in.readString();
        this.close = in.readString();
    }

    public static final Parcelable.Creator<OpeningHour> CREATOR = new Parcelable.Creator<OpeningHour>() {
        @Override
        public OpeningHour createFromParcel(Parcel source) {
            return new OpeningHour(source);
        }

        @Override
        public OpeningHour[] newArray(int size) {
            return new OpeningHour[size];
        }
    };
}
