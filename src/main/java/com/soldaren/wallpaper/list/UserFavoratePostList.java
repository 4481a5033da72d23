/*
 * Builds a pageable list of full post objects from the stored post ids and keeps their counters in
 * step with app events. getListContent passes the last loaded post id to the static
 * getFavoratePostList(int, int). That method picks the next ids, loads each post from a per-post
 * file cache or a synchronous detail request, and packs them as JSON bytes with a hasmore flag,
 * which parseContent turns back into PostData items. update routes each registered event to a
 * helper that increments or replaces one counter on the matching in-memory post.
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
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.BaseData;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFavoratePostList extends MelnodexList<PostData> implements Observer {
    private static final String LOG_TAG = "UserFavoratePostList";

    public UserFavoratePostList(int listId) {
        this(listId, true);
    }

    /**
     * registerEvents decides whether this instance observes the eleven counter, share and detail
     * events; with false the list never reacts to them. The list cache is set to null and pages
     * hold 10 posts.
     */
    public UserFavoratePostList(int listId, boolean registerEvents) {
        super(listId);
        mCache = null;
        setPageSize(10);
        if (registerEvents) {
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
    }

    /**
     * Finds the first non-null post whose id equals postid and adds one to its praise count. Ids
     * of 0 or less are ignored, including the -1 default that update uses when the bundle has no
     * id. The list cache is rewritten only when one is set.
     */
    private void addPostPraisenum(int postid) {
        if (mData == null || postid <= 0) {
            return;
        }
        PostData postData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == postid) {
                postData = mData.get(i);
                break;
            }
        }
        if (postData == null) {
            return;
        }
        postData.setPraisenum(postData.getPraisenum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Uses the same lookup as addPostPraisenum, but adds one to the post's dissnum.
     */
    private void addPostDissnum(int postid) {
        if (mData == null || postid <= 0) {
            return;
        }
        PostData postData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == postid) {
                postData = mData.get(i);
                break;
            }
        }
        if (postData == null) {
            return;
        }
        postData.setDissnum(postData.getDissnum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Searches the media of every post for a picture, meaning an entry whose getVideo() is 0, with
     * the given id. The inner break only ends the media loop, so the outer check on picData is
     * what stops the scan at the first match.
     */
    private void addPicPraisenum(int piccid) {
        if (mData == null || piccid <= 0) {
            return;
        }
        MediaData picData = null;
        for (PostData post : mData) {
            if (post == null || post.getMedia() == null || post.getMedia().size() == 0) {
                continue;
            }
            for (MediaData pic : post.getMedia()) {
                if (pic == null || pic.getVideo() != 0) {
                    continue;
                }
                if (pic.getId() == piccid) {
                    picData = pic;
                    break;
                }
            }
            if (picData != null) {
                break;
            }
        }
        if (picData == null) {
            return;
        }
        picData.setPraise(picData.getPraise() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Uses the same picture lookup as addPicPraisenum, but adds one to diss.
     */
    private void addPicDissnum(int piccid) {
        if (mData == null || piccid <= 0) {
            return;
        }
        MediaData picData = null;
        for (PostData post : mData) {
            if (post == null || post.getMedia() == null || post.getMedia().size() == 0) {
                continue;
            }
            for (MediaData pic : post.getMedia()) {
                if (pic == null || pic.getVideo() != 0) {
                    continue;
                }
                if (pic.getId() == piccid) {
                    picData = pic;
                    break;
                }
            }
            if (picData != null) {
                break;
            }
        }
        if (picData == null) {
            return;
        }
        picData.setDiss(picData.getDiss() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Runs the same two-level search as the picture helpers, but only over media whose getVideo()
     * is 1, so a picture and a video that share an id are kept apart.
     */
    private void addVideoPraisenum(int videocid) {
        if (mData == null || videocid <= 0) {
            return;
        }
        MediaData videoData = null;
        for (PostData post : mData) {
            if (post == null || post.getMedia() == null || post.getMedia().size() == 0) {
                continue;
            }
            for (MediaData video : post.getMedia()) {
                if (video == null || video.getVideo() != 1) {
                    continue;
                }
                if (video.getId() == videocid) {
                    videoData = video;
                    break;
                }
            }
            if (videoData != null) {
                break;
            }
        }
        if (videoData == null) {
            return;
        }
        videoData.setPraise(videoData.getPraise() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Uses the same video lookup as addVideoPraisenum, but adds one to diss.
     */
    private void addVideoDissnum(int videocid) {
        if (mData == null || videocid <= 0) {
            return;
        }
        MediaData videoData = null;
        for (PostData post : mData) {
            if (post == null || post.getMedia() == null || post.getMedia().size() == 0) {
                continue;
            }
            for (MediaData video : post.getMedia()) {
                if (video == null || video.getVideo() != 1) {
                    continue;
                }
                if (video.getId() == videocid) {
                    videoData = video;
                    break;
                }
            }
            if (videoData != null) {
                break;
            }
        }
        if (videoData == null) {
            return;
        }
        videoData.setDiss(videoData.getDiss() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Scans the comment list embedded in each post and adds one to praise on the first comment
     * with this id; comments not held inside a loaded post are never reached.
     */
    private void addCommentPraisenum(int commentid) {
        if (mData == null || commentid <= 0) {
            return;
        }
        CommentData commentData = null;
        for (PostData post : mData) {
            if (post == null || post.getComment() == null || post.getComment().size() == 0) {
                continue;
            }
            for (CommentData comment : post.getComment()) {
                if (comment == null) {
                    continue;
                }
                if (comment.getId() == commentid) {
                    commentData = comment;
                    break;
                }
            }
            if (commentData != null) {
                break;
            }
        }
        if (commentData == null) {
            return;
        }
        commentData.setPraisenum(commentData.getPraisenum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Uses the same comment lookup as addCommentPraisenum, but adds one to dissnum.
     */
    private void addCommentDissnum(int commentid) {
        if (mData == null || commentid <= 0) {
            return;
        }
        CommentData commentData = null;
        for (PostData post : mData) {
            if (post == null || post.getComment() == null || post.getComment().size() == 0) {
                continue;
            }
            for (CommentData comment : post.getComment()) {
                if (comment == null) {
                    continue;
                }
                if (comment.getId() == commentid) {
                    commentData = comment;
                    break;
                }
            }
            if (commentData != null) {
                break;
            }
        }
        if (commentData == null) {
            return;
        }
        commentData.setDissnum(commentData.getDissnum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Adds one to the post's comment count; update calls it only for comment events whose type is
     * POST.
     */
    private void addPostCommentnum(int postid) {
        if (mData == null || postid <= 0) {
            return;
        }
        PostData postData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == postid) {
                postData = mData.get(i);
                break;
            }
        }
        if (postData == null) {
            return;
        }
        postData.setCommentnum(postData.getCommentnum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Adds one to the share count; it is reached from share events whatever list sent them.
     */
    private void addPostSharenum(int postid) {
        if (mData == null || postid <= 0) {
            return;
        }
        PostData postData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == postid) {
                postData = mData.get(i);
                break;
            }
        }
        if (postData == null) {
            return;
        }
        postData.setSharenum(postData.getSharenum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    /**
     * Copies the four counters from a refreshed PostData onto the matching in-memory post instead
     * of incrementing, so a repeated event leaves the same values.
     */
    private void updatePostCounts(PostData data) {
        if (mData == null || data.getId() <= 0) {
            return;
        }
        PostData postData = null;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null && mData.get(i).getId() == data.getId()) {
                postData = mData.get(i);
                break;
            }
        }
        if (postData == null) {
            return;
        }
        postData.setPraisenum(data.getPraisenum());
        postData.setDissnum(data.getDissnum());
        postData.setCommentnum(data.getCommentnum());
        postData.setSharenum(data.getSharenum());
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    @Override
    protected byte[] getListContent(boolean newList) {
        // 非刷新时从当前列表最后一条之后继续读取
        int lastId = -1;
        // On a refresh, or when nothing is loaded yet, lastId stays -1 and paging starts from the
        // first id; otherwise the last loaded post's id marks where the next page begins.
        if (mData != null && mData.size() > 0 && !newList) {
            lastId = mData.get(mData.size() - 1).getId();
        }
        return getFavoratePostList(lastId, mPageSize);
    }

    @Override
    protected MyArrayList<PostData> parseContent(InputStream is) {
        try {
            String s = IOUtil.convertStreamToString(is);
            MyArrayList<PostData> listVData = new MyArrayList<>();
            JSONObject obj = new JSONObject(s);
            // hasmore falls back to true if it cannot be converted. A missing hasmore or post key
            // throws JSONException, and the method then returns null.
            listVData.hasMore = ConvertUtil.convertToBoolean(obj.get("hasmore"), true);
            ArrayList<PostData> postList = JsonParserUtil.jsonToList(obj.get("post").toString(), PostData.class);
            if(postList == null) {
                return null;
            }
            listVData.addAll(postList);
            return listVData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 清除内存中列表的所有数据
     */
    public boolean removeAll() {
        if (mData != null) {
            mData.clear();
            return true;
        }
        return false;
    }

    public boolean removeData(int pos) {
        // Removes the post from memory only; the stored id list is not touched.
        if (mData != null && pos < mData.size()) {
            mData.remove(pos);
            return true;
        }
        return false;
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        Bundle bd = arg.getBundle();
        if (bd == null) {
            return;
        }
        // Share events are handled before the list-id check, so a successful POST share bumps the
        // count in every registered instance. All other events need key_list_id to equal this
        // list's mID.
        if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
            String actType = bd.getString("key_share_type");
            if (actType != null && actType.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                addPostSharenum(bd.getInt("key_share_id", -1));
            }
            return;
        }
        if (bd.getInt("key_list_id", -1) != mID) {
            return;
        }
        // Praise and diss events carry the target post, picture, video or comment id in
        // key_praiseanddiss_id.
        if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            // 帖子点赞数加1
            addPostPraisenum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            // 帖子踩数加1
            addPostDissnum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")) {
            // 图片点赞数加1
            addPicPraisenum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")) {
            // 图片点踩数加1
            addPicDissnum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
            // 视频点赞数加1
            addVideoPraisenum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
            // 视频踩数加1
            addVideoDissnum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            // 评论顶数加1
            addCommentPraisenum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            // 评论踩数加1
            addCommentDissnum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            // 评论数加1
            String actType = bd.getString("key_comment_type");
            // Only comments on posts change a post's count; other comment types are ignored.
            if (actType != null && actType.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                addPostCommentnum(bd.getInt("key_comment_id", -1));
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            String actType = bd.getString("key_comment_type");
            // The detail event uses key_comment_type to tell posts from other resources and
            // carries the refreshed PostData under key_data.
            if (actType != null && actType.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                updatePostCounts((PostData) bd.getParcelable("key_data"));
            }
        }
    }

    /**
     * Resolves ids one at a time: a current cache file wins, otherwise the detail request runs
     * synchronously on the calling thread and its result is cached. Ids whose request returns a
     * non-zero error are dropped, so the result can be shorter than idList while still reporting
     * code 0. A null or empty idList gives an empty success.
     */
    public static ApiResponse<List<PostData>> getFavoratePostList(List<Integer> idList) {
        List<PostData> postList = new ArrayList<>();
        if (idList == null || idList.size() == 0) {
            return new ApiResponse<>(0, "获取成功", postList);
        }
        for (Integer i : idList) {
            // 先尝试读取缓存
            PostDetailCache cache = new PostDetailCache(i);
            // Gets null when the cache is out of date or the file is missing, which falls through
            // to the network request.
            PostData post = cache.onReadCache();
            if (post != null) {
                postList.add(post);
                continue;
            }

            String id = ConvertUtil.convertToString(i, "");
            ApiResponse<PostData> response = AppDepend.Ins.provideDataManager().getPostResDetail(id).execute();
            if (response.getErr() != 0) {
                continue;
            }

            postList.add(response.getData());
            // 写入缓存
            cache.onWriteCache(response.getData());
        }

        return new ApiResponse<>(0, "获取成功", postList);
    }

	/**
	 * Reads ids through UserFavoratePostIdList.getListData, which reverses storage order, so index
	 * 0 here is the last stored id. Example: ids [9,7,5,3] in that order, item_num 2, last_id 7:
	 * the search stops at index 1 and moves to 2. It collects 5 and 3 and ends at 4, so hasMore is
	 * false.
	 */
	public static byte[] getFavoratePostList(int last_id, int item_num) {
        UserFavoratePostIdList list = WallpaperListManager.getInstance().getUserFavoratePostIdList();
        int index = 0;
        if (last_id > 0) {
            // 从全部id数据中找到last_id的位置
            for (index = 0; index < list.getListSize(); index++) {
                BaseData data = list.getListData(index);
                if (data != null && data.getDataid() == last_id) {
                    break;
                }
            }
            // A last_id that is not in the id list ends paging with null rather than restarting
            // from the top.
            if (index >= list.getListSize()) {
                return null;
            }
            index++;
        }

        List<Integer> idList = new ArrayList<>();
        // Null entries are skipped without using up item_num, so a page still collects up to
        // item_num ids.
        for (; index < list.getListSize() && item_num > 0; index++) {
            BaseData data = list.getListData(index);
            if (data == null) {
                continue;
            }
            idList.add(data.getDataid());
            item_num --;
        }

        // hasMore depends only on ids left to read, not on how many posts were actually fetched.
        boolean hasMore = (index < list.getListSize());
        try {
            ApiResponse<List<PostData>> response = getFavoratePostList(idList);
            List<PostData> retPostList = response.getData();
            if(retPostList == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            obj.put("hasmore", hasMore);
            // The post list is stored as a JSON string value, which parseContent reads back
            // through obj.get("post").toString().
            obj.put("post", JsonParserUtil.toJsonString(retPostList));

            // getBytes encodes with the platform default charset.
            return obj.toString().getBytes();

        } catch (JSONException e) {
            DDLog.e(LOG_TAG, "httpGetFavoratePostList: " + e.getMessage());
        }

        return null;
    }

    /**
     * Holds one post's detail in a file cache. The key joins the post id to the same number
     * UserFavoratePostIdList passes to its super constructor, and onReadCache treats entries older
     * than the valid time set here as absent.
     */
    private static class PostDetailCache extends MelnodexCache<PostData> {
        PostDetailCache(int postId) {
            super("999999979." + postId + ".temp");
            setCacheValidTime(30);
        }

        @Override
        public boolean onWriteCache(PostData object) {
            if (object == null) {
                return false;
            }
            try {
                // 写缓存
                String json = JsonParserUtil.toJsonString(object);
                // Writes the post as JSON to mCachePath plus the key; it returns false on null
                // input or on any exception.
                return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, json);
            } catch (Exception e) {
                DDLog.e(LOG_TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }

        @Override
        public PostData onReadCache() {
            if (isCacheOutOfDate()) {
                return null;
            }
            PostData postData = null;
            // 读取
            try {
                // A missing file, or an ArrayIndexOutOfBoundsException while reading, leaves
                // postData null, and the caller then fetches the post from the network.
                FileInputStream fis = new FileInputStream(mCachePath + mCacheKey);
                String s = IOUtil.convertStreamToString(fis);
                postData = JsonParserUtil.jsonToBean(s, PostData.class);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            return postData;
        }
    }
}
