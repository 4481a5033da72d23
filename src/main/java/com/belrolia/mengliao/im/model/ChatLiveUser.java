/*
 * Serializable bean for one user in a chat room: numeric uid, nickname, avatar, gender as text,
 * and an identity flag.
 */
package com.belrolia.mengliao.im.model;

import java.io.Serializable;

/**
 * 聊天室里的用户，identity为1的是房主
 */
public class ChatLiveUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private int uid;
    private String nickname;
    private String avatar;
    private String gender;
    /**
     * A primitive int, so an unset identity reads as 0 rather than null.
     */
    private int identity;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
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

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

}
