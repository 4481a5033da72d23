/*
 * Holds one user's post list, fetching it page by page from the data manager, parsing the JSON
 * into PostData items and saving the whole list to a per-user cache file. The constructor
 * registers this object for like, dislike, comment, share and detail-update events. update()
 * filters those events and hands each one to a helper, which finds the matching post, media item
 * or comment in mData, changes its counters in place and rewrites the cache. PostCacheStore saves
 * the list as JSON and reads it back through parseContent, so network responses and cache files go
 * through the same parser.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户帖子list。主要功能：
 * 1. 提供获取用户帖子列表。
 * 2. 注册各种event事件，在事件触发时，完成list内部数据的修改并写入缓存。
 */
public class UserPostList extends MelnodexList<PostData> implements Observer {
	private static final String TAG = "UserPostList";
	/**
	 * Passed to super as the list id and used as the cache-name prefix, so every UserPostList
	 * instance shares this id.
	 */
	static final int USER_POST_LIST_ID = 999999990;
	private int userId;
	/**
	 * Used in the cache file name only when userId is not positive.
	 */
	private String userKey; // 用户标识，用于传递给服务器

	public UserPostList(int userId, String userKey) {
		super(USER_POST_LIST_ID);
		this.userId = userId;
		this.userKey = userKey;
		// The cache is created before the event registrations, so event handlers that run later
		// can write to it.
		mCache = new PostCacheStore(buildCacheFileName(this.userId, this.userKey));

		// 注册通知
		EventManager.getInstance().registerEvent("event_post_addpraisenum", 4, this);
		EventManager.getInstance().registerEvent("event_post_adddissnum", 4, this);
		EventManager.getInstance().registerEvent("event_pic_addpraisenum", 4, this);
		EventManager.getInstance().registerEvent("event_pic_adddissnum", 4, this);
		EventManager.getInstance().registerEvent("event_video_addpraisenum", 4, this);
		EventManager.getInstance().registerEvent("event_video_adddissnum", 4, this);
		EventManager.getInstance().registerEvent("event_comment_addpraisenum", 4, this);
		EventManager.getInstance().registerEvent("event_comment_adddissnum", 4, this);

		EventManager.getInstance().registerEvent("event_comment_add", 4, this);

		EventManager.getInstance().registerEvent("event_share_success", 4, this);

		EventManager.getInstance().registerEvent("event_update_res_detail", 4, this);
	}

	/**
	 * Example: userId 42 gives "999999990_42.list.tmp"; userId 0 with key "abc" gives
	 * "999999990_abc.list.tmp"; a null key is joined as the text "null".
	 */
	private String buildCacheFileName(int userId, String userKey) {
		String str = USER_POST_LIST_ID + "_";
		if (userId > 0) {
			str += userId;
		} else {
			str += userKey;
		}
		return str + ".list.tmp";
	}

	/**
	 * 删除某个帖子
	 * @param i 该帖子在帖子列表的位置
	 */
	public void deleteData(int i) {

		// An index at or past the end is ignored. After a removal, the whole remaining list is
		// rewritten to the cache, not just the change.
		if (mData == null || i >= mData.size())
			return;

		// 移除数据，写入缓存
		mData.remove(i);
		if (mCache != null)
			mCache.writeCache(mData);
	}

	@Override
	protected byte[] getListContent(boolean isRefresh) {
		// The page number is found by integer division. Example: 45 loaded items and a page size
		// of 20 give 45 / 20 = 2. A refresh, or no data yet, asks for page 0.
		int pageNum = 0;
		if (mData != null && !isRefresh) {
			pageNum = mData.size() / mPageSize;
		}

		// The response body bytes from getData() are returned unchanged.
		return AppDepend.Ins.provideDataManager()
			.getUserPostList(userId, userKey, pageNum, mPageSize)
			.execute()
			.getData();
	}

