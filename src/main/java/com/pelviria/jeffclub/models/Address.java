/*
 * Holds a street, zipcode and city as strings, with setters so a form can change them and a
 * Parcelable form so the object can travel between screens. writeToParcel and the Parcel
 * constructor must write and read the three strings in the same order: street, zipcode, city.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Postal address of a store or of the member's profile. The profile form edits it in place.
 */
public class Address implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String street;

    protected String zipcode;

    protected String city;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Second address line, zipcode then city.
     */
    public String getZipCity() {
        // Built by plain concatenation: zipcode 69002 and city Lyon give "69002 Lyon"; a null
        // field appears as the text null, as in "null Lyon".
        return zipcode + " " + city;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null and read back as null, so an unset field stays unset
        // after the round trip.
        dest.writeString(this.street);
        dest.writeString(this.zipcode);
        dest.writeString(this.city);
    }

    /**
     * The empty constructor leaves all three fields null.
     */
    public Address() {
    }

    protected Address(Parcel in) {
        this.street = in.readString();
        this.zipcode = in.readString();
        this.city = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild an Address from a parcel or to make a
     * typed array.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
