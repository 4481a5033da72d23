package com.belrolia.mengliao.login.model;

import java.io.Serializable;

/**
 * 好友/用户信息，服务器返回的json直接解析成此类，并保存在数据库中
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long uid;
    private String nickname;
    private String face;
    private String gender;
    private String friend_status;
    private String remark;

    public User(Long uid, String nickname, String face, String gender, String friend_status, String remark) {
        this.uid = uid;
        this.nickname = nickname;
        this.face = face;
        this.gender = gender;
        this.friend_status = friend_status;
        this.remark = remark;
    }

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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
