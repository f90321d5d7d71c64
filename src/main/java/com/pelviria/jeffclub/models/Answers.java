/*
 * Holds one answer choice as an id, title, text and image, readable through getters only and
 * passed between screens as a Parcelable. It has no setters, so the values come from direct field
 * access or from the Parcel constructor, which reads the id first and then the three strings in
 * the order writeToParcel writes them.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer choice of an internal survey. The id is what is sent back when voting; the image may
 * be null.
 */
public class Answers implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    protected int id;

    protected String title;

    protected String text;

    protected String image;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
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
        // The int id goes first; moving it would shift every string read in the Parcel
        // constructor.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.image);
    }

    /**
     * An empty answer has id 0 and null strings.
     */
    public Answers() {
    }

    protected Answers(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.text = in.readString();
        this.image = in.readString();
    }

    /**
     * Static CREATOR is the entry point Android uses to rebuild answers from a parcel.
     */
    public static final Parcelable.Creator<Answers> CREATOR = new Parcelable.Creator<Answers>() {
        @Override
        public Answers createFromParcel(Parcel source) {
            return new Answers(source);
        }

        @Override
        public Answers[] newArray(int size) {
            return new Answers[size];
        }
    };
}
