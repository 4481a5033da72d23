/*
 * Lazily created singleton around HistoryTopicDao from the shared DBManager session: lists topics
 * sorted by id descending, upserts by id and deletes by id. getInstance uses the Utilities
 * application context, so that environment must be initialized first.
 */
package com.belrolia.mengliao.entities;

import android.content.Context;

import com.belrolia.mengliao.commonUtils.Utilities;
import com.belrolia.mengliao.greendao.DBManager;
import com.belrolia.mengliao.greendao.HistoryTopicDao;

import java.util.List;

/**
 * 创建过的话题，新的在前
 */
public class HistoryTopicManager {

    public Context mContext;
    private HistoryTopicDao historyTopicDao;
    private static HistoryTopicManager historyTopicManager;

    public static HistoryTopicManager getInstance() {
        if (historyTopicManager == null) {
            historyTopicManager = new HistoryTopicManager(Utilities.getApplicationContext());
        }
        return historyTopicManager;
    }

    private HistoryTopicManager(Context context) {
        mContext = context;
        historyTopicManager = this;
        historyTopicDao = DBManager.getInstance(mContext).getDaoSession().getHistoryTopicDao();
    }

    public List<HistoryTopic> loadAllHistoryTopics() {
        // Newest-first order holds because the id is the creation time; ids assigned any other way
        // would reorder the list.
        return historyTopicDao.queryBuilder().orderDesc(HistoryTopicDao.Properties.Id).list();
    }

    public void insertOrReplaceHistoryTopic(HistoryTopic historyTopic) {
        historyTopicDao.insertOrReplace(historyTopic);
    }

    public void deleteHistoryTopics(Long id) {
        historyTopicDao.deleteByKey(id);
    }
}
