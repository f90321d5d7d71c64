/*
 * Store data read from the API and carried between screens in a Parcel, with nested Address,
 * Coordinates, OpeningHour and Edito values. writeToParcel writes the ten fields in a fixed order,
 * and the Parcel constructor reads them back in that order using each nested type's class loader
 * or CREATOR. equals and hashCode use only id, so lists, contains and hash sets treat two copies
 * with the same id as one store, whatever their other fields hold.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Store as returned by the API and passed between screens as a Parcelable. Two stores are equal
 * when their ids are, so a favorite store read from the cached profile matches the same store in
 * a freshly loaded list.
 */
public class Store implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String id;

    protected String name;

    protected String image;

    protected String phone;

    protected String fax;

    protected Address address;

    protected Coordinates coordinates;

    @SerializedName("opening_hours")
    protected ArrayList<OpeningHour> openingHours;

    @SerializedName("opening_special")
    protected String openingSpecial;

    protected ArrayList<Edito> editos;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public Address getAddress() {
        return address;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public ArrayList<OpeningHour> getOpeningHours() {
        return openingHours;
    }

    public String getOpeningSpecial() {
        return openingSpecial;
    }

    public ArrayList<Edito> getEditos() {
        return editos;
    }

    // COMPARING

    @Override
    public boolean equals(Object o) {
        // Two stores with id "12" are equal even if one has an older name or no editos. A store
        // with a null id is equal to none, and instanceof makes a null argument give false.
        return o instanceof Store && id != null && id.equals(((Store) o).id);
    }

    @Override
    public int hashCode() {
        // Follows equals: equal ids give equal hashes, and a null id gives 0.
        return id != null ? id.hashCode() : 0;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.phone);
        dest.writeString(this.fax);
        // Nested Parcelables are written with their class name, so a null address or null
        // coordinates come back as null.
        dest.writeParcelable(this.address, flags);
        dest.writeParcelable(this.coordinates, flags);
        // writeTypedList writes the size first, or -1 for a null list, so createTypedArrayList
        // returns null rather than an empty list.
        dest.writeTypedList(this.openingHours);
        dest.writeString(this.openingSpecial);
        dest.writeTypedList(this.editos);
    }

    public Store() {
    }

    /**
     * Reads must follow the exact order of writeToParcel.
     */
    protected Store(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.phone = in.readString();
        this.fax = in.readString();
        // The class loader lets the Parcel find Address's CREATOR from the class name that
        // writeParcelable wrote.
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.coordinates = in.readParcelable(Coordinates.class.getClassLoader());
        // Each entry is rebuilt by OpeningHour.CREATOR, so that class's own read order matters
        // here as well.
        this.openingHours = in.createTypedArrayList(OpeningHour.CREATOR);
        this.openingSpecial = in.readString();
        this.editos = in.createTypedArrayList(Edito.CREATOR);
    }

    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };
}
