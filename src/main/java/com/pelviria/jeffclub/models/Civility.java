/*
 * Enumerates three civility values, each tied through Gson's @SerializedName to the JSON string it
 * is read from and written as; toString and equalsName use the same strings, and getValue turns a
 * constant into its localized label. In a Parcel a value travels only as its ordinal, so
 * writeToParcel and CREATOR agree only while the declaration order stays the same.
 */
package com.pelviria.jeffclub.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pelviria.jeffclub.R;

public enum Civility implements Parcelable {
    @SerializedName("mr")
    MR("mr"),
    @SerializedName("mm")
    MM("mm"),
    @SerializedName("ms")
    MS("ms");

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    private final String name;

    // ====================================================================================================================================================
    // CONSTRUCTOR
    // ====================================================================================================================================================

    private Civility(String s) {
        name = s;
    }

    // ====================================================================================================================================================
    // METHODS
    // ====================================================================================================================================================

    // COMPARING

    @Override
    public String toString() {
        // Each constant returns the same string as its name field, e.g. MM gives "mm"; name is
        // only the fallback.
        return equals(MR) ? "mr" : equals(MM) ? "mm" : equals(MS) ? "ms" : name;
    }

    public boolean equalsName(String otherName) {
        // Exact, case-sensitive match: for MR, "mr" gives true while "MR" and null give false.
        return otherName != null && name.equals(otherName);
    }

    // PARCELABLE

    public static final Parcelable.Creator<Civility> CREATOR = new Parcelable.Creator<Civility>() {
        public Civility createFromParcel(Parcel in) {
            // Turns the ordinal from writeToParcel back into a constant, e.g. 2 gives MS; an int
            // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return Civility.values()[in.readInt()];
        }

        public Civility[] newArray(int size) {
            return new Civility[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // GETTERS & SETTERS

    public String getValue(Context context) {
        // MM is labelled with the register_civility_field_mrs string; the final empty string is
        // only reached by a constant none of the three branches match.
        return equals(MR) ? context.getString(R.string.register_civility_field_mr) : equals(MM) ? context.getString(R.string.register_civility_field_mrs) : equals(MS) ? context.getString(R.string.register_civility_field_ms) : "";
    }
}
