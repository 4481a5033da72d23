/*
 * Post list that fetches pages of PostData JSON through DataReporter and keeps the loaded list in
 * a 20-minute file cache. getListContent derives the page index and the ID of the last loaded post
 * from mData. parseContent turns a JSON object with hasmore and post fields into a DataPage. The
 * inner cache writes the same fields back, so reading it reuses parseContent. forceRealtime puts
 * all later requests into realtime mode and restarts from an empty list.
 */
package com.soldaren.wallpaper.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaren.wallpaper.kernel.DataPage;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.JsonListConverter;
import com.soldaren.wallpaper.utils.StreamReader;
import com.soldaren.wallpaper.utils.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostList extends MelnodexList<PostData> {
	/**
	 * getListContent divides by this value, so it must stay above zero.
	 */
	public int PAGE_SIZE = 10;

	public PostList(int id) {
		super(id);
		mCache = new PostListCache(mID + ".list.tmp");
	}

	public void setPAGE_SIZE(int p) {
		PAGE_SIZE = p;
	}
	
	public boolean isCacheOutOfDate() {
		return mCache.isCacheOutOfDate();
	}
	
	/**
	 * 更新缓存
	 */
    public void updateCache() {
    	// Writes the whole in-memory list and renews the stored time when the write succeeds.
    	if (mCache != null) {
    		mCache.writeCache(mData);
    	}
    }
    
    /**
     * 实时数据。即获取最近的动态
     */
    public void forceRealtime() {
    	// The flag is never cleared, so realtime mode stays on for all later pages.
    	mIsRealtime = true;  // 实时数据
    	mData = null;
    	mCache.setForceOld();
    	super.retriveData(); //强制从网络加载
    }

	@Override
	protected byte[] getListContent() {
		int pageID = 0;
		int lastID = -1;
		if (mData != null) {
			pageID = mData.size() / PAGE_SIZE;
		}
		// For example, 25 loaded posts with a page size of 10 request page 2 with the ID of the
		// 25th post; an empty list sends -1.
		if (mData != null && mData.size() > 0) {
			lastID = mData.get(mData.size() - 1).getId();
		}
		return DataReporter.fetchPostList(mID, mIsRealtime, lastID, pageID, PAGE_SIZE);
	}

	@Override
	protected DataPage<PostData> parseContent(InputStream inputStream) {
		DataPage<PostData> data = null;
		JSONObject json;
		try {
			String jsonStr = StreamReader.readToString(inputStream);
			data = new DataPage<PostData>();
			json = new JSONObject(jsonStr);

			// json.get throws JSONException when hasmore or post is missing, which makes the whole
			// result null; parseBoolean receives true as its default.
			data.hasMore = ConfigParser.parseBoolean(json.get("hasmore"), true);

			List<PostData> dataList = JsonListConverter.fromJsonList(json.get("post").toString(), PostData.class);
			// A post array that cannot be converted gives null, which callers treat as a failed
			// load.
			if (dataList == null) {
				data = null;
			} else {
				data.addAll(dataList);
			}
		} catch (JSONException e) {
			data = null;
			ThrowableExtension.printStackTrace(e);
		}
		return data;
	}

	/**
	 * Inner class, so onReadCache can call the enclosing list's parseContent.
	 */
	class PostListCache extends MelnodexCache<DataPage<PostData>> {
		PostListCache(String cacheKey) {
			super(cacheKey);
			setCacheValidTime(20); //20分钟有效
		}

		@Override
		public boolean onWriteCache(DataPage<PostData> data) {
			if (data == null) {
				return false;
			}
			boolean result = false;

			try {
				JSONObject json = new JSONObject();
				json.put("hasmore", data.hasMore);
				json.put("num", data.size());
				json.put("post", JsonListConverter.toJsonList(data));

				result = FileUtils2.writeString(
						mCachePath + mCacheKey,
						json.toString());
			} catch (Exception e) {
				Logger.warn(MelnodexList.TAG, "onWriteCache: " + e.getMessage());
			}

			return result;
		}

		@Override
		public DataPage<PostData> onReadCache() {
			DataPage<PostData> data = null;

			try {
				// A missing file yields null, which retriveData treats as a cache miss before
				// falling back to the network.
				data = parseContent(new FileInputStream(mCachePath + mCacheKey));
			} catch (FileNotFoundException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (ArrayIndexOutOfBoundsException e) {
				ThrowableExtension.printStackTrace(e);
			}

			return data;
		}
	}
	
	private boolean mIsRealtime = false;    // 是否是实时动态
}
