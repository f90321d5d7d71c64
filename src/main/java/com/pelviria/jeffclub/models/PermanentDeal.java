/*
 * Holds a permanent deal as read from JSON by Gson: two image strings, a background color, an
 * unavailable title and message with a color for each, and the last burn date. Each field is
 * mapped from a snake_case key through @SerializedName and has a plain getter and setter. Deal
 * nests it as a Parcelable, so writeToParcel and the Parcel constructor have to keep the same
 * order: seven strings, then the date as a long.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PermanentDeal implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    @SerializedName("page_image")
    protected String pageImage;

    @SerializedName("list_image")
    protected String listImage;

    /**
     * Kept as the raw string from JSON, like the two other color fields; nothing here parses or
     * checks it.
     */
    @SerializedName("background_color")
    protected String backgroundColor;

    @SerializedName("unavailable_title")
    protected String unavailableTitle;

    @SerializedName("unavailable_title_color")
    protected String unavailableTitleColor;

    @SerializedName("unavailable_message")
    protected String unavailableMessage;

    @SerializedName("unavailable_message_color")
    protected String unavailableMessageColor;

    /**
     * Null when absent; the Parcel code encodes that as -1.
     */
    @SerializedName("last_burn_date")
    protected Date lastBurnDate;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getPageImage() {
        return pageImage;
    }

    public void setPageImage(String pageImage) {
        this.pageImage = pageImage;
    }

    public String getListImage() {
        return listImage;
    }

    public void setListImage(String listImage) {
        this.listImage = listImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getUnavailableTitle() {
        return unavailableTitle;
    }

    public void setUnavailableTitle(String unavailableTitle) {
        this.unavailableTitle = unavailableTitle;
    }

    public String getUnavailableTitleColor() {
        return unavailableTitleColor;
    }

    public void setUnavailableTitleColor(String unavailableTitleColor) {
        this.unavailableTitleColor = unavailableTitleColor;
    }

    public String getUnavailableMessage() {
        return unavailableMessage;
    }

    public void setUnavailableMessage(String unavailableMessage) {
        this.unavailableMessage = unavailableMessage;
    }

    public String getUnavailableMessageColor() {
        return unavailableMessageColor;
    }

    public void setUnavailableMessageColor(String unavailableMessageColor) {
        this.unavailableMessageColor = unavailableMessageColor;
    }

    public Date getLastBurnDate() {
        return lastBurnDate;
    }

    public void setLastBurnDate(Date lastBurnDate) {
        this.lastBurnDate = lastBurnDate;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageImage);
        dest.writeString(this.listImage);
        dest.writeString(this.backgroundColor);
        dest.writeString(this.unavailableTitle);
        dest.writeString(this.unavailableTitleColor);
        dest.writeString(this.unavailableMessage);
        dest.writeString(this.unavailableMessageColor);
        // Null is written as -1 and -1 is read back as null, so an unset date survives the round
        // trip.
        dest.writeLong(lastBurnDate != null ? lastBurnDate.getTime() : -1);
    }

    /**
     * Gson and callers use this constructor; Parcel restores go through the protected one below.
     */
    public PermanentDeal() {
    }

    /**
     * Mirrors writeToParcel field by field; since all seven leading fields are strings, reordering
     * two readString calls would swap their values without any error.
     */
    protected PermanentDeal(Parcel in) {
        this.pageImage = in.readString();
        this.listImage = in.readString();
        this.backgroundColor = in.readString();
        this.unavailableTitle = in.readString();
        this.unavailableTitleColor = in.readString();
        this.unavailableMessage = in.readString();
        this.unavailableMessageColor = in.readString();
        long tmpLastBurnDate = in.readLong();
        this.lastBurnDate = tmpLastBurnDate == -1 ? null : new Date(tmpLastBurnDate);
    }

    /**
     * Deal's readParcelable locates this CREATOR through PermanentDeal's class loader.
     */
    public static final Parcelable.Creator<PermanentDeal> CREATOR = new Parcelable.Creator<PermanentDeal>() {
        @Override
        public PermanentDeal createFromParcel(Parcel source) {
            return new PermanentDeal(source);
        }

        @Override
        public PermanentDeal[] newArray(int size) {
            return new PermanentDeal[size];
        }
    };
}
