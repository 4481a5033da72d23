/*
 * Holds one video's urls, counters, uploader details and local path as public mutable fields on
 * top of BaseData's name, author, uploader and dataid. Two instances match in equals by a shared
 * nonzero dataid or by path. convertToMediaData and getUserData build new MediaData and UserData
 * objects from these fields. writeToParcel and the protected Parcel constructor carry every field
 * across Android components in one fixed order.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoData extends BaseData {
    public String url = "";
    public String preview_url = "";
    public String thumb_url = "";
    public String webp_url = "";//webp文件
    public boolean has_sound = false;
    public String intro = "";//简介
    public int duration = 0;
    public String from = "";
    public int isnew = 0;
    public String path = "";
    public int size_in_byte = 0;
    public int category = 0;
    public int view_count = 0;
    public int downnum = 0; // 下载次数
    public int sharenum = 0;// 分享次数
    public int set_count = 0;
    public int commentnum = 0; // 评论数
    public int praisenum = 0; // 点赞数
    public int dissnum = 0; // 点踩数
    public String upload_date = "";
    public int suid;
    public String user_token = "";
    public String user_id = "";
    public String uname = "";
    public String user_pic_url = "";
    public List<CommentData> hotcmt;
    public boolean is_followee;
    public long _id; // 本地视频在 MediaStore 中的 id

    /**
     * Sets the inherited name, author and uploader to "" and dataid to 0, so a new instance starts
     * with the same empty values as the field initializers.
     */
    public VideoData() {
        name = "";
        author = "";
        uploader = "";
        dataid = 0;
    }

    /**
     * Matches when this dataid is nonzero and equal to the other's, or when this path is non-empty
     * and StringUtils.equalsIgnoreCase accepts the other's path. For example, dataid 7 against 7
     * gives true whatever the paths, while dataid 0 against 0 falls through to the path test.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof VideoData) {
            if ((this.dataid != 0 && this.dataid == ((VideoData)obj).dataid) || (this.path != null && this.path.length() > 0 && StringUtils.equalsIgnoreCase(this.path, ((VideoData)obj).path))) {
                isEquals = true;
            }
        }

        return isEquals;
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    /**
     * Builds a new MediaData from the shared counters, urls, uploader details and followee flag.
     * Fields such as preview_url, webp_url, duration, path and downnum have no counterpart set
     * here.
     */
    public MediaData convertToMediaData() {
        MediaData mediaData = new MediaData();
        mediaData.setId(dataid);
        mediaData.setComment(commentnum);
        mediaData.setPraise(praisenum);
        mediaData.setDiss(dissnum);
        mediaData.setShare(sharenum);
        mediaData.setView(view_count);
        mediaData.setThumb(thumb_url);
        mediaData.setUrl(url);
        // Always passes 1 to setVideo, and null to setLabels below, whatever this object holds.
        mediaData.setVideo(1);
        mediaData.setDate(upload_date);
        mediaData.setCategory(category);
        mediaData.setUname(uname);
        mediaData.setUser_pic_url(user_pic_url);
        mediaData.setSuid(suid);
        // The single intro string becomes a one-element list, so an empty intro still yields a
        // list holding "".
        ArrayList<String> intros = new ArrayList<>();
        intros.add(intro);
        mediaData.setIntro(intros);
        mediaData.setLabels(null);
        // Passes this object's hotcmt list, possibly null, to the MediaData as it is.
        mediaData.setHotcmt(hotcmt);
        mediaData.setIs_followee(is_followee);

        return mediaData;
    }

    /**
     * Creates a new UserData on each call. The avatar url goes into both pic and picurl, uname
     * becomes the name, and fields not set here keep UserData's defaults.
     */
    public UserData getUserData() {
        UserData data = new UserData();
        data.setSuid(suid);
        data.setPic(user_pic_url);//头像
        data.setPicurl(user_pic_url);//头像
        data.setName(uname);
        data.setUtoken(user_token);
        data.setFrom(from);
        data.setUid(user_id);
        data.setIs_followee(is_followee);
        return data;
    }

    /**
     * Writes all own fields first, then BaseData's name, author, uploader and dataid without
     * calling super.writeToParcel, then hotcmt, is_followee and _id; the constructor must read in
     * exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(preview_url);
        dest.writeString(thumb_url);
        dest.writeString(webp_url);
        dest.writeByte(has_sound ? (byte) 1 : (byte) 0);
        dest.writeString(intro);
        dest.writeInt(duration);
        dest.writeString(from);
        dest.writeInt(isnew);
        dest.writeString(path);
        dest.writeInt(size_in_byte);
        dest.writeInt(category);
        dest.writeInt(view_count);
        dest.writeInt(downnum);
        dest.writeInt(sharenum);
        dest.writeInt(set_count);
        dest.writeInt(commentnum);
        dest.writeInt(praisenum);
        dest.writeInt(dissnum);
        dest.writeString(upload_date);
        dest.writeInt(suid);
        dest.writeString(user_token);
        dest.writeString(user_id);
        dest.writeString(uname);
        dest.writeString(user_pic_url);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(uploader);
        dest.writeInt(dataid);
        // writeTypedList writes a length and each CommentData's fields; for a null list it writes
        // -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(hotcmt);
        dest.writeInt(is_followee ? 1 : 0);
        dest.writeLong(_id);
    }

    /**
     * Mirror of writeToParcel; adding or moving a field on one side without the other shifts every
     * read after it.
     */
    protected VideoData(Parcel in) {
        url = in.readString();
        preview_url = in.readString();
        thumb_url = in.readString();
        webp_url = in.readString();
        has_sound = in.readByte() != 0;
        intro = in.readString();
        duration = in.readInt();
        from = in.readString();
        isnew = in.readInt();
        path = in.readString();
        size_in_byte = in.readInt();
        category = in.readInt();
        view_count = in.readInt();
        downnum = in.readInt();
        sharenum = in.readInt();
        set_count = in.readInt();
        commentnum = in.readInt();
        praisenum = in.readInt();
        dissnum = in.readInt();
        upload_date = in.readString();
        suid = in.readInt();
        user_token = in.readString();
        user_id = in.readString();
        uname = in.readString();
        user_pic_url = in.readString();
        name = in.readString();
        author = in.readString();
        uploader = in.readString();
        dataid = in.readInt();
        hotcmt = in.createTypedArrayList(CommentData.CREATOR);
        is_followee = in.readInt() == 1;
        _id = in.readLong();
    }

    /**
     * 0 says the Parcel content includes no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
