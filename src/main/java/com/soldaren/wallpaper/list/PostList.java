/*
 * Keeps one paged list of posts for a list id and an optional list key. It fetches pages through
 * the data manager and parses the JSON reply into posts. It saves the list to a per-list cache
 * file in the same JSON shape, so one parser reads both the network reply and the cache. As an
 * event observer, it adds one to praise, dislike, comment and share counts on the posts, media and
 * comments it holds, or copies counts from a post sent in an event. After each change it rewrites
 * the cache file, so the new counts persist locally without a server fetch.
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
 * Holds the posts in the inherited mData list. Every count update finds its target by a linear
 * scan and stops at the first match.
 */
public class PostList extends MelnodexList<PostData> implements Observer {
    private final static String TAG = "PostList";

    /**
     * Never null after construction. A non-empty key is sent with every page request and also
     * becomes part of the cache file name.
     */
    private String listKey;
    /**
     * Passed to every page request. Only forceRealtime sets it, and nothing here sets it back to
     * false, so all later requests from this list also ask for realtime data.
     */
    private boolean realtime = false;

    public PostList(int id) {
        this(id, "");
    }

    public PostList(int id, String lbstr) {
        this(id, lbstr, true);
    }

    /**
     * A null key is treated as empty. Example: id 7 with key "abc" uses cache file
     * "7_lbabc.list.tmp", while id 7 with no key uses "7.list.tmp".
     */
    public PostList(int id, String lbstr, boolean reg) {
        super(id);
        if (lbstr == null) {
            lbstr = "";
        }
        listKey = lbstr;
        String cachefile = String.valueOf(id);
        if (!listKey.isEmpty()) {
            cachefile += "_lb" + listKey;
        }
        cachefile += ".list.tmp";
        mCache = new PostListCache(cachefile);
        // getListContent divides by this size to get the page number.
        setPageSize(10);

        // Registers this list for eleven events. When reg is false, no event reaches update(), so
        // local count changes never appear in this list or its cache.
        if (reg) {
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
     * The flag is set before the forced retrieve, so any request built after this call carries
     * realtime=true.
     */
    public void forceRealtime() {
        realtime = true;
        super.forceRetrieveData();
    }

    /**
     * Builds the page request from the posts already held and returns the raw reply bytes.
     * execute() runs the call on the current thread.
     */
    @Override
    protected byte[] getListContent(boolean isLoadMore) {
        // Example: with 25 posts held and isLoadMore false, pagenum is 25/10 = 2 and lastid is the
        // id of the 25th post. When isLoadMore is true or nothing is held yet, pagenum is 0 and
        // lastid is -1.
        int pagenum;
        if (mData != null && !isLoadMore) {
            pagenum = mData.size() / mPageSize;
        } else {
            pagenum = 0;
        }
        int lastid = -1;

        if (mData != null && mData.size() > 0 && !isLoadMore) {
            lastid = mData.get(mData.size() - 1).getId();
        }

        return AppDepend.Ins.provideDataManager().getPostList(
                mID, realtime, lastid, pagenum, mPageSize, listKey).execute().getData();
    }

    /**
     * Shared by network replies and cache reads. It returns null when the JSON is malformed, when
     * the "hasmore" or "post" field is missing, or when the post array can't be turned into
     * PostData objects.
     */
    @Override
    protected MyArrayList<PostData> parseContent(InputStream is) {
        try {
            String content = IOUtil.convertStreamToString(is);

            MyArrayList<PostData> list = new MyArrayList<PostData>();
            JSONObject jsonobj = new JSONObject(content);
            list.hasMore = ConvertUtil.convertToBoolean(jsonobj.get("hasmore"), true);
            // get("post").toString() accepts either a JSON array or a string that holds array
            // text. This matters because the cache writer stores the posts as a string.
            ArrayList<PostData> tmpList =
                    JsonParserUtil.jsonToList(jsonobj.get("post").toString(), PostData.class);
            if (tmpList == null) {
                return null;
            }
            list.addAll(tmpList);
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the list as a JSON object with "hasmore", "num" and "post" fields. The reader ignores
     * "num", so it serves only as information.
     */
    class PostListCache extends MelnodexCache<MyArrayList<PostData>> {
        PostListCache(String id) {
            super(id);
            setCacheValidTime(20);
        }

        /**
         * Returns false for null data, for any serialization exception, and for a failed file
         * write. In each case the cache file is not updated.
         */
        @Override
        public boolean onWriteCache(MyArrayList<PostData> data) {
            if (data == null) {
                return false;
            }
            try {
                JSONObject jsonobj = new JSONObject();
                jsonobj.put("hasmore", data.hasMore);
                jsonobj.put("num", data.size());
                // toJsonString yields text, so "post" is written as a string value. parseContent
                // copes with this through toString().
                jsonobj.put("post", JsonParserUtil.toJsonString(data));
                return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, jsonobj.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }

        @Override
        public MyArrayList<PostData> onReadCache() {
            try {
                // Goes back through the outer parseContent, so any JSON problem gives null in the
                // same way as a bad network reply. A missing file also gives null.
                return PostList.this.parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Replaces all four counts on the held post that has the same id, using the post carried by
     * the event. The whole list is then rewritten to the cache. Ids of zero or below, and posts
     * not in this list, are ignored.
     */
    private void updatePostCounts(PostData data) {
        if ((mData == null) || (data.getId() <= 0)) {
            return;
        }

        PostData postData = null;
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i) != null) {
                if (mData.get(i).getId() == data.getId()) {
                    postData = mData.get(i);
                    break;
                }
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

    // refresh local data a little bit to avoid retrieving from server immediately
    // these postdata, picdata, videodata together form the postdata.
    private void addPostPraise(int id) {
        // Missing event ids arrive as -1, so the id > 0 guard turns them into no-ops. Only the
        // first post with that id is incremented. The full list is then saved again so the cached
        // copy shows the new count.
        if ((mData != null) && (id > 0)) {
            PostData postData = null;
            for (int i = 0; i < mData.size(); ++i) {
                if (mData.get(i) != null) {
                    if (mData.get(i).getId() == id) {
                        postData = mData.get(i);
                        break;
                    }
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
    }

    /**
     * Follows the same steps as addPostPraise but increments the dislike count.
     */
    private void addPostDiss(int id) {
        if ((mData != null) && (id > 0)) {
            PostData postData = null;
            for (int i = 0; i < mData.size(); ++i) {
                if (mData.get(i) != null) {
                    if (mData.get(i).getId() == id) {
                        postData = mData.get(i);
                        break;
                    }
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
    }

    /**
     * Follows the same steps as addPostPraise but increments the comment count.
     */
    private void addPostComment(int id) {
        if ((mData != null) && (id > 0)) {
            PostData postData = null;
            for (int i = 0; i < mData.size(); ++i) {
                if (mData.get(i) != null) {
                    if (mData.get(i).getId() == id) {
                        postData = mData.get(i);
                        break;
                    }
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
    }

    /**
     * Share events are not filtered by list id in update(), so every registered PostList that
     * holds this post increments it.
     */
    private void addPostShare(int id) {
        if ((mData != null) && (id > 0)) {
            PostData postData = null;
            for (int i = 0; i < mData.size(); ++i) {
                if (mData.get(i) != null) {
                    if (mData.get(i).getId() == id) {
                        postData = mData.get(i);
                        break;
                    }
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
    }

    /**
     * Searches the media of every post, but only items whose video flag is 0. A picture and a
     * video with the same id are therefore kept apart.
     */
    private void addPicPraise(int id) {
        if ((mData != null) && (id > 0)) {
            MediaData media = null;
            for (PostData data : mData) {
                if (data != null && data.getMedia() != null &&
                        (data.getMedia().size() != 0)) {
                    for (MediaData mdata : data.getMedia()) {
                        if (mdata != null && mdata.getVideo() == 0 && mdata.getId() == id) {
                            media = mdata;
                            break;
                        }
                    }
                }
                // The inner break leaves only the media loop, so this outer check is what stops
                // the search at the first match.
                if (media != null) {
                    break;
                }
            }
            if (media == null) {
                return;
            }
            media.setPraise(media.getPraise() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Does the same search as addPicPraise over picture media (video flag 0), but increments the
     * dislike count.
     */
    private void addPicDiss(int id) {
        if ((mData != null) && (id > 0)) {
            MediaData media = null;
            for (PostData data : mData) {
                if (data != null && data.getMedia() != null &&
                        (data.getMedia().size() != 0)) {
                    for (MediaData mdata : data.getMedia()) {
                        if (mdata != null && mdata.getVideo() == 0 && mdata.getId() == id) {
                            media = mdata;
                            break;
                        }
                    }
                }
                if (media != null) {
                    break;
                }
            }
            if (media == null) {
                return;
            }
            media.setDiss(media.getDiss() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Matches only media whose video flag is 1, then increments the praise count as the picture
     * version does.
     */
    private void addVideoPraise(int id) {
        if ((mData != null) && (id > 0)) {
            MediaData media = null;
            for (PostData data : mData) {
                if (data != null && data.getMedia() != null &&
                        (data.getMedia().size() != 0)) {
                    for (MediaData mdata : data.getMedia()) {
                        if (mdata != null && mdata.getVideo() == 1 && mdata.getId() == id) {
                            media = mdata;
                            break;
                        }
                    }
                }
                if (media != null) {
                    break;
                }
            }
            if (media == null) {
                return;
            }
            media.setPraise(media.getPraise() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Does the same video-only search as addVideoPraise, but increments the dislike count.
     */
    private void addVideoDiss(int id) {
        if ((mData != null) && (id > 0)) {
            MediaData media = null;
            for (PostData data : mData) {
                if (data != null && data.getMedia() != null &&
                        (data.getMedia().size() != 0)) {
                    for (MediaData mdata : data.getMedia()) {
                        if (mdata != null && mdata.getVideo() == 1 && mdata.getId() == id) {
                            media = mdata;
                            break;
                        }
                    }
                }
                if (media != null) {
                    break;
                }
            }
            if (media == null) {
                return;
            }
            media.setDiss(media.getDiss() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Searches the comments attached to each held post. Comment ids are compared across all posts,
     * so the first comment with a matching id gets the increment.
     */
    private void addCommentPraise(int id) {
        if ((mData != null) && (id > 0)) {
            CommentData comment = null;
            for (PostData data : mData) {
                if (data != null && data.getComment() != null &&
                        (data.getComment().size() != 0)) {
                    for (CommentData cdata : data.getComment()) {
                        if (cdata != null && cdata.getId() == id) {
                            comment = cdata;
                            break;
                        }
                    }
                }
                if (comment != null) {
                    break;
                }
            }
            if (comment == null) {
                return;
            }
            comment.setPraisenum(comment.getPraisenum() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    /**
     * Does the same comment search as addCommentPraise, but increments the dislike count.
     */
    private void addCommentDiss(int id) {
        if ((mData != null) && (id > 0)) {
            CommentData comment = null;
            for (PostData data : mData) {
                if (data != null && data.getComment() != null &&
                        (data.getComment().size() != 0)) {
                    for (CommentData cdata : data.getComment()) {
                        if (cdata != null && cdata.getId() == id) {
                            comment = cdata;
                            break;
                        }
                    }
                }
                if (comment != null) {
                    break;
                }
            }
            if (comment == null) {
                return;
            }
            comment.setDissnum(comment.getDissnum() + 1);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    // 另外保存到本地的list包含了所有点赞喝不喜欢的信息，因此点赞和不喜欢要修改list
    @Override
    public void update(Observable observable, EventInfo info) {
        // Events without a bundle are dropped, because every branch reads its ids from the bundle.
        Bundle bundle = info.getBundle();
        if (bundle == null) {
            return;
        }
        // Share events are handled before the list-id check, and only shares whose type string
        // matches POST are counted.
        if (info.getEventName().equalsIgnoreCase("event_share_success")) {
            String type = bundle.getString("key_share_type");
            if (type != null && type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                addPostShare(bundle.getInt("key_share_id", -1));
            }
            return;
        }
        // Every other event must name this list. An event without "key_list_id" reads -1 and is
        // ignored, unless mID itself is -1.
        int id = bundle.getInt("key_list_id", -1);
        if (id != mID) {
            return;
        }
        // Each praise or dislike event reads the same id key, and the event name selects which
        // kind of item is searched.
        if (info.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            addPostPraise(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            addPostDiss(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_pic_addpraisenum")){
            addPicPraise(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_pic_adddissnum")){
            addPicDiss(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
            addVideoPraise(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
            addVideoDiss(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            addCommentPraise(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            addCommentDiss(bundle.getInt("key_praiseanddiss_id", -1));
        } else if (info.getEventName().equalsIgnoreCase("event_comment_add")) {
            // Counts a new comment only when the comment type matches the POST enum name, compared
            // without case.
            String type = bundle.getString("key_comment_type");
            if (type != null && type.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                addPostComment(bundle.getInt("key_comment_id", -1));
            }
        } else if (info.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            // Applies only to POST detail updates. Counts are copied from the parcelled post
            // rather than incremented.
            String str = bundle.getString("key_comment_type");
            if (str == null || !str.equalsIgnoreCase(CommentList.COMMENT_TYPE.POST.name())) {
                return;
            }
            PostData data = bundle.getParcelable("key_data");
            updatePostCounts(data);
        }
    }
}
