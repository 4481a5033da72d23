/*
 * Loads a user's contribution list in pages for the list id given to the constructor and caches it
 * in a file named after that id. Each request sends the user token along with the page number and
 * page size. The server reply and the cache file are both a bare JSON array of items, so
 * parseContent reads either one.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserContributionData;
import com.soldaren.wallpaper.utils.JsonParserUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class UserContributionList extends MelnodexList<UserContributionData> {
	private static final String TAG = "UserContributionList";

	private String userToken;

	public UserContributionList(int tid, String userToken) {
		super(tid);
		this.userToken = userToken;
		// The cache file is named after tid alone, so every list built with the same tid shares
		// one file.
		this.mCache = new ContributionCache(tid + ".list.tmp");
	}
	
	@Override
	protected byte[] getListContent(boolean isRefreshAction) {
		int pageNum = 0;
		// A refresh always asks for page 0. Otherwise 20 loaded items with a page size of 20 asks
		// for page 1.
		if (mData != null && !isRefreshAction) {
			pageNum = mData.size() / mPageSize;
		}
		byte[] content = AppDepend.Ins.provideDataManager()
				.getUserContributionList(mID, pageNum, mPageSize, userToken)
				.execute().getData();
		return content;
	}
	
	@Override
	protected MyArrayList<UserContributionData> parseContent(InputStream is) {
		try {
			String contentStr = IOUtil.convertStreamToString(is);
			// The body is a bare array with no has-more field, so hasMore stays at whatever
			// MyArrayList starts with.
			ArrayList<UserContributionData> alResult = JsonParserUtil.jsonToList(contentStr, UserContributionData.class);
			MyArrayList<UserContributionData> result = new MyArrayList<>();
			result.addAll(alResult);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private class ContributionCache extends MelnodexCache<MyArrayList<UserContributionData>> {
		ContributionCache(String path) {
			super(path);
		}

		@Override
		protected boolean onWriteCache(MyArrayList<UserContributionData> data) {
			if (data == null) {
				return false;
			}

			try {
				// The list is written as a plain array, the same shape the server sends, so
				// parseContent can read it back.
				String jsonStr = JsonParserUtil.toJsonString(data);
				return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, jsonStr);
			} catch (Exception e) {
				DDLog.e(TAG, "onWriteCache: " + e.getMessage());
			}
			return false;
		}
		
		@Override
		protected MyArrayList<UserContributionData> onReadCache() {		
			try {
				InputStream is = new FileInputStream(mCachePath + mCacheKey);
				// A missing file or a parse failure returns null, and callers treat that as no
				// cache.
				return parseContent(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
