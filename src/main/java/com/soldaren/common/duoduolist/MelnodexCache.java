/*
 * Base for a keyed cache of list data: subclasses do the actual reading and writing, and this
 * class tracks freshness. The file at path plus key gives the modification time. A long in shared
 * preferences under path plus key plus .time records when data was last written. writeCache stamps
 * it on success and setForceNew stamps it with the current time, while setForceOld and a
 * successful deleteCache reset it to zero, so the next freshness check reports the cache as stale.
 */
package com.soldaren.common.duoduolist;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtil;

import java.io.File;
import java.util.Date;

/**
 * MelnodexList的缓存管理，具体的读写由实现层决定
 * @param <T> 缓存对象
 */
public abstract class MelnodexCache<T> {

    private static String TAG = MelnodexCache.class.getSimpleName();

    protected String mCacheKey;
    protected String mCachePath;
    /**
     * Default freshness window in minutes, used by the no-argument isCacheOutOfDate; the setter
     * ignores negative values.
     */
    private int cacheValidTime = 120;
    /**
     * One-shot flag: the next freshness check reports stale and clears the flag.
     */
    private boolean forceOld = false;

    /**
     * Must be set before the single-argument constructor is used, otherwise that constructor
     * throws.
     */
    private static String defaultCachePath = null;

    public static String getDefaultCachePath() {
        return defaultCachePath;
    }

    public static void setDefaultCachePath(String path) {
        defaultCachePath = path;
    }

    public static String SUFFIX_TIME = ".time";

    public MelnodexCache(String key) {
        this(defaultCachePath, key);
    }

    public MelnodexCache(String path, String key){
        if (path == null)
            throw new RuntimeException("The cache path can't be null!");
        mCachePath = path;
        mCacheKey = key;
    }

    protected boolean deleteCache(T data) {
        String path = mCachePath + mCacheKey;
        if(path.length() == 0) {
            return false;
        }
        File file = new File(path);
        if (file.delete()) {
            SPUtil.savePrefLong(BaseApplicatoin.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);
            return true;
        }
        return false;
    }

    public Date getCacheTime() {
        try {
            File file = new File(mCachePath + mCacheKey);
            long time = file.lastModified();
            // File.lastModified gives 0 for a missing or unreadable file, which is returned here
            // as null.
            if(time == 0) {
                return null;
            }
            Date date = new Date();
            date.setTime(time);
            return date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据缓存的时间戳判断缓存是否已经过期，该方法不具备完全准确的能力。
     * @param cacheTime 缓存的过期时间，单位分钟
     * @return 缓存是否已经过期
     */
    public boolean isCacheOutOfDate(int cacheTime) {
        // 检查强制刷新flag，同时此次“刷新”成功后清除标志
        if(forceOld) {
            forceOld = false;
            return true;
        }

        long time = SPUtil.loadPrefLong(BaseApplicatoin.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);

        // Zero means the data was never written, was reset, or was deleted, so it counts as stale.
        if (time == 0) {
            return true;
        }

        long duration = System.currentTimeMillis() - time;
        long seconds = duration / 1000;
        DDLog.d(TAG, "time since cached: " + seconds / 3600 + "小时" +
                seconds % 3600 / 60 + "分钟" +
                seconds % 60 + "秒");
        // Example: a cacheTime of 120 gives 120*60*1000 = 7,200,000 ms, so data written 2 h 0 min
        // 1 s ago is stale.
        if (duration > cacheTime * 60 * 1000L) {
            DDLog.d(TAG, "cache out of date.");
            return true;
        }

        DDLog.d(TAG, "cache is valid. use" +
                " cache.");
        return false;
    }

    public T readCache() {
        return onReadCache();
    }

    public void setCacheKey(String key) {
        mCacheKey = key;
    }

    public void setCachePath(String path) {
        mCachePath = path;
    }

    public void setCacheValidTime(int time) {
        if (time < 0) {
            return;
        }
        cacheValidTime = time;
    }

    /**
     * 将缓存时间标记为当前时间，使缓存变为“新”
     */
    public void setForceNew() {
        // A pending forceOld flag is not cleared here, so the next check can still report stale.
        SPUtil.savePrefLong(BaseApplicatoin.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, System.currentTimeMillis());
    }

    /**
     * 设置一次刷新，变为“过期”
     */
    public void setForceOld() {
        forceOld = true;
        SPUtil.savePrefLong(BaseApplicatoin.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);
    }

    public boolean writeCache(T data) {
        boolean success = onWriteCache(data);
        // The timestamp is set only after a successful write, so a failed write leaves the old age
        // in place.
        if (success) {
            SPUtil.savePrefLong(BaseApplicatoin.getContext(), mCachePath + mCacheKey + SUFFIX_TIME,
                    System.currentTimeMillis());
        }
        return success;
    }

    protected abstract T onReadCache();

    protected abstract boolean onWriteCache(T data);

    public boolean isCacheOutOfDate() {
        if(forceOld){
            forceOld = false;
            return true;
        }
        return isCacheOutOfDate(cacheValidTime);
    }
}
