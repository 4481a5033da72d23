/*
 * Keeps one process-wide greenDAO database named wallpaper_greendao.db. It is opened writable
 * through the generated DevOpenHelper when getInstance is first called, and a session is created
 * on it. getNewSession replaces the shared session, so later getDaoSession and getLocalVideoDao
 * calls use the new one.
 */
package com.soldaren.wallpaper.utils;

import com.soldaren.wallpaper.gen.DaoMaster;
import com.soldaren.wallpaper.gen.DaoSession;
import com.soldaren.wallpaper.gen.LocalVideoDao;

public class GreenDaoManager {

    private static final String DB_NAME = "wallpaper_greendao.db";
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private void initDatabase() {
        //获取数据库
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(CommonUtils.getAppContext(), DB_NAME);
        daoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    private static class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so the database opens then, and
         * class initialization runs this creation once even across threads.
         */
        private static final GreenDaoManager INSTANCE = new GreenDaoManager();
    }

    public static GreenDaoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public LocalVideoDao getLocalVideoDao() {
        return getInstance().getDaoSession().getLocalVideoDao();
    }

    public DaoSession getNewSession() {
        daoSession = daoMaster.newSession();
        return daoSession;
    }

    private GreenDaoManager() {
        initDatabase();
    }
}
