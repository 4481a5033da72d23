/*
 * A single callback through which implementers receive a new list of TopicBean entries.
 */
package com.belrolia.mengliao.im.interfaces;

import com.belrolia.mengliao.entities.TopicBean;

import java.util.List;

/**
 * 专题直播列表更新监听
 */

public interface TopicsListView {

    void onTopicsListUpdate(List<TopicBean> topicsList);

}
