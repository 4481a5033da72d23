/*
 * Singleton over the greenDAO UserDao that stores User rows keyed by uid. init, or the first
 * getInstance call, builds it and fetches the DAO from DBManager. String uids become Long keys
 * through parseUid; a uid that can't be parsed makes lookups return null and deletes do nothing.
 */
package com.belrolia.mengliao.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.belrolia.mengliao.commonUtils.Utilities;
import com.belrolia.mengliao.greendao.DBManager;
import com.belrolia.mengliao.greendao.UserDao;

import java.util.List;

/**
 * 好友列表存储：以uid为主键保存在数据库中
 */
public class UserManager {

    public Context mContext;
    private UserDao userDao;
    private static UserManager userManager;

    public static void init(Context context) {
        // Calling init again replaces the instance and its DAO.
        userManager = new UserManager(context);
    }

    /**
     * 未init时使用application context
     */
    public static UserManager getInstance() {
        if (userManager == null) {
            // Falls back to the application context when init was never called.
            userManager = new UserManager(Utilities.getApplicationContext());
        }
        return userManager;
    }

    private UserManager(Context context) {
        mContext = context;
        userManager = this;
        userDao = DBManager.getInstance(mContext).getDaoSession().getUserDao();
    }

    /*插入或更新好友*/
    public void insertOrReplaceUser(User user) {
        userDao.insertOrReplace(user);
    }

    public List<User> loadAllUsers() {
        return userDao.queryBuilder().list();
    }

    /*按昵称或uid模糊查找*/
    public List<User> queryUsers(String key) {
        // key is wrapped in % wildcards, so "ab" matches any nickname or remark containing ab, and
        // an empty key matches every row; % or _ inside key also act as wildcards.
        String like = "%" + key + "%";
        return userDao.queryBuilder()
                .whereOr(UserDao.Properties.Nickname.like(like), UserDao.Properties.Remark.like(like))
                .list();
    }

    /*uid不是数字时返回null*/
    public User getUserInfoById(String uid) {
        Long id = parseUid(uid);
        // load looks up by primary key and returns null when there is no such row.
        return id == null ? null : userDao.load(id);
    }

    public boolean hasUid(String uid) {
        return getUserInfoById(uid) != null;
    }

    public void deleteUserById(String uid) {
        Long id = parseUid(uid);
        if (id != null) {
            userDao.deleteByKey(id);
        }
    }

    public void deleteUsers() {
        userDao.deleteAll();
    }

    private static Long parseUid(String uid) {
        // null or "" gives null; so does a non-numeric string such as "12a", through the catch
        // below, instead of an exception reaching callers.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            // Long.valueOf does not trim, so " 12" also fails and yields null.
            return Long.valueOf(uid);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
