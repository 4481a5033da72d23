/*
 * Holds one media item of a post, either an image or a video: its counts, links, date, publisher
 * fields, intro lines, labels and hot comments. convertToBaseData reads the video flag and copies
 * the fields into a VideoData or a WallpaperData, and the two models use different field names.
 * Both models get the intro lines joined into one string by getIntroString. The class is
 * Parcelable, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, including the name, author, uploader and dataid inherited from BaseData.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MediaData extends BaseData {
    private int id;    // 本次秀Sid
    private int comment;    // 本次秀评论数
    private int praise;    // 本次秀点赞数
    private int diss;    // 本次秀点踩数
    private int share;    // 本次秀分享数
    private int view;    // 本次秀浏览数
    /**
     * The string fields start as "" so an object built with the no-argument constructor returns ""
     * rather than null until a setter or the Parcel constructor replaces the value.
     */
    private String thumb = "";    // 本次秀缩略图链接地址
    private String url = "";    // 本次秀壁纸原图链接地址/视频地址
    private int video;    // 本次秀是否视频, 1 为视频
    private String date = "";    // 本次秀发闭日期
    private String uname = "";    // 本次秀发闭者昵称
    private String user_pic_url = "";    // 本次秀发闭者头像链接地址
    private int suid;    // 本次秀发闭者Suid
    private List<String> intro;    // 本次秀简介
    private List<String> labels;    // 本次秀标签
    private List<CommentData> hotcmt;    // 本次秀热门评论
    /**
     * Has no comment of its own; it is copied unchanged into either display model, and it is 0
     * when never set.
     */
    private int category;
    private boolean is_followee;        // 登陆用户是否关注本次秀发布者

    public MediaData() {
    }

    /**
     * Only video == 1 gives a VideoData; any other value, such as 0 or 2, gives a WallpaperData.
     * Both branches assign hotcmt by reference, so the result shares that list with this object,
     * and neither branch copies labels.
     */
    public BaseData convertToBaseData() {
        if (video == 1) {
            VideoData videoData = new VideoData();
            videoData.dataid = getId();
            videoData.commentnum = getComment();
            videoData.praisenum = getPraise();
            videoData.dissnum = getDiss();
            videoData.sharenum = getShare();
            videoData.view_count = getView();
            videoData.thumb_url = getThumb();
            videoData.url = getUrl();
            videoData.upload_date = getDate();
            videoData.uname = getUname();
            videoData.user_pic_url = getUser_pic_url();
            videoData.suid = getSuid();
            // On the video model the joined intro goes into intro, but the wallpaper branch stores
            // the same string in name.
            videoData.intro = getIntroString();
            videoData.hotcmt = getHotcmt();
            videoData.category = getCategory();
            videoData.is_followee = isIs_followee();
            return videoData;
        } else {
            WallpaperData wallpaperData = new WallpaperData();
            wallpaperData.dataid = getId();
            wallpaperData.commentnum = getComment();
            wallpaperData.praisenum = getPraise();
            wallpaperData.dissnum = getDiss();
            // The wallpaper model names these share_count, thumblink and date, where the video
            // model uses sharenum, thumb_url and upload_date.
            wallpaperData.share_count = getShare();
            wallpaperData.view_count = getView();
            wallpaperData.thumblink = getThumb();
            wallpaperData.url = getUrl();
            wallpaperData.date = getDate();
            wallpaperData.uname = getUname();
            wallpaperData.user_pic_url = getUser_pic_url();
            wallpaperData.suid = getSuid();
            wallpaperData.name = getIntroString();
            wallpaperData.hotcmt = getHotcmt();
            wallpaperData.category = getCategory();
            wallpaperData.is_followee = isIs_followee();
            return wallpaperData;
        }
    }

    public int getCategory() {
        return category;
    }

    public int getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public int getDiss() {
        return diss;
    }

    public List<CommentData> getHotcmt() {
        return hotcmt;
    }

    public int getId() {
        return id;
    }

    public List<String> getIntro() {
        return intro;
    }

    /**
     * Joins the intro lines with single spaces, returning "" for a null or empty list.
     */
    public String getIntroString() {
        if (intro == null || intro.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String str : intro) {
            // Drops null entries and the literal text "null" in any letter case, so ["a", null,
            // "NULL", "b"] gives "a b".
            if (str != null && !str.equalsIgnoreCase("null")) {
                // The space goes in only between kept entries, so the result never starts or ends
                // with a separator.
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(str);
            }
        }
        return sb.toString();
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getPraise() {
        return praise;
    }

    public int getShare() {
        return share;
    }

    public int getSuid() {
        return suid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUname() {
        return uname;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_pic_url() {
        return user_pic_url;
    }

    public int getVideo() {
        return video;
    }

    public int getView() {
        return view;
    }

    public boolean isIs_followee() {
        return is_followee;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDiss(int diss) {
        this.diss = diss;
    }

    public void setHotcmt(List<CommentData> hotcmt) {
        this.hotcmt = hotcmt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(List<String> intro) {
        this.intro = intro;
    }

    public void setIs_followee(boolean is_followee) {
        this.is_followee = is_followee;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public void setView(int view) {
        this.view = view;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.comment);
        dest.writeInt(this.praise);
        dest.writeInt(this.diss);
        dest.writeInt(this.share);
        dest.writeInt(this.view);
        dest.writeString(this.thumb);
        dest.writeString(this.url);
        dest.writeInt(this.video);
        dest.writeString(this.date);
        dest.writeString(this.uname);
        dest.writeString(this.user_pic_url);
        dest.writeInt(this.suid);
        // A null list is written as a marker and comes back as null rather than as an empty list.
        dest.writeStringList(this.intro);
        dest.writeStringList(this.labels);
        // Each comment is written by CommentData's own writeToParcel and rebuilt through
        // CommentData.CREATOR.
        dest.writeTypedList(this.hotcmt);
        // The four BaseData fields come after the media fields, so the reader must take them at
        // the same point.
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.dataid);
        dest.writeInt(this.category);
        // The boolean is written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.is_followee ? 1 : 0);
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it, so one mismatch would shift
     * every later field.
     */
    protected MediaData(Parcel in) {
        this.id = in.readInt();
        this.comment = in.readInt();
        this.praise = in.readInt();
        this.diss = in.readInt();
        this.share = in.readInt();
        this.view = in.readInt();
        this.thumb = in.readString();
        this.url = in.readString();
        this.video = in.readInt();
        this.date = in.readString();
        this.uname = in.readString();
        this.user_pic_url = in.readString();
        this.suid = in.readInt();
        this.intro = in.createStringArrayList();
        this.labels = in.createStringArrayList();
        this.hotcmt = in.createTypedArrayList(CommentData.CREATOR);
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
        this.category = in.readInt();
        this.is_followee = in.readInt() == 1;
    }

    /**
     * Android uses this to rebuild MediaData objects from a Parcel, and PostData's Parcel
     * constructor uses it to read its media list.
     */
    public static final Parcelable.Creator<MediaData> CREATOR = new Parcelable.Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
}
