/*
 * Carries a user's profile and message counters, on top of the name, author, uploader and dataid
 * fields inherited from BaseData, and passes them between Android components as a Parcelable.
 * Instances are filled through setters or rebuilt by CREATOR through the protected Parcel
 * constructor, which must read fields in exactly the order writeToParcel writes them. pic and
 * picurl hold the same image, and each getter falls back to the other, so a value set on either
 * one is seen through both.
 */
package com.soldaren.wallpaper.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaren.wallpaper.utils.StringUtils;

public class UserData extends BaseData {
    private String pic = "";
    //字段与pic重复
    private String picurl = "";
    private String bg = "";
    private String desp = "";
    private int suid;
    private String utoken = "";
    private String uid = "";
    // MESSAGE 消息相关-begin
    private long first_login;
    private long last_login;
    private String from = "";
    private int login_count;
    private int cmt_count;//评论数
    private int follower_count;
    private int followee_count;
    private int msg_count;
    private long newest_msg_id;
    private long used_msg_id;
    private long newest_post_msg_id;
    private long used_post_msg_id;
    private long newest_sys_msg_id;
    private long used_sys_msg_id;
    // MESSAGE 消息相关-end
    private int admin = 0;
    private boolean is_followee;
    private String phone = "";

    public int getAdmin() {
        return admin;
    }

    public String getBg() {
        return bg;
    }

    public int getCmt_count() {
        return cmt_count;
    }

    public String getDesp() {
        return desp;
    }

    public long getFirst_login() {
        return first_login;
    }

    public int getFollowee_count() {
        return followee_count;
    }

    public int getFollower_count() {
        return follower_count;
    }

    public String getFrom() {
        return from;
    }

    public long getLast_login() {
        return last_login;
    }

    public int getLogin_count() {
        return login_count;
    }

    public int getMsg_count() {
        return msg_count;
    }

    /**
     * Returns the field inherited from BaseData directly; the same field is written into the
     * Parcel between used_sys_msg_id and author.
     */
    @Override
    public String getName() {
        return name;
    }

    public long getNewest_msg_id() {
        return newest_msg_id;
    }

    public long getNewest_post_msg_id() {
        return newest_post_msg_id;
    }

    public long getNewest_sys_msg_id() {
        return newest_sys_msg_id;
    }


    public String getPhone() {
        return phone;
    }

    /**
     * Fills an empty pic from picurl and, if both are empty as StringUtils.isEmpty judges them,
     * stores "". Because the field itself is overwritten, the result sticks: with pic "" and
     * picurl "a.jpg", the call returns "a.jpg" and leaves pic as "a.jpg", so a later writeToParcel
     * writes that value too.
     */
    public String getPic() {
        if (StringUtils.isEmpty(pic))
            pic = picurl;
        if (StringUtils.isEmpty(pic))
            pic = "";
        return pic;
    }

    /**
     * Mirror of getPic: an empty picurl takes pic's value, then "" if both are empty, and the
     * field keeps whatever was chosen.
     */
    public String getPicurl() {
        if (StringUtils.isEmpty(picurl))
            picurl = pic;
        if (StringUtils.isEmpty(picurl))
            picurl = "";
        return picurl;
    }

    public int getSuid() {
        return suid;
    }

    public String getUid() {
        return uid;
    }

    public long getUsed_msg_id() {
        return used_msg_id;
    }

    public long getUsed_post_msg_id() {
        return used_post_msg_id;
    }

    public long getUsed_sys_msg_id() {
        return used_sys_msg_id;
    }

    public String getUtoken() {
        return utoken;
    }

    public boolean isIs_followee() {
        return is_followee;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setCmt_count(int cmt_count) {
        this.cmt_count = cmt_count;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setFirst_login(long first_login) {
        this.first_login = first_login;
    }

    public void setFollowee_count(int followee_count) {
        this.followee_count = followee_count;
    }

    public void setFollower_count(int follower_count) {
        this.follower_count = follower_count;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIs_followee(boolean is_followee) {
        this.is_followee = is_followee;
    }

    public void setLast_login(long last_login) {
        this.last_login = last_login;
    }

    public void setLogin_count(int login_count) {
        this.login_count = login_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setNewest_msg_id(long newest_msg_id) {
        this.newest_msg_id = newest_msg_id;
    }

    public void setNewest_post_msg_id(long newest_post_msg_id) {
        this.newest_post_msg_id = newest_post_msg_id;
    }

    public void setNewest_sys_msg_id(long newest_sys_msg_id) {
        this.newest_sys_msg_id = newest_sys_msg_id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsed_msg_id(long used_msg_id) {
        this.used_msg_id = used_msg_id;
    }

    public void setUsed_post_msg_id(long used_post_msg_id) {
        this.used_post_msg_id = used_post_msg_id;
    }

    public void setUsed_sys_msg_id(long used_sys_msg_id) {
        this.used_sys_msg_id = used_sys_msg_id;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    /**
     * Android calls this to rebuild a UserData from a Parcel through the protected constructor,
     * and to size arrays of them.
     */
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Leaves the field initializers in place: own strings start as "", numbers at zero and
     * is_followee false.
     */
    public UserData() {
    }

    /**
     * Writes BaseData's name, author, uploader and dataid itself instead of calling
     * super.writeToParcel, placing them after the message counters and before admin, is_followee
     * and phone. Any new field must be written here and read in the constructor at the same
     * position, or every later read is shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic);
        dest.writeString(picurl);
        dest.writeString(bg);
        dest.writeString(desp);
        dest.writeInt(suid);
        dest.writeString(utoken);
        dest.writeString(uid);
        dest.writeLong(first_login);
        dest.writeLong(last_login);
        dest.writeString(from);
        dest.writeInt(login_count);
        dest.writeInt(cmt_count);
        dest.writeInt(follower_count);
        dest.writeInt(followee_count);
        dest.writeInt(msg_count);
        dest.writeLong(newest_msg_id);
        dest.writeLong(used_msg_id);
        dest.writeLong(newest_post_msg_id);
        dest.writeLong(used_post_msg_id);
        dest.writeLong(newest_sys_msg_id);
        dest.writeLong(used_sys_msg_id);
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(uploader);
        dest.writeInt(dataid);
        dest.writeInt(admin);
        // The boolean goes out as 1 or 0; the constructor treats only 1 as true.
        dest.writeInt(is_followee ? 1 : 0);
        dest.writeString(phone);
    }

    /**
     * Reads each value in the order writeToParcel wrote it and does not call a BaseData Parcel
     * constructor, matching the writer, which skips the superclass too. A string written as null
     * comes back null, replacing the "" initializer.
     */
    protected UserData(Parcel in) {
        pic = in.readString();
        picurl = in.readString();
        bg = in.readString();
        desp = in.readString();
        suid = in.readInt();
        utoken = in.readString();
        uid = in.readString();
        first_login = in.readLong();
        last_login = in.readLong();
        from = in.readString();
        login_count = in.readInt();
        cmt_count = in.readInt();
        follower_count = in.readInt();
        followee_count = in.readInt();
        msg_count = in.readInt();
        newest_msg_id = in.readLong();
        used_msg_id = in.readLong();
        newest_post_msg_id = in.readLong();
        used_post_msg_id = in.readLong();
        newest_sys_msg_id = in.readLong();
        used_sys_msg_id = in.readLong();
        name = in.readString();
        author = in.readString();
        uploader = in.readString();
        dataid = in.readInt();
        admin = in.readInt();
        is_followee = in.readInt() == 1;
        phone = in.readString();
    }

    /**
     * 0 says the Parcel content includes no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
