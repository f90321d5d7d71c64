/*
 * Holds a latitude and longitude as doubles, read from JSON under either of two key names and
 * passed between screens as a Parcelable. The parcel form writes latitude then longitude, and the
 * Parcel constructor reads them back in that order.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Latitude and longitude of a store, or of a geocoded place (whose JSON names them lat and lng).
 */
public class Coordinates implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    @SerializedName(value = "latitude", alternate = "lat")
    protected double latitude;

    /**
     * Gson accepts longitude or lng when reading and writes longitude; with neither key present
     * the field stays 0.0, which is also a valid coordinate.
     */
    @SerializedName(value = "longitude", alternate = "lng")
    protected double longitude;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Doubles keep their full precision through the parcel.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Both fields start at 0.0.
     */
    public Coordinates() {
    }

    protected Coordinates(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<Coordinates> CREATOR = new Parcelable.Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel source) {
            return new Coordinates(source);
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };
}
