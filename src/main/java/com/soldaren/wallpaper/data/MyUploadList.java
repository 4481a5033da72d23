/*
 * Upload list for one user, fetched page by page through DataReporter and cached per user under a
 * key built from the token, or from the user ID when the token is empty.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.StringUtils;

public class MyUploadList extends WallpaperList {

	public MyUploadList(String userToken, String userID) {
		super();
		this.mID = 999999994;

		mUserToken = userToken;
		mUserID = userID;
		
		mCache = new WallpaperListCache(mID + "_" + (StringUtils.isEmpty(userToken) ? userID : userToken) + ".list.tmp");
		// The very long validity keeps the cache in use until it is forced old.
		mCache.setCacheValidTime(99999999);
	}

	public String getMyUploadListUserToken() {
		return mUserToken;
	}

	@Override
	protected byte[] getListContent() {
		int pageID = 0;
		if (mData != null) {
			// For example, 40 loaded items with a page size of 20 request page 2; a partial last
			// page rounds down.
			pageID = mData.size() / PAGE_SIZE;
		}
		return DataReporter.fetchMyUploadList(mUserToken, mUserID, pageID, PAGE_SIZE);
	}

	private String mUserToken;   // 只用于获取该用户上传的
	private String mUserID;
}
