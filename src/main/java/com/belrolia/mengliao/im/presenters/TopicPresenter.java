/*
 * Process-wide holder of the topic list that refreshes one registered TopicsListView when a topic
 * is removed. getInstance creates the single instance on first use. setTopicsListView stores the
 * view and the Handler used to reach it. removeTopicBean drops the first bean with the given topic
 * id and posts the whole list to the view, while setListTopics and clearUserList change the list
 * without notifying.
 */
package com.belrolia.mengliao.im.presenters;

import android.os.Handler;

import com.belrolia.mengliao.entities.TopicBean;
import com.belrolia.mengliao.im.interfaces.TopicsListView;

import java.util.ArrayList;
import java.util.List;

public class TopicPresenter {

    private static TopicPresenter sInstance;
    private TopicsListView topicsListView;
    private List<TopicBean> listTopics = new ArrayList<TopicBean>();

    private Handler mUIHandler;

    private TopicPresenter() {
    }

    public static TopicPresenter getInstance() {
        if (sInstance == null) {
            synchronized (TopicPresenter.class) {
                if (sInstance == null) {
                    sInstance = new TopicPresenter();
                }
            }

        }
        return sInstance;
    }

    public void setTopicsListView(TopicsListView view, Handler handler) {
        topicsListView = view;
        mUIHandler = handler;
    }

    public void removeTopicBean(String topicId) {
        int temp = listTopics.size();
        for (int i = 0; i < temp; i++) {
            // Each bean's getTopic().getTopic_id() is compared with the given id. topicId is the
            // receiver of equals, so it must not be null, while a null stored id simply does not
            // match.
            if (topicId.equals(listTopics.get(i).getTopic().getTopic_id())) {
                listTopics.remove(listTopics.get(i));
                break;
            }
        }
        // The refresh is posted even when nothing was removed. It needs both the view and the
        // handler to be registered.
        if ((topicsListView != null) && (mUIHandler != null))
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {

                    topicsListView.onTopicsListUpdate(listTopics);

                }
            });

    }

    public List<TopicBean> getListTopics() {
        return listTopics;
    }

    public void setListTopics(List<TopicBean> listTopics) {
        this.listTopics = listTopics;
    }

    /**
     * Despite its name, this clears listTopics in place and does not notify the view.
     */
    public void clearUserList() {
        listTopics.clear();
    }
}
