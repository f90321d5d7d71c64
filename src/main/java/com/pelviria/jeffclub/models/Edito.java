/*
 * Holds the title, content and image of a news block as strings with getters only, and carries
 * them between screens as a Parcelable. writeToParcel and the Parcel constructor must agree on the
 * order title, content, image.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * News block shown on a store's page. A null or empty image or content hides that part.
 */
public class Edito implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String title;

    /**
     * Content and image may be null; the class itself does no check, leaving that to the code that
     * shows the block.
     */
    protected String content;

    protected String image;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip as null.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.image);
    }

    public Edito() {
    }

    protected Edito(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.image = in.readString();
    }

    /**
     * Android looks up this CREATOR to rebuild an Edito from a parcel.
     */
    public static final Parcelable.Creator<Edito> CREATOR = new Parcelable.Creator<Edito>() {
        @Override
        public Edito createFromParcel(Parcel source) {
            return new Edito(source);
        }

        @Override
        public Edito[] newArray(int size) {
            return new Edito[size];
        }
    };
}
