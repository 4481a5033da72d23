/*
 * Describes a user in a follow list: suid, token, name, picture link, date, a temp string and
 * whether the current user follows them. The no-argument constructor blanks the inherited name,
 * author and uploader. getUname falls back to the inherited name when uname is empty.
 * writeToParcel and the Parcel constructor share one field order, inherited fields included.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.utils.StringUtils;

public class UserAttentionData extends BaseData {
    private int suid;   // 本次用户SUid
    private String utoken = ""; // 本次用户token
    private String uname = "";   // 本次用户用户名
    private String picurl = "";  // 本次用户头像链接地址
    private String date = "";
    private String temp = "";
    private boolean is_followee;//我是否关注他

    /**
     * Blanks the inherited strings, so getUname's fallback gives "" rather than null when neither
     * name is set.
     */
    public UserAttentionData() {
        this.name = "";
        this.author = "";
        this.uploader = "";
    }

    public String getDate() {
        return date;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getSuid() {
        return suid;
    }

    public String getTemp() {
        return temp;
    }

    /**
     * Replaces an empty uname with name and keeps it, so this getter changes state. For example,
     * with uname "" and name "abc" it returns "abc" now and on every later call, even if name
     * changes afterwards.
     */
    public String getUname() {
        if (StringUtils.isEmpty(uname)) {
            uname = name;
        }
        return uname;
    }

    public String getUtoken() {
        return utoken;
    }

    public boolean isIs_followee() {
        return is_followee;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIs_followee(boolean is_followee) {
        this.is_followee = is_followee;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.suid);
        dest.writeString(this.utoken);
        dest.writeString(this.uname);
        dest.writeString(this.picurl);
        dest.writeString(this.date);
        dest.writeString(this.temp);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.uploader);
        dest.writeInt(this.dataid);
        // The boolean is written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.is_followee ? 1 : 0);
    }

    /**
     * Does not run the no-argument constructor, so the inherited strings take whatever was
     * parcelled, including null.
     */
    protected UserAttentionData(Parcel in) {
        this.suid = in.readInt();
        this.utoken = in.readString();
        this.uname = in.readString();
        this.picurl = in.readString();
        this.date = in.readString();
        this.temp = in.readString();
        this.name = in.readString();
        this.author = in.readString();
        this.uploader = in.readString();
        this.dataid = in.readInt();
        this.is_followee = in.readInt() == 1;
    }

    /**
     * Lets Android rebuild the object from a Parcel and create typed arrays of it.
     */
    public static final Parcelable.Creator<UserAttentionData> CREATOR = new Parcelable.Creator<UserAttentionData>() {
        @Override
        public UserAttentionData createFromParcel(Parcel source) {
            return new UserAttentionData(source);
        }

        @Override
        public UserAttentionData[] newArray(int size) {
            return new UserAttentionData[size];
        }
    };
}
