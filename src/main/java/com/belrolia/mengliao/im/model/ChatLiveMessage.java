/*
 * Serializable bean for one chat-room line; the full constructor fills all five fields, while the
 * empty one leaves the ints at 0 and the strings null.
 */
package com.belrolia.mengliao.im.model;

import java.io.Serializable;

/**
 * 聊天室消息：发言人uid、昵称、头像、内容、性别(0女1男)；uid为455的是系统消息
 */
public class ChatLiveMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * uid is an int here, whereas RoomUser keeps uid as a String, so converting between them needs
     * parsing.
     */
    private int uid;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * Stored as an int, unlike the String gender of ChatLiveUser and RoomUser.
     */
    private int gender;

    public ChatLiveMessage(int uid, String nickname, String avatar, String content, int gender) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.content = content;
        this.gender = gender;
    }

    public ChatLiveMessage() {
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

}
