/*
 * Loads one user's comments in pages and caches them in a file keyed by the list id and the user
 * id. Each request passes the id of the last loaded comment, not a page number. parseContent reads
 * server replies and the cache file, because CommentCache writes the same hasmore and comment
 * fields. deleteData removes a comment from memory and rewrites the cache.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.JsonParserUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentList extends MelnodexList<CommentData> {
	private static final String TAG = "UserCommentList";

	private int userId;		// 用户id
	
	public UserCommentList(int userId) {
		super(WallpaperListManager.LID_USER_COMMENT_LIST);
		this.userId = userId;
		// Including mID and userId in the key gives every user their own cache file.
		this.mCache = new CommentCache(mID + "_" + this.userId + ".list.tmp");
	}
	
	@Override
	protected byte[] getListContent(boolean isRefreshAction) {
		// -1 asks for the first page and is used on refresh or when nothing is loaded. After that,
		// the last comment's id marks where the next page starts.
		int startId = -1;
		if (!isRefreshAction && mData != null && mData.size() > 0) {
			startId = mData.get(mData.size() - 1).getId();
		}
		byte[] content = AppDepend.Ins.provideDataManager()
				.getUserCommentList(userId, startId, mPageSize)
				.execute().getData();
		return content;
	}
	
	@Override
	protected MyArrayList<CommentData> parseContent(InputStream is) {
		try {
			String contentStr = IOUtil.convertStreamToString(is);
			MyArrayList<CommentData> result = new MyArrayList<>();
			JSONObject joData = new JSONObject(contentStr);
			// The flag key here is "hasmore", not "has_more", so it must match what CommentCache
			// writes.
			result.hasMore = ConvertUtil.convertToBoolean(joData.get("hasmore"), true);
			// The cache stores comment as a JSON string. toString gives its text, so cached and
			// server forms parse the same way.
			ArrayList<CommentData> alData = JsonParserUtil.jsonToList(joData.get("comment").toString(), CommentData.class);
			if (alData == null) {
				return null;
			}
			result.addAll(alData);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean deleteData(CommentData data) {
		// Nothing is removed and false is returned for a null comment or an empty or missing list.
		if (data == null || mData == null || mData.size() == 0) {
			return false;
		}
		for (int i = 0; i < mData.size(); i++) {
			CommentData delData = mData.get(i);
			if (delData != null && delData.getId() == data.getId()) {
				// Removed by position (equals compares dataid, which comments leave unset); returning
				// right after keeps the loop off a modified list. Only the first comment with that id goes.
				mData.remove(i);
				if (mCache != null) {
					// The whole remaining list is written back, so the cache shows the deletion at
					// once.
					mCache.writeCache(mData);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 缓存格式：含 hasmore、num、comment 字段的 JSON
	 */
	private class CommentCache extends MelnodexCache<MyArrayList<CommentData>> {
		public CommentCache(String cacheKey) {
			// No valid time is set, so whatever MelnodexCache uses by default applies.
			super(cacheKey);
		}

		@Override
		protected boolean onWriteCache(MyArrayList<CommentData> data) {
			if (data == null) {
				return false;
			}

			try {
				JSONObject jo = new JSONObject();
				// Field names match what parseContent reads, so a cached list goes back through
				// the same parser.
				jo.put("hasmore", data.hasMore);
				jo.put("num", data.size());
				jo.put("comment", JsonParserUtil.toJsonString(data));
				String contentStr = jo.toString();
				return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, contentStr);
			} catch (Exception e) {
				DDLog.e(TAG, "onWriteCache: " + e.getMessage());
			}
			return false;
		}
		
		@Override
		protected MyArrayList<CommentData> onReadCache() {		
			try {
				InputStream is = new FileInputStream(mCachePath + mCacheKey);
				// A missing file or a parse failure returns null, and the caller treats that as no
				// cache.
				return parseContent(is);
			} catch (FileNotFoundException e) {
				DDLog.e(TAG, "onReadCache: " + e.getMessage());
			} catch (ArrayIndexOutOfBoundsException e) {
				DDLog.e(TAG, "onReadCache: " + e.getMessage());
			}
			return null;
		}
	}
}
