/*
 * Serializable payload for one gift event, holding sender id, nickname and avatar, receiver id and
 * nickname, the count and the GiftBean sent. It has only getters and setters.
 */
package com.belrolia.mengliao.match.model;

import java.io.Serializable;

/**
 * 送礼消息：谁送给谁、哪个礼物、几个
 */
public class GaveGiftDetails implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String from_id;
    private String from_nickname;
    private String from_avatar;
    private String to_id;
    private String to_nickname;
    /**
     * A primitive int, so a count never set reads as 0.
     */
    private int count;
    /**
     * BaseGiftFragment passes whole GaveGiftDetails instances to its animation hooks, and this
     * GiftBean tells them which gift was given.
     */
    private com.belrolia.mengliao.entities.GiftBean bean;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getFrom_nickname() {
        return from_nickname;
    }

    public void setFrom_nickname(String from_nickname) {
        this.from_nickname = from_nickname;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public com.belrolia.mengliao.entities.GiftBean getBean() {
        return bean;
    }

    public void setBean(com.belrolia.mengliao.entities.GiftBean bean) {
        this.bean = bean;
    }

}
