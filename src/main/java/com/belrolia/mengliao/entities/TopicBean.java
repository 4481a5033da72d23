/*
 * Serializable bean for one room in a topic list: room id, member count as text, and the room's
 * Topic and owner RoomUser, which must also be Serializable for the whole object to serialize.
 */
package com.belrolia.mengliao.entities;

import java.io.Serializable;

/**
 * 话题列表中的房间
 */
public class TopicBean implements Serializable {
    /**
     * A fixed version id keeps previously serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private String rid;
    private String count;
    private com.belrolia.mengliao.im.model.Topic topic;
    private com.belrolia.mengliao.im.model.RoomUser room_owner;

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

    public com.belrolia.mengliao.im.model.Topic getTopic() {
        return topic;
    }

    public void setTopic(com.belrolia.mengliao.im.model.Topic topic) {
        this.topic = topic;
    }

    public com.belrolia.mengliao.im.model.RoomUser getRoom_owner() {
        return room_owner;
    }

    public void setRoom_owner(com.belrolia.mengliao.im.model.RoomUser room_owner) {
        this.room_owner = room_owner;
    }

}