	@Override
	protected MyArrayList<PostData> parseContent(InputStream contentS) {
		// Called for server responses and, through PostCacheStore.onReadCache, for cache files, so
		// both must have the same JSON shape.
		String content = IOUtil.convertStreamToString(contentS);
		MyArrayList<PostData> dataList = new MyArrayList<PostData>();
		try {
			JSONObject json = new JSONObject(content);
			// JSONObject.get throws JSONException when "hasmore" or "post" is missing, and the
			// catch below turns that into a null result.
			dataList.hasMore = ConvertUtil.convertToBoolean(json.get("hasmore"), true);
			// The "post" value is turned back into text before parsing, so it works whether the
			// field holds a JSON array or a string, as the cache writer stores it.
			ArrayList<PostData> curDataList = JsonParserUtil.jsonToList(json.get("post").toString(), PostData.class);
			// A failed list conversion returns null, not an empty list, so callers cannot tell a
			// bad response from a missing one.
			if (null == curDataList) {
				return null;
			}
			dataList.addAll(curDataList);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dataList;
	}

	// 认为缓存是旧的
	public void setForceOld() {
		if (mCache != null) {
			mCache.setForceOld();
		}
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// Events without a bundle are dropped before any name check.
		Bundle bundle = arg.getBundle();
		if (bundle == null) return;

		// Share events are handled before the list-id filter, so a POST share updates this list
		// whenever it holds that post id, whatever list raised the event.
		if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
			String strShareType = bundle.getString("key_share_type");
			if (strShareType != null) {
				if (strShareType.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
					int shareId = bundle.getInt("key_share_id", -1);
					addPostShare(shareId);
				}
			}
			return;
		}

		// A bundle without key_list_id gives -1, and the event is only handled when that value
		// equals mID.
		int id = bundle.getInt("key_list_id", -1);
		if (id != mID)
			return; // 不是该list的消息

		if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
			// A missing id gives -1, which every add* helper rejects with its "<= 0" check.
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			addPostPraise(postId);
		} else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			addPostDiss(postId);
		} else if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")) {
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			addPicPraise(postId);
		} else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")) {
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			addPicDiss(postId);
		} else if (arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			addVideoPraise(postId);
		} else if (arg.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			addVideoDiss(postId);
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
			int commentId = bundle.getInt("key_praiseanddiss_id", -1);
			addCommentPraise(commentId);
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
			int commentId = bundle.getInt("key_praiseanddiss_id", -1);
			addCommentDiss(commentId);
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
			// Only comments of type POST increase a post's comment count here; other comment types
			// are ignored.
			String commentType = bundle.getString("key_comment_type");
			if (commentType != null) {
				if (commentType.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
					int postId = bundle.getInt("key_comment_id", -1);
					addPostCommentNum(postId);
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
			String commentType = bundle.getString("key_comment_type");
			if (commentType != null) {
				if (commentType.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
					// The parcelled PostData from the detail screen supplies fresh counts for the
					// matching post.
					PostData data = bundle.getParcelable("key_data");
					updatePostData(data);
				}
			}
		}

	}

	/**
	 * Copies the praise, dislike, comment and share counts from serverData onto the first post in
	 * mData with the same id. Other fields are left alone, and the cache is rewritten only when a
	 * match is found.
	 */
	private void updatePostData(PostData serverData) {

		if (mData == null)
			return;

		int postId = serverData.getId();
		if (postId <= 0)
			return;

		PostData post = null;

		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) == null)
				continue;
			if (mData.get(i).getId() == postId) {
				// The object in mData is changed directly, so the setters below change the list
				// that callers already hold.
				post = mData.get(i); // 这里不是复制，更新数据时，注意。
				break;
			}
		}

		if (post == null) {
			return; // 没有找到该帖子
		}

		// 更新帖子的数据
		post.setPraisenum(serverData.getPraisenum());
		post.setDissnum(serverData.getDissnum());
		post.setCommentnum(serverData.getCommentnum());
		post.setSharenum(serverData.getSharenum());

		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Adds one to the praise count of the first post with this id. Null entries are skipped, and
	 * an unknown or non-positive id changes nothing and writes nothing.
	 */
	private void addPostPraise(int postId) {
		if (mData == null )
			return;

		if (postId <= 0)
			return;

		PostData post = null;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) == null)
				continue;
			if (mData.get(i).getId() == postId) {
				post = mData.get(i);
				break;
			}
		}

		if (post == null)
			return;

		post.setPraisenum(post.getPraisenum() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	private void addPostDiss(int postId) {
		if (mData == null )
			return;

		if (postId <= 0)
			return;

		PostData post = null;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) == null)
				continue;
			if (mData.get(i).getId() == postId) {
				post = mData.get(i);
				break;
			}
		}

		if (post == null)
			return;

		post.setDissnum(post.getDissnum() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Same pattern as addPostPraise, but for the share count. update() calls it for POST share
	 * events without the list-id check.
	 */
	private void addPostShare(int postId) {
		if (mData == null )
			return;

		if (postId <= 0)
			return;

		PostData post = null;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) == null)
				continue;
			if (mData.get(i).getId() == postId) {
				post = mData.get(i);
				break;
			}
		}

		if (post == null)
			return;

		post.setSharenum(post.getSharenum() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Searches the media of every post for a picture with this id. Only items whose getVideo() is
	 * 0 match, so a video with the same id is skipped.
	 */
	private void addPicPraise(int objId) {
		if (mData == null)
			return;

		if (objId <= 0)
			return;

		MediaData obj = null;

		for (PostData data : mData) {
			if (data == null || data.getMedia() == null || data.getMedia().size() == 0)
				continue;

			for (MediaData item : data.getMedia()) {
				if (item == null || item.getVideo() != 0)
					continue;

				if (item.getId() == objId) {
					obj = item; // 这里不是复制，更新数据时，注意。
					break;
				}
			}

			// The inner break only leaves the media loop, so this check also stops the outer loop
			// at the first match.
			if (obj != null)
				break;
		}

		if (obj == null) {
			return; // 没有找到该项目
		}

		// 更新项目的数据
		obj.setPraise(obj.getPraise() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Same search as addPicPraise, but it adds one to the dislike count.
	 */
	private void addPicDiss(int objId) {
		if (mData == null)
			return;

		if (objId <= 0)
			return;

		MediaData obj = null;

		for (PostData data : mData) {
			if (data == null || data.getMedia() == null || data.getMedia().size() == 0)
				continue;

			for (MediaData item : data.getMedia()) {
				if (item == null || item.getVideo() != 0)
					continue;

				if (item.getId() == objId) {
					obj = item; // 这里不是复制，更新数据时，注意。
					break;
				}
			}

			if (obj != null)
				break;
		}

		if (obj == null) {
			return; // 没有找到该项目
		}

		// 更新项目的数据
		obj.setDiss(obj.getDiss() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Same as addPicPraise but matches only items whose getVideo() is 1, so a picture with the
	 * same id is left unchanged.
	 */
	private void addVideoPraise(int objId) {
		if (mData == null)
			return;

		if (objId <= 0)
			return;

		MediaData obj = null;

		for (PostData data : mData) {
			if (data == null || data.getMedia() == null || data.getMedia().size() == 0)
				continue;

			for (MediaData item : data.getMedia()) {
				if (item == null || item.getVideo() != 1)
					continue;

				if (item.getId() == objId) {
					obj = item; // 这里不是复制，更新数据时，注意。
					break;
				}
			}

			if (obj != null)
				break;
		}

		if (obj == null) {
			return; // 没有找到该项目
		}

		// 更新项目的数据
		obj.setPraise(obj.getPraise() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Video version of addPicDiss: adds one to the dislike count of the first video with this id.
	 */
	private void addVideoDiss(int objId) {
		if (mData == null)
			return;

		if (objId <= 0)
			return;

		MediaData obj = null;

		for (PostData data : mData) {
			if (data == null || data.getMedia() == null || data.getMedia().size() == 0)
				continue;

			for (MediaData item : data.getMedia()) {
				if (item == null || item.getVideo() != 1)
					continue;

				if (item.getId() == objId) {
					obj = item; // 这里不是复制，更新数据时，注意。
					break;
				}
			}

			if (obj != null)
				break;
		}

		if (obj == null) {
			return; // 没有找到该项目
		}

		// 更新项目的数据
		obj.setDiss(obj.getDiss() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Adds one to the comment count of the first post with this id. It is reached only through
	 * POST-type event_comment_add events.
	 */
	private void addPostCommentNum(int postId) {
		if (mData == null)
			return;

		if (postId <= 0)
			return;

		PostData post = null;

		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) == null) {
				continue;
			}

			if (mData.get(i).getId() == postId) {
				post = mData.get(i); // 这里不是复制，更新数据时，注意。
				break;
			}
		}

		if (post == null) {
			return; // 没有找到该post
		}

		// 更新项目的数据
		post.setCommentnum(post.getCommentnum() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Searches the comments embedded in each post, not a separate comment list, and adds one to
	 * the praise count of the first match.
	 */
	private void addCommentPraise(int commentId) {
		if (mData == null)
			return;

		if (commentId <= 0)
			return;

		CommentData comment = null;

		for (PostData data : mData) {
			if (data == null || data.getComment() == null || data.getComment().size() == 0)
				continue;

			for (CommentData item : data.getComment()) {
				if (item == null)
					continue;

				if (item.getId() == commentId) {
					comment = item; // 这里不是复制，更新数据时，注意。
					break;
				}
			}

			if (comment != null)
				break;
		}

		if (comment == null) {
			return; // 没有找到该评论
		}

		// 更新项目的数据
		comment.setPraisenum(comment.getPraisenum() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Same search as addCommentPraise, but it adds one to the dislike count.
	 */
	private void addCommentDiss(int commentId) {
		if (mData == null)
			return;

		if (commentId <= 0)
			return;

		CommentData comment = null;

		for (PostData data : mData) {
			if (data == null || data.getComment() == null || data.getComment().size() == 0)
				continue;

			for (CommentData item : data.getComment()) {
				if (item == null)
					continue;

				if (item.getId() == commentId) {
					comment = item; // 这里不是复制，更新数据时，注意。
					break;
				}
			}

			if (comment != null)
				break;
		}

		if (comment == null) {
			return; // 没有找到该评论
		}

		// 更新项目的数据
		comment.setDissnum(comment.getDissnum() + 1);
		// 写缓存
		if (mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * A non-static inner class, so onReadCache can call the outer instance's parseContent.
	 */
	private class PostCacheStore extends MelnodexCache<MyArrayList<PostData>> {
		private PostCacheStore(String cacheKey) {
			super(cacheKey);
			// Sets the cache lifetime to 20, in whatever unit MelnodexCache uses.
			this.setCacheValidTime(20);
		}

		@Override
		public boolean onWriteCache(MyArrayList<PostData> cacheData) {
			boolean isOk = true;
			if (cacheData == null) {
				return false;
			}

			try {
				JSONObject json = new JSONObject();
				// "num" is written for reference only; parseContent reads just "hasmore" and
				// "post".
				json.put("hasmore", cacheData.hasMore);
				json.put("num", cacheData.size());
				// JsonParserUtil.toJsonString gives a String, so "post" is stored as a quoted JSON
				// string. parseContent's toString() call turns it back into the list text.
				json.put("post", JsonParserUtil.toJsonString(cacheData));

				String postData = json.toString();

				// mCachePath and mCacheKey come from MelnodexCache; the key is the file name built
				// in buildCacheFileName.
				String path = mCachePath + mCacheKey;
				// The write result becomes the return value, and any exception while building or
				// writing is logged and reported as false.
				isOk = FileUtil.writeString2SDCardFile(path, postData);
			} catch (Exception e) {
				DDLog.e(TAG, "onWriteCache: " + e.getMessage());
				isOk = false;
			}

			return isOk;
		}

		@Override
		public MyArrayList<PostData> onReadCache() {
			MyArrayList<PostData> dataList = null;
			try {
				String path = mCachePath + mCacheKey;
				// The whole file is read through parseContent, so a corrupt or incomplete file
				// gives null in the same way a bad server response does.
				FileInputStream in = new FileInputStream(path);
				dataList = UserPostList.this.parseContent(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return null;
			}
			return dataList;
		}
	}
}
