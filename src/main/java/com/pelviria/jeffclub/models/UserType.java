/*
 * Lists the account kinds that the email-exists check can return, and lets them be passed between
 * Android components. Gson reads the JSON strings through @SerializedName, from() and getUserTypes
 * convert raw strings, and the Parcelable methods write and read only the ordinal.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public enum UserType implements Parcelable {

    @SerializedName("web")
    Web("web"),
    @SerializedName("club")
    Club("club");

    private String value;

    UserType(String value) {
        this.value = value;
    }

    /**
     * Returns null rather than a default for an unknown or null value, so callers must check the
     * result.
     */
    @Nullable
    public static UserType from(@Nullable final String value) {
        for (final UserType e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }

        return null;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    /**
     * Drops unknown strings, so ["web", "pro", "club"] gives [Web, Club]; a null list throws at
     * the for-each.
     */
    @NonNull
    public static List<UserType> getUserTypes(List<String> list) {
        List<UserType> listUserType = new ArrayList<>();
        for (String u : list) {
            UserType type = UserType.from(u);
            if (type != null) {
                listUserType.add(type);
            }
        }

        return listUserType;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Only the ordinal is written, so createFromParcel must read it back the same way, and
     * reordering or inserting constants changes what an already written parcel decodes to.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<UserType> CREATOR = new Parcelable.Creator<UserType>() {
        @Override
        public UserType createFromParcel(Parcel in) {
            return UserType.values()[in.readInt()];
        }
        @Override
        public UserType[] newArray(int size) {
            return new UserType[size];
        }
    };
}
