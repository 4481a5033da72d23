/*
 * Describes one entry in a user's messages: a category number, action and target-type strings, the
 * sending user, optional linked post, media and comment objects, and system text, title and url.
 * The fields start as "" and the string setters turn null into "", so these stay non-null unless a
 * Parcel brings a null back. writeToParcel and the Parcel constructor both handle the BaseData
 * part first, then the same fields in the same order.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserMessageData extends BaseData {
    /**
     * Values named for cate; setCate stores any int, so nothing here limits cate to these three.
     */
    public static final int CATE_INTERACT = 0;
    public static final int CATE_DYNAMIC = 1;
    public static final int CATE_SYSTEM = 2;

    /**
     * Strings named for act; setAct stores whatever it is given, so these are not checked.
     */
    public static final String ACTION_UP = "up";
    public static final String ACTION_DISS = "diss";
    public static final String ACTION_COMMENT = "comment";
    public static final String ACTION_REPLY = "reply";
    public static final String ACTION_SYSTEM = "system";
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_FOLLOW_POST = "follow_post";
    public static final String ACTION_SHARE = "share";

    /**
     * TYPE_COMMENT and ACTION_COMMENT are the same text "comment", yet they belong to separate
     * fields, type and act.
     */
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_POST = "post";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PIC = "pic";

    private int id;//消息id
    private String date = "";
    private String act = "";
    private String type = "";
    private int cate;
    private boolean New = false;
    /**
     * The four linked objects may be null; writeParcelable writes a null marker for them and
     * readParcelable returns null on the way back.
     */
    private UserData from;
    private PostData postData;
    private MediaData mediaData;
    private CommentData commentData;
    private String sysText = "";
    private String sysTitle = "";
    private String sysUrl = "";

    public UserMessageData() {
    }

    public String getAct() {
        return act;
    }

    public int getCate() {
        return cate;
    }

    public CommentData getCommentData() {
        return commentData;
    }

    public String getDate() {
        return date;
    }

    public UserData getFrom() {
        return from;
    }

    public int getId() {
        return id;
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public PostData getPostData() {
        return postData;
    }

    public String getSysText() {
        return sysText;
    }

    public String getSysTitle() {
        return sysTitle;
    }

    public String getSysUrl() {
        return sysUrl;
    }

    public String getType() {
        return type;
    }

    public boolean isNew() {
        return New;
    }

    /**
     * Stores "" instead of null; setDate, setSysText, setSysTitle, setSysUrl and setType follow
     * the same rule.
     */
    public void setAct(String act) {
        if (act == null)
            act = "";
        this.act = act;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public void setCommentData(CommentData commentData) {
        this.commentData = commentData;
    }

    public void setDate(String date) {
        if (date == null)
            date = "";
        this.date = date;
    }

    public void setFrom(UserData from) {
        this.from = from;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaData(MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Sets the New flag that isNew reads; it crosses the Parcel as a single byte.
     */
    public void setNew(boolean isNew) {
        this.New = isNew;
    }

    public void setPostData(PostData postData) {
        this.postData = postData;
    }

    public void setSysText(String sysText) {
        if (sysText == null) {
            sysText = "";
        }
        this.sysText = sysText;
    }

    public void setSysTitle(String sysTitle) {
        if (sysTitle == null) {
            sysTitle = "";
        }
        this.sysTitle = sysTitle;
    }

    public void setSysUrl(String sysUrl) {
        if (sysUrl == null) {
            sysUrl = "";
        }

        this.sysUrl = sysUrl;
    }

    public void setType(String type) {
        if (type == null) {
            type = "";
        }

        this.type = type;
    }


    public static final Parcelable.Creator<UserMessageData> CREATOR = new Parcelable.Creator<UserMessageData>() {
        @Override
        public UserMessageData createFromParcel(Parcel in) {
            return new UserMessageData(in);
        }

        @Override
        public UserMessageData[] newArray(int size) {
            return new UserMessageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseData's part goes first so the super(in) call in the constructor consumes exactly
        // those bytes before id is read.
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(act);
        dest.writeString(type);
        dest.writeInt(cate);
        dest.writeByte(New ? (byte) 1 : (byte) 0);
        dest.writeString(sysText);
        dest.writeString(sysTitle);
        dest.writeString(sysUrl);
        // Each nested object is written with its class name and its own fields, so reading needs a
        // class loader that can find that class.
        dest.writeParcelable(from, flags);
        dest.writeParcelable(postData, flags);
        dest.writeParcelable(mediaData, flags);
        dest.writeParcelable(commentData, flags);
        // The inherited name, author, uploader and dataid follow the nested objects; the
        // constructor reads them last, so both sides must keep this order.
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(uploader);
        dest.writeInt(dataid);
    }

    protected UserMessageData(Parcel in) {
        super(in);
        id = in.readInt();
        date = in.readString();
        act = in.readString();
        type = in.readString();
        cate = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written above.
        New = in.readByte() != 0;
        sysText = in.readString();
        sysTitle = in.readString();
        sysUrl = in.readString();
        from = in.readParcelable(UserData.class.getClassLoader());
        postData = in.readParcelable(PostData.class.getClassLoader());
        mediaData = in.readParcelable(MediaData.class.getClassLoader());
        commentData = in.readParcelable(CommentData.class.getClassLoader());
        name = in.readString();
        author = in.readString();
        uploader = in.readString();
        dataid = in.readInt();
    }
}
