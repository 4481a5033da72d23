/*
 * Keeps a process-wide map from download id to local file path: insertPath records a path, contain
 * checks whether a path is already recorded, and getPath hands a path back once and then removes
 * it.
 */
package com.soldaren.wallpaper.utils;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

/**
 * 下载缓存管理
 */

public class DownloadPathMgr {
	private static final String TAG = "DownloadPathMgr";
	private LongSparseArray<String> pathMap;

	public DownloadPathMgr() {
		pathMap = new LongSparseArray<>();
	}

	/**
	 * The holder class is initialised only on the first getInstance call, which creates the
	 * instance lazily and only once.
	 */
	private static class InstanceHolder {
		private static DownloadPathMgr instance = new DownloadPathMgr();
	}

	 public static DownloadPathMgr getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 是否包含这个路径
	 * @param path 是否包含这个路径
	 * @return 是否包含指定路径
	 */
	public boolean contain(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		// Compares values one by one, so the cost grows with the number of pending downloads.
		for (int i = 0; i < pathMap.size(); i++) {
			String s = pathMap.valueAt(i);
			if (!TextUtils.isEmpty(path)) {
				if (s.equals(path)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 根据id获取下载的路径
	 * @param downloadId 下载id
	 * @return 这个下载id对应的路径，然后移除
	 */
	public String getPath(long downloadId) {
		String str = pathMap.get(downloadId);
		// Removing the entry means a second getPath call for the same id returns null.
		if (!TextUtils.isEmpty(str)) {
			pathMap.remove(downloadId);
		}

		return str;
	}

	/**
	 * 保存下载id以及下载的路径
	 * @param downloadId    下载id
	 * @param path          路径
	 */
	public void insertPath(long downloadId, String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}

		// The first path stored for an id wins; inserting id 5 again with another path leaves the
		// earlier path in place.
		String str = pathMap.get(downloadId);
		if (TextUtils.isEmpty(str)) {
			pathMap.put(downloadId, path);
		}
	}
}
