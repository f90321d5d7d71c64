/*
 * Carries the four texts of one step of the deal detail page and passes them through a Parcel.
 * writeToParcel writes title, subtitle, header, body, and the Parcel constructor reads them back
 * in that same order, so both must change together. There are no setters, so values come from JSON
 * deserialization or from the Parcel. A null text comes back from the round trip as null, because
 * writeString and readString carry null.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Texts of one step of the deal detail page. Each text may be null, which hides its view.
 */
public class PageDetail implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String title;

    protected String subtitle;

    protected String header;

    protected String body;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        // Zero: only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.header);
        dest.writeString(this.body);
    }

    public PageDetail() {
    }

    /**
     * Must mirror writeToParcel. A read out of order would swap texts without any error, since all
     * four are strings; for example, the header would end up shown as the subtitle.
     */
    protected PageDetail(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.header = in.readString();
        this.body = in.readString();
    }

    public static final Parcelable.Creator<PageDetail> CREATOR = new Parcelable.Creator<PageDetail>() {
        @Override
        public PageDetail createFromParcel(Parcel source) {
            return new PageDetail(source);
        }

        @Override
        public PageDetail[] newArray(int size) {
            return new PageDetail[size];
        }
    };
}
