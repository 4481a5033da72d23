/*
 * Loads and caches a paged list of comments for one target, given by a comment type and a target
 * id, and keeps counts in the held comments up to date. getListContent asks the data manager for a
 * page, flagging whether a comment operation was recorded in the last two hours, and parseContent
 * turns the JSON from the network or the cache file into a MyArrayList of CommentData. When built
 * with needObserver, the list registers for count events, and update passes each event whose list
 * id matches to a helper. The helper finds the picture, video or comment, changes its count and
 * rewrites the whole cache. All helpers except updateCommentCounts then record the operation time
 * that the next load reads.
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
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.JsonParserUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends MelnodexList<CommentData> implements Observer {
    private static final String logTag = "CommentList";
    /**
     * Two hours: 2 × 3600 × 1000 = 7,200,000 ms.
     */
    private static final long recentOperWindowMillis = 2 * 3600 * 1000L;

    /**
     * Sent to the data manager as the comment type, and used by name in the cache file name and in
     * event filtering.
     */
    public enum COMMENT_TYPE {
        POST,    /*< 帖子 */
        VIDEO,    /*< 视频 */
        PIC,    /*< 图片 */
        COMMENT,    /* 评论*/
    }

    private COMMENT_TYPE commentType;
    private int targetId;
    /**
     * Sent with each request via toString.
     */
    private WallpaperList.ESortType sortType = WallpaperList.ESortType.SORT_BY_NEW;

    public CommentList(COMMENT_TYPE type, int targetId) {
        this(type, targetId, true);
    }

    /**
     * Every instance uses the same list id, so the key_list_id check in update accepts an event
     * for all registered instances, and each changes only items it holds. With needObserver false,
     * events never update counts.
     */
    public CommentList(COMMENT_TYPE type, int targetId, boolean needObserver) {
        super(WallpaperListManager.LID_COMMENT_LIST);
        commentType = type;
        this.targetId = targetId;
        // One cache file per type and target, e.g. VIDEO with target 42 gives
        // 999999984_VIDEO_42.list.tmp.
        String cacheName = "999999984_" + commentType.name() + "_" + targetId + ".list.tmp";
        mCache = new CommentCache(cacheName);
        if (needObserver) {
            EventManager.getInstance()
                    .registerEvent("event_pic_addpraisenum", 4, this);
            EventManager.getInstance()
                    .registerEvent("event_pic_adddissnum", 4, this);
            EventManager.getInstance()
                    .registerEvent("event_video_addpraisenum", 4, this);
            EventManager.getInstance()
                    .registerEvent("event_video_adddissnum", 4, this);
            EventManager.getInstance()
                    .registerEvent("event_comment_addpraisenum", 4, this);
            EventManager.getInstance()
                    .registerEvent("event_comment_adddissnum", 4, this);
            EventManager.getInstance()
                    .registerEvent("event_comment_add", 4, this);

            EventManager.getInstance()
                    .registerEvent("event_update_res_detail", 4, this);
        }
    }

    @Override
    protected byte[] getListContent(boolean loadMore) {
        int nextId = -1;
        // 加载评论列表时，需要判断2小时内是否有操作评论
        int lastOperCommentAppearTime = 0;
        // With items held and loadMore false, the last item's id becomes nextId; otherwise -1 is
        // sent.
        if (mData != null && mData.size() > 0 && !loadMore) {
            nextId = mData.get(mData.size() - 1).getId();
        }
        // The flag is 1 when the last recorded operation is under two hours old: 30 minutes ago is
        // 1,800,000 ms, below 7,200,000.
        long lastOperCommentTime = AppDepend.Ins.provideDataManager().getLastOperCommentTime();
        if ((System.currentTimeMillis() - lastOperCommentTime) < recentOperWindowMillis) {
            lastOperCommentAppearTime = 1;
        }
        return AppDepend.Ins.provideDataManager()
                .getCommentList(commentType, targetId, lastOperCommentAppearTime, nextId, mPageSize,
                        sortType.toString())
                .execute()
                .getData();
    }

    class CommentCache extends MelnodexCache<MyArrayList<CommentData>> {
        CommentCache(String id) {
            super(id);
            setCacheValidTime(5);
        }

        @Override
        public boolean onWriteCache(MyArrayList<CommentData> data) {
            // A null list writes nothing; any error is logged and reported as false.
            if (data == null) return false;

            try {
                JSONObject json = new JSONObject();
                // hasmore is saved so a restored list keeps its paging state; num is written but
                // parseContent does not read it.
                json.put("hasmore", data.hasMore);
                json.put("num", data.size());
                // The list is written under the key "cmt", the same key that parseContent reads,
                // so this cache round-trips the same key.
                json.put("cmt", JsonParserUtil.toJsonString(data));
                return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, json.toString());
            } catch (Exception e) {
                DDLog.e(logTag, "onWriteCache: " + e.getMessage());
                return false;
            }
        }

        @Override
        public MyArrayList<CommentData> onReadCache() {
            try {
                // Cached files go through the same parser as network responses; a missing file or
                // an index error gives null.
                FileInputStream fileInputStream = new FileInputStream(mCachePath + mCacheKey);
                return parseContent(fileInputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    @Override
    protected MyArrayList<CommentData> parseContent(InputStream input) {
        String jstr = null;
        try {
            jstr = IOUtil.convertStreamToString(input);
            MyArrayList<CommentData> retArray = new MyArrayList<>();
            JSONObject j = new JSONObject(jstr);
            // ConvertUtil is given true as its fallback for hasmore.
            retArray.hasMore = ConvertUtil.convertToBoolean(j.get("hasmore"), true);
            // toString() accepts both the string written by onWriteCache and an inline array; a
            // missing key throws JSONException, and any JSON error or unparsable list returns
            // null.
            ArrayList<CommentData> array = JsonParserUtil.jsonToList(j.get("cmt").toString(), CommentData.class);
            if (array == null) {
                return null;
            }
            retArray.addAll(array);
            return retArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts without writing the cache; an absent list is created first with hasMore false.
     */
    public void addData(int position, CommentData data) {
        if (mData == null) {
            mData = new MyArrayList<CommentData>();
            mData.hasMore = false;
            mData.baseURL = "";
        }
        mData.add(position, data);
    }

    /**
     * 从缓存读取数据
     */
    public void readCache() {
        if (mCache != null) {
            // Replaces mData, possibly with null when the cache has nothing usable.
            mData = mCache.readCache();
        }
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        Bundle bd = arg.getBundle();
        if (bd == null)
            return;

        // Events without a bundle, or for another list id (a missing id reads as -1), are ignored.
        if (bd.getInt("key_list_id", -1) != mID) {
            return;
        }

        if (arg.getEventName().equalsIgnoreCase("event_pic_addpraisenum")) {
            addPicPraisenum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_pic_adddissnum")) {
            addPicDissnum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_video_addpraisenum")) {
            addVideoPraisenum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_video_adddissnum")) {
            addVideoDissnum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
            addCommentPraisenum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
            addCommentDissnum(bd.getInt("key_praiseanddiss_id", -1));
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            // A new comment raises the reply count only for type POST, and the id comes from
            // key_comment_id rather than key_praiseanddiss_id.
            String commentTypeName = bd.getString("key_comment_type");
            if (commentTypeName != null && commentTypeName.equalsIgnoreCase(COMMENT_TYPE.POST.name())) {
                addCommentCommentnum(bd.getInt("key_comment_id", -1));
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            // Detail updates apply only for type COMMENT and copy the counts from the parcelled
            // data.
            String commentTypeName = bd.getString("key_comment_type");
            if (commentTypeName != null && commentTypeName.equalsIgnoreCase(COMMENT_TYPE.COMMENT.name())) {
                CommentData data = bd.getParcelable("key_data");
                updateCommentCounts(data);
            }
        }
    }

    /**
     * Finds the first picture (getVideo 0) with this id in any comment's media and adds one
     * praise. Ids of zero or below, including the -1 default for a missing value, do nothing.
     */
    private void addPicPraisenum(int picID) {
        if (mData == null || picID <= 0)
            return;
        MediaData pic = null;
        for (CommentData commentData : mData) {
            if (commentData == null || commentData.getMedia() == null || commentData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : commentData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 0 && mediaData.getId() == picID) {
                    pic = mediaData;
                    break;
                }
            }
            // The inner break only leaves the media loop; this check stops the outer loop at the
            // first match.
            if (pic != null) {
                break;
            }
        }
        if (pic == null) {
            return;
        }
        pic.setPraise(pic.getPraise() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Same picture search as addPicPraisenum, adding one to diss.
     */
    private void addPicDissnum(int picID) {
        if (mData == null || picID <= 0)
            return;

        MediaData pic = null;
        for (CommentData commentData : mData) {
            if (commentData == null || commentData.getMedia() == null || commentData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : commentData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 0 && mediaData.getId() == picID) {
                    pic = mediaData;
                    break;
                }
            }
            if (pic != null) {
                break;
            }
        }
        if (pic == null) {
            return;
        }

        pic.setDiss(pic.getDiss() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Same search limited to videos (getVideo 1), adding one praise.
     */
    private void addVideoPraisenum(int videoID) {
        if (mData == null || videoID <= 0)
            return;
        MediaData video = null;
        for (CommentData commentData : mData) {
            if (commentData == null || commentData.getMedia() == null || commentData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : commentData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 1 && mediaData.getId() == videoID) {
                    video = mediaData;
                    break;
                }
            }
            if (video != null) {
                break;
            }
        }
        if (video == null) {
            return;
        }

        video.setPraise(video.getPraise() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Video counterpart of addPicDissnum.
     */
    private void addVideoDissnum(int videoID) {
        if (mData == null || videoID <= 0)
            return;

        MediaData video = null;
        for (CommentData commentData : mData) {
            if (commentData == null || commentData.getMedia() == null || commentData.getMedia().size() == 0) {
                continue;
            }
            for (MediaData mediaData : commentData.getMedia()) {
                if (mediaData != null && mediaData.getVideo() == 1 && mediaData.getId() == videoID) {
                    video = mediaData;
                    break;
                }
            }
            if (video != null) {
                break;
            }
        }
        if (video == null) {
            return;
        }

        video.setDiss(video.getDiss() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Matches top-level comments by id only; media inside comments are not searched.
     */
    private void addCommentPraisenum(int commentID) {
        if (mData == null || commentID <= 0)
            return;
        CommentData comment = null;
        for (int idx = 0; idx < mData.size(); idx++) {
            if (mData.get(idx) != null && mData.get(idx).getId() == commentID) {
                comment = mData.get(idx);
                break;
            }
        }
        if (comment == null) {
            // The operation time is recorded here even when no held comment matches.
            AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
            return;
        }

        comment.setPraisenum(comment.getPraisenum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    private void addCommentDissnum(int commentID) {
        if (mData == null || commentID <= 0)
            return;
        CommentData comment = null;
        for (int idx = 0; idx < mData.size(); idx++) {
            if (mData.get(idx) != null && mData.get(idx).getId() == commentID) {
                comment = mData.get(idx);
                break;
            }
        }
        // With no match it returns without recording the operation time.
        if (comment == null) {
            return;
        }

        comment.setDissnum(comment.getDissnum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    /**
     * Adds one reply to the matching top-level comment, then saves and records the time.
     */
    private void addCommentCommentnum(int commentID) {
        if (mData == null || commentID <= 0)
            return;
        CommentData comment = null;
        for (int idx = 0; idx < mData.size(); idx++) {
            if (mData.get(idx) != null && mData.get(idx).getId() == commentID) {
                comment = mData.get(idx);
                break;
            }
        }
        if (comment == null) {
            return;
        }

        comment.setCommentnum(comment.getCommentnum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
        AppDepend.Ins.provideDataManager().updateLastOperCommentTime();
    }

    // 更新评论的顶，踩，回复，分享数量，并写入缓存
    private void updateCommentCounts(CommentData commentData) {
        // Counts are replaced rather than incremented, and the operation time is not recorded;
        // commentData must be non-null.
        if (mData == null || commentData.getId() <= 0)
            return;
        CommentData comment = null;
        for (int idx = 0; idx < mData.size(); idx++) {
            if (mData.get(idx) != null && mData.get(idx).getId() == commentData.getId()) {
                comment = mData.get(idx);
                break;
            }
        }
        if (comment == null) {
            return;
        }

        comment.setPraisenum(commentData.getPraisenum());
        comment.setDissnum(commentData.getDissnum());
        comment.setCommentnum(commentData.getCommentnum());
        comment.setSharenum(commentData.getSharenum());
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }
}
