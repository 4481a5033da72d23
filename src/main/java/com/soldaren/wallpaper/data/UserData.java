/*
 * Holds a user's profile, login statistics and follow counts, and moves them between Android
 * components as a Parcelable. The fields are plain getters and setters, except the two picture
 * accessors, which fall back on each other. writeToParcel and the Parcel constructor must handle
 * the fields in the same order and with the same types. CREATOR is how the platform rebuilds an
 * instance from a parcel.
 */
package com.soldaren.wallpaper.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserData implements Parcelable {

    private String name;
    private String pic;
    private String picurl;
    private String bg;
    private String desp;
    private int suid;
    private String utoken;
    private String uid;

    private long first_login;
    private long last_login;
    private String from;
    private int login_count;

    // 关注作者
    private int follower_count;
    private int followee_count;
    /**
     * IDs of followed users; it can be null when the object is built through the setters, but
     * after unparcelling it is always a new ArrayList.
     */
    private List<Integer> all_followees;

    public UserData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        // pic and picurl mirror each other: a null pic takes picurl, and if both are null it
        // becomes an empty string. The fallback is stored in the field, so this getter never
        // returns null and later reads see the filled value.
        if (pic == null) {
            pic = picurl;
        }
        if (pic == null) {
            pic = "";
        }
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPicurl() {
        // Same fallback in the other direction; e.g. with picurl null and pic "a.jpg", it returns
        // "a.jpg" and stores it in picurl.
        if (picurl == null) {
            picurl = pic;
        }
        if (picurl == null) {
            picurl = "";
        }
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public String getUtoken() {
        return utoken;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getFirst_login() {
        return first_login;
    }

    public void setFirst_login(long first_login) {
        this.first_login = first_login;
    }

    public long getLast_login() {
        return last_login;
    }

    public void setLast_login(long last_login) {
        this.last_login = last_login;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getLogin_count() {
        return login_count;
    }

    public void setLogin_count(int login_count) {
        this.login_count = login_count;
    }

    public int getFollowee_count() {
        return followee_count;
    }

    public void setFollowee_count(int followee_count) {
        this.followee_count = followee_count;
    }

    public List<Integer> getAll_followees() {
        return all_followees;
    }

    public void setAll_followees(List<Integer> all_followees) {
        this.all_followees = all_followees;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: the scalar fields come first and the list last, and the
        // Parcel constructor reads them back in exactly this order. A new field must be added at
        // the same position in both methods.
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeString(this.picurl);
        dest.writeString(this.bg);
        dest.writeString(this.desp);
        dest.writeInt(this.suid);
        dest.writeString(this.utoken);
        dest.writeString(this.uid);
        dest.writeLong(this.first_login);
        dest.writeLong(this.last_login);
        dest.writeString(this.from);
        dest.writeInt(this.login_count);
        dest.writeInt(this.follower_count);
        dest.writeInt(this.followee_count);
        dest.writeList(this.all_followees);
    }

    protected UserData(Parcel in) {
        this.name = in.readString();
        this.pic = in.readString();
        this.picurl = in.readString();
        this.bg = in.readString();
        this.desp = in.readString();
        this.suid = in.readInt();
        this.utoken = in.readString();
        this.uid = in.readString();
        this.first_login = in.readLong();
        this.last_login = in.readLong();
        this.from = in.readString();
        this.login_count = in.readInt();
        this.follower_count = in.readInt();
        this.followee_count = in.readInt();
        // A fresh list is created because readList appends into an existing list rather than
        // creating one.
        this.all_followees = new ArrayList<>();
        in.readList(this.all_followees, Integer.class.getClassLoader());
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected constructor, and
     * newArray supplies typed arrays.
     */
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
