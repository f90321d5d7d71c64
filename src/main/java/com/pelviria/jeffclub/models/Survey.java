/*
 * Holds a survey as read from JSON by Gson and passed between components as a Parcelable: a burned
 * flag, an external string, a list of internal Answers, a PageDetail read from page_voted and a
 * selected answer. writeToParcel and the Parcel constructor have to handle these five fields in
 * the same order, each with the matching Parcel call.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Survey implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    @SerializedName("burned")
    protected Boolean dealWasBurned;

    protected String external;

    protected ArrayList<Answers> internal;

    @SerializedName("page_voted")
    protected PageDetail pageVoted;

    protected Answers selectedAnswer;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public boolean isDealBurned() {
        // Only Boolean.TRUE gives true; both null and false give false.
        return (dealWasBurned != null ? dealWasBurned : false);
    }

    public void setDealBurned(Boolean dealBurned) {
        dealWasBurned = dealBurned;
    }

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public ArrayList<Answers> getInternal() {
        return internal;
    }

    public void setInternal(ArrayList<Answers> internal) {
        this.internal = internal;
    }

    public PageDetail getPageVoted() {
        return pageVoted;
    }

    public void setPageVoted(PageDetail pageVoted) {
        this.pageVoted = pageVoted;
    }

    public Answers getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(Answers selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, which lets it carry a null Boolean; readValue
        // in the constructor reverses it.
        dest.writeValue(this.dealWasBurned);
        dest.writeString(this.external);
        // Writes the count and then each element without class names; createTypedArrayList
        // rebuilds them with Answers.CREATOR, and a null list comes back as null.
        dest.writeTypedList(this.internal);
        dest.writeParcelable(this.pageVoted, flags);
        dest.writeParcelable(this.selectedAnswer, flags);
    }

    public Survey() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected Survey(Parcel in) {
        this.dealWasBurned = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.external = in.readString();
        this.internal = in.createTypedArrayList(Answers.CREATOR);
        this.pageVoted = in.readParcelable(PageDetail.class.getClassLoader());
        this.selectedAnswer = in.readParcelable(Answers.class.getClassLoader());
    }

    public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        @Override
        public Survey createFromParcel(Parcel source) {
            return new Survey(source);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };
}
