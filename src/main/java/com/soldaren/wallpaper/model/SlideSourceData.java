/*
 * A Parcelable pair of paths for a slide source: a full path and a thumbnail path. writeToParcel
 * writes path and then thumbPath, the Parcel constructor reads them in the same order, and either
 * one may be null.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SlideSourceData implements Parcelable {
    private String path;
    private String thumbPath;

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.thumbPath);
    }

    public SlideSourceData() {
    }

    protected SlideSourceData(Parcel in) {
        this.path = in.readString();
        this.thumbPath = in.readString();
    }

    /**
     * Lets Android rebuild the object from a Parcel and create typed arrays of it.
     */
    public static final Parcelable.Creator<SlideSourceData> CREATOR = new Parcelable.Creator<SlideSourceData>() {
        @Override
        public SlideSourceData createFromParcel(Parcel source) {
            return new SlideSourceData(source);
        }

        @Override
        public SlideSourceData[] newArray(int size) {
            return new SlideSourceData[size];
        }
    };
}
