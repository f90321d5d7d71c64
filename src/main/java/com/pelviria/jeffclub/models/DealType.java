/*
 * Enumerates the two deal types, DEFAULT and QUIZZ, each tied to its JSON string through Gson's
 * @SerializedName and returning that same string from toString, which equalsName also compares
 * against. In a Parcel a value travels only as its ordinal, written by writeToParcel and turned
 * back into a constant by CREATOR, so both sides depend on the declaration order.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum DealType implements Parcelable {
    @SerializedName("default")
    DEFAULT("default"),
    @SerializedName("quizz")
    QUIZZ("quizz");

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    private final String name;

    // ====================================================================================================================================================
    // CONSTRUCTOR
    // ====================================================================================================================================================

    private DealType(String s) {
        name = s;
    }

    // ====================================================================================================================================================
    // METHODS
    // ====================================================================================================================================================

    // COMPARING

    @Override
    public String toString() {
        // Returns the same string as the name field; e.g. QUIZZ gives "quizz".
        return equals(DEFAULT) ? "default" : equals(QUIZZ) ? "quizz" : name;
    }

    public boolean equalsName(String otherName) {
        // Case-sensitive: for QUIZZ, "Quizz" and null both return false.
        return otherName != null && name.equals(otherName);
    }

    // PARCELABLE

    public static final Parcelable.Creator<DealType> CREATOR = new Parcelable.Creator<DealType>() {
        public DealType createFromParcel(Parcel in) {
            // Ordinal 0 gives DEFAULT and 1 gives QUIZZ; any other int throws
            // ArrayIndexOutOfBoundsException.
            return DealType.values()[in.readInt()];
        }

        public DealType[] newArray(int size) {
            return new DealType[size];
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
}
