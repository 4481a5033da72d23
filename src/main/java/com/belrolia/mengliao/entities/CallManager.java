package com.belrolia.mengliao.entities;

import android.content.Context;
import android.database.Cursor;

import com.belrolia.mengliao.commonUtils.Utilities;
import com.belrolia.mengliao.greendao.CallDao;
import com.belrolia.mengliao.greendao.DBManager;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Stores the call log with at most one Call kept per peer. insertCall replaces the older record.
 */
public class CallManager {

    public Context mContext;
    private CallDao callDao;
    private static CallManager callManager;

    /**
     * Replaces any existing instance with a new one bound to this context.
     */
    public static void init(Context context) {
        callManager = new CallManager(context);
    }

    /**
     * If init was never called, it falls back to the application context.
     */
    public static CallManager getInstance() {
        if (callManager == null) {
            callManager = new CallManager(Utilities.getApplicationContext());
        }
        return callManager;
    }

    private CallManager() {
    }

    /**
     * Assigns the static instance here too, so the last constructed manager is the one getInstance
     * returns.
     */
    private CallManager(Context context) {
        mContext = context;
        callManager = this;
        callDao = DBManager.getInstance(mContext).getDaoSession().getCallDao();
    }

    public List<Call> loadAllCalls() {
        return callDao.queryBuilder().list();
    }

    public void deleteCalls() {
        if (tabIsExist(callDao.getTablename())) {
            callDao.deleteAll();
        }
    }

    /*通话记录不会支持单独一个条删除
    * 删除通话的时候，删除的是相同的对方用户
    * @param peerId 每个用户的ID不相一样
    * */
    public void deleteCallByUserID(String peerId) {
        // All rows for this peer are removed. Single entries are never deleted on their own.
        List<Call> list = callDao.queryBuilder()
                .where(CallDao.Properties.PeerID.eq(peerId))
                .list();
        Iterator<Call> callIterator = list.iterator();
        while (callIterator.hasNext()) {
            Call call = callIterator.next();
            if (tabIsExist(callDao.getTablename())) {
                callDao.delete(call);
            }
        }
    }

    public Call getCallByID(String peerID) {
        // unique() expects at most one row for the peer. insertCall keeping one record per peer is
        // what makes that hold.
        Call unique = callDao.queryBuilder()
                .where(CallDao.Properties.PeerID.eq(peerID))
                .unique();
        if (unique == null) {
            return null;
        } else {
            return unique;
        }
    }

    public boolean isHasCall(String peerID) {
        boolean isHasCall = false;
        Call unique = callDao.queryBuilder()
                .where(CallDao.Properties.PeerID.eq(peerID))
                .unique();
        if (unique != null) {
            isHasCall = true;
        }
        return isHasCall;
    }

    public void insertCall(Call video) {
        if (tabIsExist(callDao.getTablename())) {
            /*如果之前有过通话记录，那么就删除*/
            Call unique = callDao.queryBuilder()
                    .where(CallDao.Properties.PeerID.eq(video.getPeerID()))
                    .unique();
            if (unique != null) {
                callDao.delete(unique);
            }
            callDao.insert(video);
        }
    }

    /*通话都增加未读数*/
    public void updateAddUnReadNum(String id) {
        // A record for this peer must already exist, or unique is null and the next line throws.
        Call unique = callDao.queryBuilder()
                .where(CallDao.Properties.PeerID.eq(id))
                .unique();
        int unReadN = unique.getUnReadNum() + 1;
        unique.setUnReadNum(unReadN);
        callDao.update(unique);
    }

    public void updateClearUnReadNum(String id) {
        // Same precondition as above: calling this with no stored record for the peer throws.
        Call unique = callDao.queryBuilder()
                .where(CallDao.Properties.PeerID.eq(id))
                .unique();
        int unReadN = 0;
        unique.setUnReadNum(unReadN);
        callDao.update(unique);
    }

    /**
     * Looks the name up in sqlite_master after trimming it. A null name, no matching row, or any
     * exception counts as missing.
     */
    public boolean tabIsExist(String tabName) {
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        Database db = callDao.getDatabase();
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
            // 查询失败时视为表不存在
        }
        return result;
    }
}
