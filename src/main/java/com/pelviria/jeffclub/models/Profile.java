/*
 * Plain data of a member's profile, which Gson fills from the API's JSON through the
 * @SerializedName keys, including the nested Civility, Address, Store, UserType list and Message.
 * Nothing here validates or converts values, and a key missing from the JSON leaves its field
 * null. Every field has a getter and all but groups and message have a setter, so those two can
 * only be set by parsing.
 */
package com.pelviria.jeffclub.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Member's profile as returned by the API and cached as JSON. A profile without email is a
 * refusal, whose reason is in message.
 */
public class Profile {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    @SerializedName("civility")
    protected Civility civility;

    @SerializedName("firstname")
    protected String firstname;

    @SerializedName("lastname")
    protected String lastname;

    @SerializedName("email")
    protected String email;

    /**
     * Gson turns the JSON text into a Date; text it cannot parse throws a JsonSyntaxException
     * instead of leaving the field null.
     */
    @SerializedName("birthdate")
    protected Date birthdate;

    @SerializedName("address")
    protected Address address;

    /**
     * Store.equals compares ids only, so this copy matches the same store in another list even
     * when its other fields differ.
     */
    @SerializedName("favorite_store")
    protected Store favoriteStore;

    @SerializedName("groups")
    protected ArrayList<UserType> groups;

    /**
     * Read-only, like groups: set only when Gson parses the "message" key.
     */
    @SerializedName("message")
    protected Message message;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public Civility getCivility() {
        return civility;
    }

    public void setCivility(Civility civility) {
        this.civility = civility;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Store getFavoriteStore() {
        return favoriteStore;
    }

    public void setFavoriteStore(Store favoriteStore) {
        this.favoriteStore = favoriteStore;
    }

    public ArrayList<UserType> getGroups() {
        return groups;
    }

    public Message getMessage() {
        return message;
    }
}
