/*
 * Holds one timeline entry: an id, a content text, a date string and a TLStatus. It can travel
 * between Android components as a Parcelable, through writeToParcel and the Parcel constructor
 * that CREATOR calls, or through Java serialization. The parcel layout is three strings followed
 * by one int for the status.
 */
package com.talvaza.jkmart.user.history.track.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TLItem implements Parcelable, Serializable {

    private String mId;
    private String mContent;
    private String mDate;
    private TLStatus mStatus;

    public TLItem() {
    }

    public TLItem(String mId, String mContent, String mDate, TLStatus mStatus) {
        this.mId = mId;
        this.mContent = mContent;
        this.mDate = mDate;
        this.mStatus = mStatus;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public TLStatus getmStatus() {
        return mStatus;
    }

    public void setmStatus(TLStatus mStatus) {
        this.mStatus = mStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mContent);
        dest.writeString(this.mDate);
        // The status is stored as its ordinal, with -1 standing for null. The reading constructor
        // must read the fields in this same order, and reordering TLStatus constants changes what
        // stored ordinals mean.
        dest.writeInt(this.mStatus == null ? -1 : this.mStatus.ordinal());
    }

    protected TLItem(Parcel in) {
        this.mId = in.readString();
        this.mContent = in.readString();
        this.mDate = in.readString();
        int tmpMStatus = in.readInt();
        // Mirrors writeToParcel: -1 restores null, and any other value indexes TLStatus.values(),
        // so 1 gives ACTIVE.
        this.mStatus = tmpMStatus == -1 ? null : TLStatus.values()[tmpMStatus];
    }

    /**
     * Android looks up CREATOR to rebuild TLItem objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TLItem> CREATOR = new Parcelable.Creator<TLItem>() {
        @Override
        public TLItem createFromParcel(Parcel source) {
            return new TLItem(source);
        }

        @Override
        public TLItem[] newArray(int size) {
            return new TLItem[size];
        }
    };
}
