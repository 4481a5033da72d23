/*
 * Keeps one greenDAO FaceZipDao per process in a singleton that stores the face items the user has
 * used and answers lookups by id. The instance is built by init or by the first getInstance call.
 * Its constructor fetches the DAO from the DBManager session, and every later call goes through
 * that one DAO. Reads and deletes over the whole table first check sqlite_master through
 * tabIsExist. A missing table then gives null or does nothing, and no query runs against an absent
 * table.
 */
package com.belrolia.mengliao.match.model;

import android.content.Context;
import android.database.Cursor;

import com.belrolia.mengliao.commonUtils.Utilities;
import com.belrolia.mengliao.greendao.DBManager;
import com.belrolia.mengliao.greendao.FaceZipDao;

import java.util.List;

import org.greenrobot.greendao.database.Database;

public class FaceZipManager {

    public Context mContext;


    private FaceZipDao faceZipDao;

    private static FaceZipManager faceZipManager;

    /**
     * Replaces any existing instance, so a later init moves the manager to the new context and
     * looks up the DAO again.
     */
    public static void init(Context context) {
        faceZipManager = new FaceZipManager(context);
    }

    public static FaceZipManager getInstance() {
        // Without a prior init, the application context from Utilities is used to build the
        // instance.
        if (faceZipManager == null) {
            faceZipManager = new FaceZipManager(Utilities.getApplicationContext());
        }
        return faceZipManager;
    }

    private FaceZipManager() {
    }

    private FaceZipManager(Context context) {
        mContext = context;
        faceZipManager = this;
        faceZipDao = DBManager.getInstance(mContext).getDaoSession().getFaceZipDao();
    }

    /**
     * 插入已使用的表情数据
     */
    public void insertUsedFace(FaceZip faceZip) {
        // insertOrReplace overwrites a row with the same key, so inserting the same face twice
        // leaves a single row.
        faceZipDao.insertOrReplace(faceZip);
    }


    /**
     * 判断是否含有表情数据
     */
    public boolean isHasFace(String filterId) {
        // unique() gives null when no row has this id, which turns into false here.
        FaceZip userUid = faceZipDao.queryBuilder().where(FaceZipDao.Properties.Id.eq(filterId)).unique();
        return userUid != null;
    }

    /**
     * 查找所有表情数据
     */
    @SuppressWarnings("unchecked")
    public List<FaceZip> getUsedFaces() {
        // Callers must handle null when the table is absent, as distinct from an empty list when
        // the table exists but has no rows.
        return tabIsExist(faceZipDao.getTablename()) ? faceZipDao.queryBuilder().list() : null;
    }

    /**
     * 删除历史表情数据
     */
    public void deleteFaces() {
        if (tabIsExist(faceZipDao.getTablename())) {
            faceZipDao.deleteAll();
        }
    }

    /**
     * 删除已使用表情数据
     */
    public void deleteUsedFaceByID(String id) {
        FaceZip faceZip = faceZipDao.queryBuilder().where(FaceZipDao.Properties.Id.eq(id)).unique();
        if (faceZip != null) {
            faceZipDao.delete(faceZip);
        }
    }

    /**
     * 判断某张表是否存在
     *
     * @param tabName 表名
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        // A null name is reported as missing without touching the database.
        if (tabName == null) {
            return false;
        }
        Database db = null;
        try {
            db = faceZipDao.getDatabase();

            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            // The name is trimmed and bound as a parameter; a count above zero in the first row
            // means the table exists.
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

}
