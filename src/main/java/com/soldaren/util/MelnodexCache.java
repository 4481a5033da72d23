/*
 * Base class for file-backed caches of type T: subclasses implement reading and writing, while
 * this class locates the file and judges its age from its last-modified time. The file path is the
 * shared cache directory, read once when the class loads, joined directly to a per-instance file
 * name. The file name comes from the constructor or setCacheFile and must be set before any time
 * check. Staleness is judged either against a daily 4:00 boundary or against an age limit in
 * hours.
 */
package com.soldaren.util;

import com.soldaren.base.log.DDLog;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * 缓存类基类
 * 
 */
public abstract class MelnodexCache<T> {
	private static final String TAG = "MelnodexCache Base Class";
	protected String mCacheFile = null;
	protected static String mCachePath;
	static {
		mCachePath = DirManager.getDir(DirManager.CACHE);
	}

	public static String getCachePath() {
		return mCachePath;
	}

	/**
	 * 构造函数
	 * 
	 * @param cacheFile
	 *            存放缓存的文件
	 */
	public MelnodexCache(String cacheFile) {
		mCacheFile = cacheFile;
	}

	public MelnodexCache() {

	}

    /**
     * 获得缓存生成时间
     * @return Date, cache时间
     */
    public Date getCacheTime() {
		try {
			// File.lastModified returns 0 when the file does not exist, so null here means there
			// is no cache yet.
			long lastMod = new File(mCachePath + mCacheFile).lastModified();
			if (lastMod == 0) {
				return null;
			} else {
				Date date = new Date();
				date.setTime(lastMod);
				return date;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 该缓存是否过期，判定方式为，
     * 当天4:00以前缓存为昨天的
     * 当天4:00以后的缓存为当天的
     *
     *
     * 如果返回true，就表示缓存过期了，就需要重新读取下载
     */
    public boolean isCacheOutOfDate() {
        long lastMod = new File(mCachePath + mCacheFile).lastModified();
        if (lastMod == 0) {
            return true;
        } else {
            Calendar aim = Calendar.getInstance();
            aim.setTimeInMillis(lastMod);
            DDLog.d("MelnodexCache", "isCacheOutOfDate, last modified: " + aim.toString());

            long current = System.currentTimeMillis();
            Calendar liveTime = Calendar.getInstance();

            liveTime.setTimeInMillis(current);

            DDLog.d("MelnodexCache", "isCacheOutOfDate, current: " + liveTime.toString());

            // Before 4:00 the boundary is the previous day's 4:00. At 02:30 on the 10th it is
            // 04:00 on the 9th; at 09:00 on the 10th it is 04:00 on the 10th.
            if (liveTime.get(Calendar.HOUR_OF_DAY) < 4) {
                liveTime.add(Calendar.DAY_OF_MONTH, -1);
            }

            liveTime.set(Calendar.HOUR_OF_DAY, 4);
            liveTime.set(Calendar.MINUTE, 0);
            long tmp = liveTime.getTimeInMillis();
            DDLog.d("MelnodexCache", "isCacheOutOfDate, 4:00 of current day:" + liveTime.toString());

            // A file last written before the most recent 4:00 boundary counts as stale.
            if (lastMod < tmp) {
                return true;
            }
        }
        return false;
    }

    public boolean isCacheOutOfDate(int aliveTimeHour) {
        long lastMod = new File(mCachePath + mCacheFile).lastModified();
        if (lastMod == 0) {
            return true;
        } else {
            long current = System.currentTimeMillis();
            long diff = current - lastMod;
            long second = diff / 1000;
            DDLog.d(TAG, "time since cached: " + second/3600 + "小时"
                    + (second%3600)/60 + "分钟" + (second % 60) + "秒");

            // The limit is in milliseconds: with aliveTimeHour 2 it is 7,200,000, so a file 3
            // hours old (10,800,000) is out of date. An age exactly equal to the limit still
            // counts as valid.
            if (diff > aliveTimeHour * 60 * 60 * 1000L) {
                DDLog.d(TAG, "cache out of date.");
                return true;
            } else {
                DDLog.d(TAG, "cache is valid. use cache.");
                return false;
            }

        }
    }

    /**
	 * 设置缓存文件名
	 * 
	 * @param cacheFile
	 *            缓存文件名
	 */
	public void setCacheFile(String cacheFile) {
		mCacheFile = cacheFile;
	}

	/**
	 * 读取缓存，虚函数，需要在子类中实现
	 * 
	 * @return 返回读取的缓存内容
	 */
	public abstract T readCache();

	/**
	 * 写入缓存，虚函数，需要在子类中实现
	 * 
	 * @param data 要写入的缓存内容
	 */
	public abstract void writeCache(T data);
}
