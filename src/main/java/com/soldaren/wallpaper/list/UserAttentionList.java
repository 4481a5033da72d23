/*
 * Holds one user's fans list or followed-users list. It fetches pages from the data manager,
 * parses the JSON replies, and caches the list in a file named after the user id and list type.
 * parseContent reads both server replies and the cache file, because AttentionCache writes the
 * same has_more and user fields. addData and deleteData change the list in memory, rewrite the
 * cache, and post an event. The event Bundle carries the position, the affected suid, the type,
 * the user id and the token.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.JsonParserUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：   用户主页 粉丝列表和关注列表
 */
public class UserAttentionList extends MelnodexList<UserAttentionData> {
	private static final String TAG = "UserAttentionList";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_OPER_SUID = "key_oper_suid";
	public static final String KEY_POSITION = "key_position";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_USER_TOKEN = "key_user_token";
	public static final int TYPE_USER_FANS = 2;		// 粉丝
	public static final int TYPE_USER_ATTENTION = 1;// 关注

	private String utoken;
	private int type;
	private int userId;	// 用户id

	public UserAttentionList(int type, int userId, String utoken) {
		super(WallpaperListManager.LID_USER_ATTENTION_LIST);
		this.userId = userId;
		this.utoken = utoken;
		this.type = type;
		// Any type other than TYPE_USER_FANS becomes TYPE_USER_ATTENTION. The cache file name is
		// chosen to match.
		if (type == TYPE_USER_FANS) {
			this.mCache = new AttentionCache("user_" + userId + "_fans.list.tmp");
		} else {
			this.type = TYPE_USER_ATTENTION;
			this.mCache = new AttentionCache("user_" + userId + "_attention.list.tmp");
		}
	}
	
	@Override
	protected byte[] getListContent(boolean isRefreshAction) {
		int pageNum = 0;
		// A refresh always asks for page 0. Otherwise 30 loaded items with a page size of 10 asks
		// for page 3.
		if (mData != null && !isRefreshAction) {
			pageNum = mData.size() / mPageSize;
		}
		String type = this.type == TYPE_USER_FANS ? "follower_list" : "followee_list";
		byte[] content = AppDepend.Ins.provideDataManager()
				.getUserAttentionList(type, userId, utoken, pageNum, mPageSize)
				.execute().getData();
		return content;
	}
	
	@Override
	protected MyArrayList<UserAttentionData> parseContent(InputStream is) {
		try {
			String contentStr = IOUtil.convertStreamToString(is);
			MyArrayList<UserAttentionData> result = new MyArrayList<>();
			JSONObject joData = new JSONObject(contentStr);
			result.hasMore = ConvertUtil.convertToBoolean(joData.get("has_more"), true);
			// The cache stores user as a JSON string, not an array. toString returns that string's
			// text, so the same call handles both forms.
			List<UserAttentionData> list = JsonParserUtil.jsonToList(joData.get("user").toString(), UserAttentionData.class);
			if (list == null) {
				return null;
			}
			for (UserAttentionData data : list) {
				// Every entry in a followed-users list is followed by this user, so the flag is
				// set no matter what the reply said.
				if (type == TYPE_USER_ATTENTION) {
					data.setIs_followee(true);
				}
			}
			result.addAll(list);
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void addData(UserAttentionData userData) {
		if (userData == null) {
			return;
		}
		if (mData == null) {
			mData = new MyArrayList<>();
		}
		// New entries go to the front, which is why the event always reports position 0. No check
		// is made for a suid already in the list.
		mData.add(0, userData);
		updateCache();

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_POSITION, 0);
		bundle.putInt(KEY_OPER_SUID, userData.getSuid());
		bundle.putInt(KEY_TYPE, this.type);
		bundle.putInt(KEY_USER_ID, this.userId);
		bundle.putString(KEY_USER_TOKEN, this.utoken);
		EventManager.getInstance().sendEvent("event_user_attention_add", bundle);
	}
	
	public void deleteData(int suid) {
		// Ids of zero or below are ignored.
		if (mData == null || suid <= 0) {
			return;
		}
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getSuid() == suid) {
				// Only the first entry with this suid is removed. The event carries the index it
				// held before removal.
				mData.remove(i);
				updateCache();

				Bundle bundle = new Bundle();
				bundle.putInt(KEY_POSITION, i);
				bundle.putInt(KEY_OPER_SUID, suid);
				bundle.putInt(KEY_TYPE, this.type);
				bundle.putInt(KEY_USER_ID, this.userId);
				bundle.putString(KEY_USER_TOKEN, this.utoken);
				EventManager.getInstance().sendEvent("event_user_attention_delete", bundle);
				return;
			}
		}
	}
	
	public boolean isAttention(int suid) {
		if (mData == null) {
			return false;
		}
		for (UserAttentionData data : mData) {
			if (data.getSuid() == suid) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 缓存结构: 含 has_more、num、user 字段的 JSON
	 */
	private class AttentionCache extends MelnodexCache<MyArrayList<UserAttentionData>> {
		private AttentionCache(String cacheKey) {
			super(cacheKey);
			// A very large valid time, so this cache does not go stale on time alone; setForceOld
			// is the way to expire it.
			int timeout = 99999999;
			setCacheValidTime(timeout);
		}

		@Override
		protected boolean onWriteCache(MyArrayList<UserAttentionData> data) {
			if (data == null) {
				return false;
			}

			try {
				JSONObject jo = new JSONObject();
				jo.put("has_more", data.hasMore);
				jo.put("num", data.size());
				// The user list is stored as a string value that parseContent later unwraps.
				jo.put("user", JsonParserUtil.toJsonString(data));
				String contentStr = jo.toString();
				return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, contentStr);
			} catch (Exception e) {
				DDLog.e(TAG, "onWriteCache: " + e.getMessage());
			}
			return false;
		}
		
		@Override
		protected MyArrayList<UserAttentionData> onReadCache() {		
			try {
				InputStream is = new FileInputStream(mCachePath + mCacheKey);
				// Reusing parseContent means a cache file is read exactly like a server reply. A
				// parse failure returns null.
				return parseContent(is);
			} catch (FileNotFoundException e) {
				DDLog.e(TAG, "onReadCache: " + e.getMessage());
			} catch (ArrayIndexOutOfBoundsException e) {
				DDLog.e(TAG, "onReadCache: " + e.getMessage());
			}
			return null;
		}
	}

	public void setUtoken(String token) {
		utoken = token;
	}

	public String getUtoken() {
		return utoken;
	}

	public void readCache() {
		if (mCache != null) {
			// mData is replaced outright, and becomes null if the cache can't be read.
			mData = mCache.readCache();
		}
	}

	public void updateCache() {
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	public boolean isCacheOutOfDate() {
		// With no cache, the list always counts as out of date, so callers reload it.
		if (mCache == null) {
			return true;
		} else {
			return mCache.isCacheOutOfDate();
		}
	}

	public void setForceOld() {
		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
