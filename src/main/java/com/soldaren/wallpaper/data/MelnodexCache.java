/*
 * Abstract file cache whose freshness is tracked apart from its contents: subclasses write and
 * read the data at the cache path plus key, while the time of the last successful write is kept in
 * preferences under that path with a ".time" suffix. writeCache stores the time only when the
 * subclass write succeeds, and isCacheOutOfDate compares the elapsed time with a window in
 * minutes. setForceOld both zeroes the stored time and sets a one-shot flag, so the next staleness
 * check reports out of date.
 */
package com.soldaren.wallpaper.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.log.Logger;

import java.io.File;
import java.util.Date;

public abstract class MelnodexCache<T> {
	private static final String TAG = MelnodexCache.class.getSimpleName();
	public static String CACHE_DIR = "cache/";
	protected static String mCachePath = AppUtils.getBaseDir() + CACHE_DIR;
	public static String SUFFIX_TIME = ".time";
	
	protected String mCacheKey = null;

	private int mValidMinutes = 120;	//2小时有效
	private boolean forceOld = false;

	protected abstract boolean onWriteCache(T data);

	protected abstract T onReadCache();

	public MelnodexCache() {
	}

	public MelnodexCache(String cacheKey) {
		mCacheKey = cacheKey;
	}

	public void setCacheFile(String cacheKey) {
		mCacheKey = cacheKey;
	}

	public static String getCachePath() {
		return mCachePath;
	}

	/**
	 * 设置缓存有效时间。注意，该时间必须 >=0, 否则设置无效。
	 * @param minutes 有效时间，单位为分钟
	 */
	public void setCacheValidTime(int minutes) {
		// Negative values are ignored; zero makes any positive elapsed time stale.
		if (minutes >= 0) {
			mValidMinutes = minutes;
		}
	}

	public Date getCacheTime() {
		try {
			File cacheFile = new File(mCachePath + mCacheKey);
			long lastModify = cacheFile.lastModified();
			// File.lastModified returns 0 for a missing file, so a missing cache gives null.
			if (lastModify != 0) {
				Date time = new Date();
				time.setTime(lastModify);
				return time;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 设置缓存数据过期
	 */
	public void setForceOld() {
		forceOld = true;
		PrefUtils.putLong(AppUtils.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);
	}

	public void setForceNew() {
		PrefUtils.putLong(AppUtils.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, System.currentTimeMillis());
	}

	/**
	 * 判断缓存是否已经过期。
	 * @param minutes 过期时间判别，单位为分钟
	 * @return 是否过期
	 */
	public boolean isCacheOutOfDate(int minutes) {
		// The flag is cleared as it is read, so only the first check after setForceOld is forced.
		if (forceOld) {
			forceOld = false;
			return true;
		}
		boolean result = true;
		long time = PrefUtils.getLong(AppUtils.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, 0);
		// A zero time, as after setForceOld or before any write, leaves result true.
		if (time != 0) {
			long now = System.currentTimeMillis();
			long delta = now - time;
			long deltaSec = delta / 1000;
			Logger.info(TAG, "time since cached: " + deltaSec/3600 + "小时" + deltaSec%3600/60 + "分钟" + deltaSec%60 + "秒");
			
			// With the default 120 minutes, a time older than 7,200,000 ms counts as stale.
			if (delta > (minutes * 60 * 1000L)) {
				result = true;
				Logger.info(TAG, "cache out of date.");
			} else {
				result = false;
				Logger.info(TAG, "cache is valid. use cache.");
			}
		}
		return result;
	}
	
	public boolean isCacheOutOfDate() {
		if (forceOld) {
			forceOld = false;
			return true;
		}
		// This path can also clear forceOld, so the delegated check no longer sees it.
		return isCacheOutOfDate(mValidMinutes);
	}

	public boolean writeCache(T data) {
		boolean result = onWriteCache(data);
		if (result) {
			//更新缓存有效时间
			PrefUtils.putLong(AppUtils.getContext(), mCachePath + mCacheKey + SUFFIX_TIME, System.currentTimeMillis());
		}
		return result;
	}

	public T readCache() {
		return onReadCache();
	}
}
