/*
 * Holds the title, text and image reference of one tutorial page and moves them through a Parcel.
 * writeToParcel and the Parcel constructor handle the three strings in the same order: title,
 * content, image. CREATOR rebuilds the page on the fragment side. There are no setters, so values
 * come from JSON deserialization or from the Parcel.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of the tutorial, handed to its fragment as a Parcelable argument.
 */
public class TutorialPage implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected String title;

    protected String content;

    /**
     * Kept as the string the API sends; nothing here loads or checks it.
     */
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
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.image);
    }

    public TutorialPage() {
    }

    /**
     * Same order as writeToParcel. Reading image before content would give the fragment the image
     * string as its text, with no error, since both are strings.
     */
    protected TutorialPage(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.image = in.readString();
    }

    public static final Parcelable.Creator<TutorialPage> CREATOR = new Parcelable.Creator<TutorialPage>() {
        @Override
        public TutorialPage createFromParcel(Parcel source) {
            return new TutorialPage(source);
        }

        @Override
        public TutorialPage[] newArray(int size) {
            return new TutorialPage[size];
        }
    };
}
