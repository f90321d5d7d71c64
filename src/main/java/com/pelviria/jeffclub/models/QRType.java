/*
 * Enumerates four QR code types, WELCOME, BIRTHDAY, CLUB and PERMANENT, each tied to its JSON
 * string by Gson's @SerializedName and returning that same string from toString. equalsName
 * compares a raw string against it. In a Parcel a value is only its ordinal, so writeToParcel and
 * CREATOR depend on the declaration order staying fixed.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum QRType implements Parcelable {
    @SerializedName("welcome")
    WELCOME("welcome"),
    @SerializedName("birthday")
    BIRTHDAY("birthday"),
    @SerializedName("club")
    CLUB("club"),
    @SerializedName("permanent")
    PERMANENT("permanent");

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    private final String name;

    // ====================================================================================================================================================
    // CONSTRUCTOR
    // ====================================================================================================================================================

    private QRType(String s) {
        name = s;
    }

    // ====================================================================================================================================================
    // METHODS
    // ====================================================================================================================================================

    // COMPARING

    @Override
    public String toString() {
        // Every constant matches one branch, so name is only the fallback; e.g. CLUB gives "club".
        return equals(WELCOME) ? "welcome" : equals(BIRTHDAY) ? "birthday" : equals(CLUB) ? "club" : equals(PERMANENT) ? "permanent" : name;
    }

    public boolean equalsName(String otherName) {
        // Exact, case-sensitive match; null gives false.
        return otherName != null && name.equals(otherName);
    }

    // PARCELABLE

    public static final Parcelable.Creator<QRType> CREATOR = new Parcelable.Creator<QRType>() {
        public QRType createFromParcel(Parcel in) {
            // Ordinals 0 to 3 map back in declaration order, e.g. 3 gives PERMANENT; any other int
            // throws ArrayIndexOutOfBoundsException.
            return QRType.values()[in.readInt()];
        }

        public QRType[] newArray(int size) {
            return new QRType[size];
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
