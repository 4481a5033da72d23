/*
 * Plain serializable user record with a full constructor, an empty constructor and a getter and
 * setter per field; it holds no logic.
 */
package com.belrolia.mengliao.login.model;

import java.io.Serializable;

/**
 * 好友/用户信息，服务器返回的json直接解析成此类，并保存在数据库中；friend_status为搜索结果中的好友状态，status为好友申请列表中的状态
 */
public class User implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long, so an unset uid stays null; UserManager loads and deletes rows by this value.
     */
    private Long uid;
    private String nickname;
    /**
     * Avatar address; BaseGiftFragment loads it with Picasso and falls back to a default image
     * when it is null or empty.
     */
    private String face;
    /**
     * In BaseGiftFragment, "0" picks photo_nan_default as the fallback avatar and any other value,
     * null included, picks photo_nv_default.
     */
    private String gender;
    private String friend_status;
    private String status;
    private String remark;

    public User(Long uid, String nickname, String face, String gender, String friend_status, String status, String remark) {
        this.uid = uid;
        this.nickname = nickname;
        this.face = face;
        this.gender = gender;
        this.friend_status = friend_status;
        this.status = status;
        this.remark = remark;
    }

    /**
     * The empty constructor lets reflective creators such as JSON parsing build an instance and
     * then fill the fields.
     */
    public User() {
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(String friend_status) {
        this.friend_status = friend_status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
