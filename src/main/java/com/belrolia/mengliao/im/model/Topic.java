/*
 * Serializable bean nested in TopicBean and FriendsRoom, holding the topic id as a String plus
 * title and cover; all fields start null.
 */
package com.belrolia.mengliao.im.model;

import java.io.Serializable;

/**
 * 房间的话题：id、标题、封面
 */
public class Topic implements Serializable {
    /**
     * A fixed version id, matching the other serializable beans.
     */
    private static final long serialVersionUID = 1L;
    private String topic_id;
    private String title;
    private String cover;

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

}
