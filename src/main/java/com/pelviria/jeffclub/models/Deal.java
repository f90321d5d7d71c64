/*
 * Holds one deal as read from JSON by Gson and passed between Android components as a Parcelable.
 * Snake_case keys reach the fields through @SerializedName, while storeId and burnDate carry no
 * annotation. writeToParcel and the Parcel constructor have to handle the fields in the same
 * order, with PageDetail, PermanentDeal and UsableStore nested as Parcelables and the burn date
 * flattened to a long.
 */
package com.pelviria.jeffclub.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Deal implements Parcelable {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    @SerializedName("list_title")
    protected String listTitle;

    @SerializedName("list_subtitle")
    protected String listSubtitle;

    @SerializedName("page_burned")
    protected PageDetail pageBurned;

    @SerializedName("permanent")
    protected PermanentDeal permanent;

    protected String storeId;

    /**
     * May be null; the Parcel code encodes that as -1.
     */
    protected Date burnDate;

    @SerializedName("usable_store")
    protected UsableStore usableStore;

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public String getListTitle() {
        return listTitle;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public String getListSubtitle() {
        return listSubtitle;
    }

    public void setListSubtitle(String listSubtitle) {
        this.listSubtitle = listSubtitle;
    }

    public PageDetail getPageBurned() {
        return pageBurned;
    }

    public void setPageBurned(PageDetail pageBurned) {
        this.pageBurned = pageBurned;
    }

    public PermanentDeal getPermanent() {
        return permanent;
    }

    public void setPermanent(PermanentDeal permanent) {
        this.permanent = permanent;
    }

    public Date getBurnDate() {
        return burnDate;
    }

    public void setBurnDate(Date burnDate) {
        this.burnDate = burnDate;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public UsableStore getUsableStore() {
        return usableStore;
    }

    public void setUsableStore(UsableStore usableStore) {
        this.usableStore = usableStore;
    }

    // PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.listTitle);
        dest.writeString(this.listSubtitle);
        dest.writeParcelable(this.pageBurned, flags);
        dest.writeParcelable(this.permanent, flags);
        dest.writeString(this.storeId);
        // A null date is written as -1 and read back as null; any other date is written as its
        // getTime() milliseconds and rebuilt with new Date.
        dest.writeLong(burnDate != null ? burnDate.getTime() : -1);
        dest.writeParcelable(this.usableStore, flags);
    }

    /**
     * Gson and callers use this no-argument constructor; restoring from a Parcel goes through the
     * protected one via CREATOR.
     */
    public Deal() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; each nested object gets its own class's
     * loader so readParcelable can find its CREATOR.
     */
    protected Deal(Parcel in) {
        this.listTitle = in.readString();
        this.listSubtitle = in.readString();
        this.pageBurned = in.readParcelable(PageDetail.class.getClassLoader());
        this.permanent = in.readParcelable(PermanentDeal.class.getClassLoader());
        this.storeId = in.readString();
        long tmpBurnDate = in.readLong();
        this.burnDate = tmpBurnDate == -1 ? null : new Date(tmpBurnDate);
        this.usableStore = in.readParcelable(UsableStore.class.getClassLoader());
    }

    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel source) {
            return new Deal(source);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
