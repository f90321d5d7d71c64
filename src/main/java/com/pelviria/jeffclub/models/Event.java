package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

/**
 * Event as returned by the API (read by EventDeserializer), cached as JSON by SharedUtils (read by
 * plain Gson, under the same names) and passed between screens as a Parcelable. Two events are
 * equal when their ids are, so an event can be found again in a freshly parsed list.
 */
public class Event implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    @SerializedName("id")
    protected int id;

    @SerializedName("main_image")
    protected String mainImage;

    @SerializedName("background_image")
    protected String backgroundImage;

    @SerializedName("background_color")
    protected String backgroundColor;

    @SerializedName("page_detail")
    protected PageDetail pageDetail;

    @SerializedName("deal")
    protected Deal deal;

    @SerializedName("survey")
    protected Survey survey;

    /**
     * Position in the cached list, set by SharedUtils when loading; never sent by the server, and
     * transient so the cached JSON leaves it out.
     */
    protected transient int index;

    /**
     * Orders events by the index set when loading the cache. Static, so Gson skips it.
     */
    public static Comparator<Event> SortComparator = (event1, event2) -> event1.index - event2.index;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public PageDetail getPageDetail() {
        return pageDetail;
    }

    public void setPageDetail(PageDetail pageDetail) {
        this.pageDetail = pageDetail;
    }

    public Deal getDeal() {
        return deal;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A permanent event always has a deal with its permanent part.
     */
    public boolean isPermanent() {
        return deal != null && deal.getPermanent() != null;
    }

    /**
     * A deal that can still be burned: there is a deal, and no survey tells it was burned already.
     */
    public boolean hasBurnableDeal() {
        return deal != null && (survey == null || !survey.isDealBurned());
    }

    // COMPARING

    @Override
    public boolean equals(Object o) {
        return o instanceof Event && ((Event) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.mainImage);
        dest.writeString(this.backgroundImage);
        dest.writeString(this.backgroundColor);
        dest.writeParcelable(this.pageDetail, flags);
        dest.writeParcelable(this.deal, flags);
        dest.writeParcelable(this.survey, flags);
        dest.writeInt(this.index);
    }

    public Event() {
    }

    /**
     * Reads must follow the exact order of writeToParcel.
     */
    protected Event(Parcel in) {
        this.id = in.readInt();
        this.mainImage = in.readString();
        this.backgroundImage = in.readString();
        this.backgroundColor = in.readString();
        this.pageDetail = in.readParcelable(PageDetail.class.getClassLoader());
        this.deal = in.readParcelable(Deal.class.getClassLoader());
        this.survey = in.readParcelable(Survey.class.getClassLoader());
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
