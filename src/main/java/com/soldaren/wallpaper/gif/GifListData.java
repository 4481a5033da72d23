/*
 * Holds one GIF list entry (ids, links, name, a download count, uploader and float width and
 * height) and lets Android carry it between components inside a Parcel. The Parcel constructor and
 * writeToParcel must handle the eight fields in the same order and with the same types. CREATOR is
 * how the platform rebuilds single instances and arrays from a Parcel.
 */
package com.soldaren.wallpaper.gif;

import android.os.Parcel;
import android.os.Parcelable;

public class GifListData implements Parcelable {

    private String id;
    private String link;
    private String thumblink;
    private String name;
    private int downnum;
    private String uploader;
    private float width;
    private float height;

    /**
     * Reads four strings, an int, a string, then two floats, exactly as writeToParcel writes them.
     * Reordering either side shifts every later value into the wrong field.
     */
    protected GifListData(Parcel in) {
        id = in.readString();
        link = in.readString();
        thumblink = in.readString();
        name = in.readString();
        downnum = in.readInt();
        uploader = in.readString();
        width = in.readFloat();
        height = in.readFloat();
    }

    public GifListData() {

    }

    /**
     * The platform looks this static field up by name when unparceling, for example when the
     * detail fragment reads the entry its list fragment put into its arguments Bundle.
     */
    public static final Creator<GifListData> CREATOR = new Creator<GifListData>() {
        @Override
        public GifListData createFromParcel(Parcel in) {
            return new GifListData(in);
        }

        @Override
        public GifListData[] newArray(int size) {
            return new GifListData[size];
        }
    };

    public int getDownnum() {
        return downnum;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getThumblink() {
        return thumblink;
    }

    public String getUploader() {
        return uploader;
    }

    public float getWidth() {
        return width;
    }

    public void setDownnum(int downnum) {
        this.downnum = downnum;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumblink(String thumblink) {
        this.thumblink = thumblink;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. A field added to one
        // side must be added to the other at the same position.
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(thumblink);
        dest.writeString(name);
        dest.writeInt(downnum);
        dest.writeString(uploader);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }
}
