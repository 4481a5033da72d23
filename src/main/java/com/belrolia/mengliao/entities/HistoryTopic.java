/*
 * Entity read and written through HistoryTopicDao; the Long id is the primary key that
 * insertOrReplace matches and deleteByKey takes, and the no-argument constructor leaves every
 * field null.
 */
package com.belrolia.mengliao.entities;

/**
 * 创建过的话题：名称和封面图片地址，id为创建时间
 */
public class HistoryTopic {
    private Long id;
    private String topicName;
    private String topicImage;

    public HistoryTopic(Long id, String topicName, String topicImage) {
        this.id = id;
        this.topicName = topicName;
        this.topicImage = topicImage;
    }

    public HistoryTopic() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicImage() {
        return topicImage;
    }

    public void setTopicImage(String topicImage) {
        this.topicImage = topicImage;
    }

}
