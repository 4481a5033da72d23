/*
 * Holds one slide source, a media path and its thumbnail path, and makes it Parcelable so it can
 * be passed through Android parcels such as Intent extras.
 */
package com.soldaren.slidevideo.slide;

import android.os.Parcel;
import android.os.Parcelable;

public class SlideSourceData implements Parcelable {
    private String path;
    private String thumbPath;

    public SlideSourceData(){
    }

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

    /**
     * Writes path and then thumbPath. The Parcel constructor reads them back in the same order, so
     * the two must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(path);
        parcel.writeString(thumbPath);
    }

    protected SlideSourceData(Parcel in) {
        path = in.readString();
        thumbPath = in.readString();
    }

    /**
     * The Parcelable contract needs this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SlideSourceData> CREATOR = new Creator<SlideSourceData>() {
        @Override
        public SlideSourceData createFromParcel(Parcel in) {
            return new SlideSourceData(in);
        }

        @Override
        public SlideSourceData[] newArray(int size) {
            return new SlideSourceData[size];
        }
    };
}
