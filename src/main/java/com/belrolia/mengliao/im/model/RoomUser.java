/*
 * Serializable bean for a user shown on a room: every field, including uid and gender, is a
 * String, and all default to null.
 */
package com.belrolia.mengliao.im.model;

import java.io.Serializable;

/**
 * 房主或房间里的好友
 */
public class RoomUser implements Serializable {
    /**
     * A fixed version id keeps stored or passed instances compatible after fields are added.
     */
    private static final long serialVersionUID = 1L;
    private String uid;
    private String nickname;
    private String avatar;
    private String gender;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

}
