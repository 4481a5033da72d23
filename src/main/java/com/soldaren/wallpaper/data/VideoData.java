/*
 * Holds the metadata of one video record and passes it between Android components through a
 * Parcel. The no-argument constructor sets every string, including the inherited name, author and
 * uploader, to "" and every number to zero, so a fresh object has no null strings. writeToParcel
 * and the Parcel constructor must use the same field order, and CREATOR calls that constructor to
 * rebuild objects.
 */
package com.soldaren.wallpaper.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.utils.StringUtils;

public class VideoData extends BaseData implements Parcelable {
    public String url;
    public String preview_url;
    public String thumb_url;
    public String webp_url;
    public boolean has_sound;
    public String intro;
    public int size_in_byte;
    public int category;
    public int view_count;
    public int set_count;
    public int praise_count;
    public String upload_date;
    public String user_token;
    public String user_id;
    public String user_pic_url;
    public int duration;
    public String from; //视频来源
    public int isnew;
    public int downnum;
    public int sharenum;
    public String path;
    public String uname;
    public int suid;

    /**
     * suid is not assigned here and keeps Java's default of 0.
     */
    public VideoData(){
        name = "";
        author = "";
        uploader = "";
        dataid  = 0;
        url = "";
        preview_url         = "";
        thumb_url           = "";
        webp_url            = "";
        has_sound           = false;
        intro               = "";
        size_in_byte        = 0;
        category            = 0;
        view_count          = 0;
        set_count           = 0;
        praise_count        = 0;
        upload_date         = "";
        user_token          = "";
        user_id             = "";
        user_pic_url        = "";
        duration            = 0;
        from                = "";
        isnew               = 0;
        downnum             = 0;
        sharenum            = 0;
        path                = "";
        uname               = "";
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  VideoData){
            // Two records match when they share a nonzero dataid, or when this record's path is
            // non-empty and equal to the other's. For example, dataid 5 against 5 matches whatever
            // the paths are, while two records with dataid 0 and the same path "/v.mp4" match
            // through the second test. A null argument fails instanceof and returns false.
            return  dataid != 0 && dataid == ((VideoData)obj).dataid ||
                    null != path && path.length() > 0 && StringUtils.isEqual(path, ((VideoData)obj).path);
        }
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with the Parcel constructor: adding, removing or
        // reordering a field here without the same change there shifts every later read onto the
        // wrong field.
        dest.writeString(this.url);
        dest.writeString(this.preview_url);
        dest.writeString(this.thumb_url);
        dest.writeString(this.webp_url);
        // The boolean is written as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.has_sound ? (byte) 1 : (byte) 0);
        dest.writeString(this.intro);
        dest.writeInt(this.size_in_byte);
        dest.writeInt(this.category);
        dest.writeInt(this.view_count);
        dest.writeInt(this.set_count);
        dest.writeInt(this.praise_count);
        dest.writeString(this.upload_date);
        dest.writeString(this.user_token);
        dest.writeString(this.user_id);
        dest.writeString(this.user_pic_url);
        dest.writeInt(this.duration);
        dest.writeString(this.from);
        dest.writeInt(this.isnew);
        dest.writeInt(this.downnum);
        dest.writeInt(this.sharenum);
        dest.writeString(this.path);
        // The inherited fields name, author, uploader and dataid are written after path, not
        // first, and must be read back at the same position.
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.dataid);
        dest.writeString(this.uname);
        dest.writeInt(this.suid);
    }

    /**
     * Each read consumes the next value in sequence, so this order mirrors writeToParcel exactly.
     */
    protected VideoData(Parcel in) {
        this.url = in.readString();
        this.preview_url = in.readString();
        this.thumb_url = in.readString();
        this.webp_url = in.readString();
        this.has_sound = in.readByte() != 0;
        this.intro = in.readString();
        this.size_in_byte = in.readInt();
        this.category = in.readInt();
        this.view_count = in.readInt();
        this.set_count = in.readInt();
        this.praise_count = in.readInt();
        this.upload_date = in.readString();
        this.user_token = in.readString();
        this.user_id = in.readString();
        this.user_pic_url = in.readString();
        this.duration = in.readInt();
        this.from = in.readString();
        this.isnew = in.readInt();
        this.downnum = in.readInt();
        this.sharenum = in.readInt();
        this.path = in.readString();
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
        this.uname = in.readString();
        this.suid = in.readInt();
    }

    /**
     * The Parcelable framework uses this static field to rebuild single objects from a Parcel and
     * to allocate arrays of them.
     */
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
