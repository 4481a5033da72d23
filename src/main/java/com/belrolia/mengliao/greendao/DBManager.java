/*
 * Lazy, synchronized singleton that opens the writable database once and hands out one shared
 * DaoMaster and DaoSession.
 */
package com.belrolia.mengliao.greendao;

import android.content.Context;

/**
 * 数据库管理：一个进程只打开一次数据库，各Manager从这里取DaoSession
 */
public class DBManager {
    private static final String DB_NAME = "mengliao.db";
    private static DBManager mInstance;
    private final DaoMaster mDaoMaster;
    private final DaoSession mDaoSession;

    private DBManager(Context context) {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored rows do not survive an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        mDaoMaster = new DaoMaster(helper.getWritableDb());
        mDaoSession = mDaoMaster.newSession();
    }

    public static synchronized DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

    public DaoMaster getDaoMaster() {
        return mDaoMaster;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
