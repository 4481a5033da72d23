/*
 * Describes one post: its author, text, media items, counters, labels, comments and a censor
 * status. Its id also serves as the inherited dataid. setId writes both fields, getDataid returns
 * id, and setDataid ignores its argument, so setId is the only way to change the key. The media
 * and comments are parcelled through the MediaData and CommentData writers, and the user is
 * parcelled as a nested Parcelable. The Parcel constructor reads all of them back in the same
 * order.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PostData extends BaseData {
    private int id;    // 用于索引该数据
    private String time = "";    // 发布日期
    private UserData user;        // 发闭者信息
    private String text = "";    // 正文
    private ArrayList<MediaData> media;    // 本次秀结构
    private int viewnum;    // 本次秀浏览数
    private int commentnum;    // 本次秀评论数
    private int sharenum;    // 本次秀分享数
    private int praisenum;    // 本次秀点赞数
    private int dissnum;    // 本次秀点踩数
    private String dev = ""; // 发布者的设备序列号
    private List<String> labels;  // 本次秀分类标签
    private ArrayList<CommentData> comment;    // 评论集合
    /**
     * Holds one of the CENSOR_STATUS constants below, so a post whose status is never set reads as
     * 0, which means approved.
     */
    private int censor_status;    // 审核状态

    public static final int CENSOR_STATUS_SUCCESS = 0;  // 审核通过
    public static final int CENSOR_STATUS_ALL_REFUSE = 1;   // 全部被拒
    public static final int CENSOR_STATUS_PART_REFUSE = 2;  // 部分被拒
    public static final int CENSOR_STATUS_RUNNING = 3;  // 审核中

    /**
     * id is still 0 when this runs, so dataid starts at 0 until setId is called.
     */
    public PostData() {
        dataid = id;
    }

    public int getCensor_status() {
        return censor_status;
    }

    public ArrayList<CommentData> getComment() {
        return comment;
    }

    public int getCommentnum() {
        return commentnum;
    }

    /**
     * Returns id, not the inherited field, so the key stays in step with setId and with the Parcel
     * constructor.
     */
    @Override
    public int getDataid() {
        return id;
    }
    /**
     * Does nothing; callers must set the key through setId, which updates dataid as well.
     */
    @Deprecated
    @Override
    public void setDataid(int dataid) {
        //内部对id和dataid做了处理。
    }

    public String getDev() {
        return dev;
    }

    public int getDissnum() {
        return dissnum;
    }

    public int getId() {
        return id;
    }

    public List<String> getLabels() {
        return labels;
    }

    public ArrayList<MediaData> getMedia() {
        return media;
    }

    public int getPraisenum() {
        return praisenum;
    }

    public int getSharenum() {
        return sharenum;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public UserData getUser() {
        return user;
    }

    public int getViewnum() {
        return viewnum;
    }

    public void setCensor_status(int censor_status) {
        this.censor_status = censor_status;
    }

    public void setComment(ArrayList<CommentData> comment) {
        this.comment = comment;
    }

    public void setCommentnum(int commentnum) {
        this.commentnum = commentnum;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setDissnum(int dissnum) {
        this.dissnum = dissnum;
    }

    /**
     * Also writes the inherited dataid, so code that reads that field directly sees the same key
     * as getDataid.
     */
    public void setId(int id) {
        this.id = id;
        this.dataid = id;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setMedia(ArrayList<MediaData> media) {
        this.media = media;
    }

    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public void setSharenum(int sharenum) {
        this.sharenum = sharenum;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public void setViewnum(int viewnum) {
        this.viewnum = viewnum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.time);
        // writeParcelable records the class name with the data, so readParcelable can rebuild the
        // user with UserData's class loader.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.text);
        dest.writeTypedList(this.media);
        dest.writeInt(this.viewnum);
        dest.writeInt(this.commentnum);
        dest.writeInt(this.sharenum);
        dest.writeInt(this.praisenum);
        dest.writeInt(this.dissnum);
        dest.writeString(this.dev);
        dest.writeStringList(this.labels);
        // The comments list and the media list both use typed lists, so null lists come back as
        // null and empty lists come back empty.
        dest.writeTypedList(this.comment);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.censor_status);
    }

    /**
     * Reads the values in the order writeToParcel wrote them, and this constructor does not call
     * the no-argument one.
     */
    protected PostData(Parcel in) {
        this.id = in.readInt();
        this.time = in.readString();
        this.user = in.readParcelable(UserData.class.getClassLoader());
        this.text = in.readString();
        this.media = in.createTypedArrayList(MediaData.CREATOR);
        this.viewnum = in.readInt();
        this.commentnum = in.readInt();
        this.sharenum = in.readInt();
        this.praisenum = in.readInt();
        this.dissnum = in.readInt();
        this.dev = in.readString();
        this.labels = in.createStringArrayList();
        this.comment = in.createTypedArrayList(CommentData.CREATOR);
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.censor_status = in.readInt();
    }

    /**
     * Lets Android rebuild a PostData from a Parcel and make typed arrays of it.
     */
    public static final Parcelable.Creator<PostData> CREATOR = new Parcelable.Creator<PostData>() {
        @Override
        public PostData createFromParcel(Parcel source) {
            return new PostData(source);
        }

        @Override
        public PostData[] newArray(int size) {
            return new PostData[size];
        }
    };
}
