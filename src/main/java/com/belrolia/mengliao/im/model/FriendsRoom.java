/*
 * Serializable bean with the same room fields as TopicBean plus a user entry for the friend in
 * that room; all nested beans are Serializable, which serializing the whole object requires.
 */
package com.belrolia.mengliao.im.model;

import java.io.Serializable;

/**
 * 好友所在的聊天房间
 */
public class FriendsRoom implements Serializable {
    private static final long serialVersionUID = 1L;
    private String rid;
    /**
     * The member count arrives and stays as a String; parse it before doing arithmetic.
     */
    private String count;
    private Topic topic;
    private RoomUser room_owner;
    private RoomUser user;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public RoomUser getRoom_owner() {
        return room_owner;
    }

    public void setRoom_owner(RoomUser room_owner) {
        this.room_owner = room_owner;
    }

    public RoomUser getUser() {
        return user;
    }

    public void setUser(RoomUser user) {
        this.user = user;
    }

}
