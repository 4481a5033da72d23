/*
 * Keeps one shared set of in-memory caches for list objects of many kinds, such as wallpaper,
 * comment, attention, post and temporary media lists. Each getter builds a string key from its
 * arguments, creates the list on first request and returns that same object on later requests. The
 * category feature works in a set order: retrieveCategoryInfo checks a saved timestamp, then
 * either parses the cached XML file or starts a background download. The download writes the file
 * and timestamp, parses the file and passes the result to the registered listener. onDestroy drops
 * every cache together with the singleton.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.local.TempMediaList;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 不同类型壁纸列表的管理类，类似于一个缓存。
 */
public class WallpaperListManager {

    public static final int LID_USER_IMAGE_LIST = 999999999;// 用户-> 收藏->图片


    public static final int ALBUM_ID_START_ID = 800000000;
    public static final int ALBUM_ID_END_ID = 899999999;
    public static final int LID_AUTO_CHANGE_LIST = 999999997;// 用户-> 收藏-> 自动换壁纸

    public static final int LID_SEARCH_LIST = 999999998;// 搜索
    public static final int LID_SERVICE_NOTIF_LIST = 999999996; // 服务的消息推送
    public static final int LID_USER_ALBUM_LIST = 999999995; // 用户 -> 收藏 -> 专辑
    public static final int LID_TEMP_MEDIA_LIST = 999999991; // 从帖子列表、个人上传列表等入口，进入媒体详情界面，使用的临时列表
    public static final int LID_USER_LIVEWALLPAPER_LIST = 999999993; // 用户 -> 收藏 -> 动态壁纸
    public static final int LID_USER_SELFIE_LIST = 999999992; // 用户 -> 收藏 -> 自拍
    public static final int LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST = 999999983; // 用户 -> 自动换动态壁纸
    public static final int LID_USER_ATTENTION_LIST = 999999980; // 用户 -> 关注 -> 关注的用户
    public static final int LID_USER_FANS_LIST = 999999981; // 用户 -> 关注 -> 用户的粉丝
    public static final int LID_USER_FAVORATE_POST_ID_LIST = 999999978; // 用户 -> 收藏, 帖子Id列表
    public static final int LID_USER_FAVORATE_POST_LIST = 999999979; // 用户 -> 收藏, 帖子详细信息列表
    public static final int LID_COMMENT_LIST = 999999984; // 帖子详情 -> 评论列表
    public static final int LID_USER_COMMENT_LIST = 999999986; // 用户 -> 消息 -> 评论列表
    public static final int LID_USER_MESSAGE_LIST = 999999987;  // 用户消息列表
    public static final int LID_USER_MADE_LIST = 999999988; // 用户 -> 自制视频
    public static final int LID_USER_POST_LIST = 999999990; // 用户个人中心的帖子列表

    public static final int LID_GAME_LIST = 999950000; // 游戏
    /**
     * Preference key holding the millisecond timestamp of the last successful category download; a
     * stored 0 or a missing entry counts as never downloaded.
     */
    private static final String KEY_TIME_UPDATE_CATEGORY_INFO = "pref_time_update_category_info";
    public static final int LID_HOT_RING_LIST = 999940000;// 铃声列表
    public static final int LID_FUNNY_GIF_LIST = 999930000;// gif列表
    public static final int LID_PLUGIN_RECOMMEND_LIST = 117; // 插件的推荐壁纸列表

    public static final int LID_GIF_LIST = 105;
    public static final int LID_VIDEO_LIST = 106;
    public static final int LID_POST_HOT_LIST = 107;
    public static final int LID_POST_NEW_LIST = 108;
    public static final int LID_POST_HOT_VIDEO_LIST = 109;
    public static final int LID_POST_NEW_VIDEO_LIST = 110;
    public static final int LID_AE_TEMP_LIST = 111;
    public static final int LID_STICKER_LIST = 112;
    public static final int LID_USER_ATTENTION = 113;
    public static final int LID_USER_CONTRIBUTION = 114;
    public static final int LID_VIDEO_LIST_NEW = 115;
    public static final int LID_ALBUM_LIST_NEW = 116;

    private static final String TAG = "WallpaperListManager";
    /**
     * The file name is appended straight to the cache directory string, with no separator added
     * between them.
     */
    private static String categoryInfoFilePath =
            DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST)
                    + "category_info.tmp";

    /**
     * Created lazily by getInstance and set back to null by onDestroy, so the next getInstance
     * builds fresh, empty caches.
     */
    private static WallpaperListManager instance = null;
    private CategoryInfoUpdateListener categoryInfoListener = null;
    private WallpaperList currentSearchList = null; // 目前活跃的搜索列表
    private PluginRecommendList pluginRecommendList = null;

    /**
     * 媒体列表缓存，不同的Activity之间传递大数据时使用。
     */
    private HashMap<String, TempMediaList> tempMediaListCache;

    /**
     * Shared by three getters, each with its own key form:
     * "<listId>_st<sort>_rt<res>[_lb<label>]", the decimal id "999999978", and "<suid>_<utype>".
     */
    private HashMap<String, MelnodexList> wallpaperListCache;

    private HashMap<String, UserAttentionList> userAttentionListCache;
    private HashMap<String, UserCommentList> userCommentListCache;

    // 帖子评论列表缓存，不再使用时通过removePostDetailCommentList移除
    private HashMap<String, CommentList> commentListCache;
    /**
     * Keyed "999999990_" followed by the suid, or by the utoken when suid is not positive.
     */
    private HashMap<String, UserPostList> userPostListCache;


    /**
     * 分类信息更新的回调函数
     */
    public interface CategoryInfoUpdateListener {
        /**
         * 分类信息更新后的回调函数
         *
         * @param categoryInfo 解析的分类信息，如果解析失败，则为 null
         */
        void onCategoryInfoUpdate(ArrayList<Category> categoryInfo);
    }

    private WallpaperListManager() {
        wallpaperListCache = new HashMap<>();
        userAttentionListCache = new HashMap<>();
        userCommentListCache = new HashMap<>();
        commentListCache = new HashMap<>();
        tempMediaListCache = new HashMap<>();
        userPostListCache = new HashMap<>();
    }

    /**
     * Creates the instance on the first call, with no locking.
     */
    public static WallpaperListManager getInstance() {
        if (instance == null) {
            instance = new WallpaperListManager();
        }
        return instance;
    }

    public void clearPluginRecommendList() {
        pluginRecommendList = null;
    }

    /**
     * Keys combine the enum name and the id, so type A with id 5 gives "A_5"; that pair keeps
     * returning one CommentList until removePostDetailCommentList is called with the same
     * arguments.
     */
    public CommentList getCommentList(CommentList.COMMENT_TYPE type, int id) {
        String keyName = type.name() + "_" + id;
        if (!commentListCache.containsKey(keyName)) {
            commentListCache.put(keyName, new CommentList(type, id));
        }

        return commentListCache.get(keyName);
    }

    public WallpaperList getCurrentSearchList() {
        return currentSearchList;
    }

    public PluginRecommendList getPluginRecommendList() {
        return pluginRecommendList;
    }

    public TempMediaList getTempMediaList(String cacheKey) {
        return tempMediaListCache.get(cacheKey);
    }

    /**
     * Returns null for suid <= 0. Lists are cached per type and suid, e.g. type 1 and suid 12
     * give "1_12". utoken is used only when the entry is first created.
     */
    public UserAttentionList getUserAttentionList(int type, int suid, String utoken) {

        if (suid <= 0) {
            return null;
        }

        if (!userAttentionListCache.containsKey(type + "_" + suid)) {
            userAttentionListCache.put(type + "_" + suid,
                    new UserAttentionList(type, suid, utoken));
        }

        return userAttentionListCache.get(type + "_" + suid);
    }

    /**
     * Cached under the suid as a string, e.g. "12". A suid <= 0 returns null, so callers must
     * handle null.
     */
    public UserCommentList getUserCommentList(int suid) {

        if (suid <= 0) {
            return null;
        }

        if (!userCommentListCache.containsKey(String.valueOf(suid))) {
            userCommentListCache.put(String.valueOf(suid), new UserCommentList(suid));
        }

        return userCommentListCache.get(String.valueOf(suid));
    }

    /**
     * The key is the list id as a string, "999999978". The cast relies on nothing else having been
     * stored under that key.
     */
    public synchronized UserFavoratePostIdList getUserFavoratePostIdList() {
        String keyName = String.valueOf(LID_USER_FAVORATE_POST_ID_LIST);
        if (!wallpaperListCache.containsKey(keyName)) {
            wallpaperListCache.put(keyName, new UserFavoratePostIdList());
        }
        return (UserFavoratePostIdList) wallpaperListCache.get(keyName);
    }

    /**
     * Unlike the other getters, this is not cached: every call returns a new list object.
     */
    public synchronized UserFavoratePostList getUserFavoratePostList() {
        return new UserFavoratePostList(LID_USER_FAVORATE_POST_LIST);
    }

    public UserMessageList getUserMessageList(int suid, int utype) {

        // For example, suid 12 and utype 3 give "12_3", stored in the same map as the wallpaper
        // lists.
        String keyName = suid + "_" + utype;

        if (!wallpaperListCache.containsKey(keyName)) {
            wallpaperListCache.put(keyName, new UserMessageList(suid, utype));
        }
        return (UserMessageList) wallpaperListCache.get(keyName);
    }

    /**
     * 获取用户发表列表。suid大于0时按suid缓存，否则按utoken缓存
     */
    public UserPostList getUserPostList(int suid, String utoken) {
        if (suid <= 0 && StringUtils.isEmpty(utoken)) {
            return null;
        }

        // With suid 12 the key is "999999990_12" and the utoken is ignored. With suid 0 and utoken
        // "abc" the key is "999999990_abc".
        String keyName = LID_USER_POST_LIST + "_" + (suid > 0 ? suid : utoken);
        if (!userPostListCache.containsKey(keyName)) {
            userPostListCache.put(keyName, new UserPostList(suid, utoken));
        }
        return userPostListCache.get(keyName);
    }

    /**
     * The four-argument overload fills in the defaults: sort SORT_NO_USE, resource RES_IMAGE and
     * no label.
     */
    public synchronized MelnodexList getWallpaperList(int listId) {
        return getWallpaperList(listId, null, null, null);
    }

    /**
     * Must be the last call on this instance, because every cache method dereferences the maps
     * nulled here.
     */
    public void onDestroy() {
        wallpaperListCache = null;
        userAttentionListCache = null;
        userCommentListCache = null;
        commentListCache = null;
        tempMediaListCache = null;
        userPostListCache = null;
        instance = null;
    }

    public void removePostDetailCommentList(CommentList.COMMENT_TYPE type, int id) {
        String keyName = type.name() + "_" + id;
        commentListCache.remove(keyName);
    }

    public void removeTempMediaList(String cacheKey) {
        tempMediaListCache.remove(cacheKey);
    }

    /**
     * 检查服务器配置。<p>
     * <p>
     * 分类信息每24小时更新一次。如果本地没有找到上次更新的时间，或者
     * 没有缓存的分类信息，则一定会触发一次后台的刷新流程。如果触发了刷新，在此函数中使用多线程
     * 异步进行。
     */
    public void retrieveCategoryInfo() {
        long timeLastUpdate = 0;

        DDLog.d(TAG, "begin loadServerConfig");
        timeLastUpdate = SPUtil.loadPrefLong(CommonUtils.getAppContext(),
                KEY_TIME_UPDATE_CATEGORY_INFO, 0);

        // A zero timestamp means no download has ever been saved, so a fetch is forced.
        if (timeLastUpdate == 0) {
            fetchCategoryInfoFromNetwork();
        } else {
            DDLog.d(TAG, "timeLastUpdate = " + timeLastUpdate);

            // The threshold below is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
            // For example, an update made 90,000,000 ms ago triggers a refresh.
            long curTime = System.currentTimeMillis();
            DDLog.d(TAG, "current time = " + curTime);
            // 超过一天，则需要重新更新
            if (curTime - timeLastUpdate > 24 * 60 * 60 * 1000) {
                fetchCategoryInfoFromNetwork();
            } else {
                // 从本地缓存中读取
                ArrayList<Category> result = parseCategoryInfo();
                // A missing or unparsable cache file leads to a download even within the day. When
                // the file parses, the listener is called on the caller's thread.
                if (result == null) {
                    fetchCategoryInfoFromNetwork();
                } else {
                    if (categoryInfoListener != null) {
                        categoryInfoListener.onCategoryInfoUpdate(result);
                    }
                }
            }
        }
    }

    public void setCategoryInfoListener(CategoryInfoUpdateListener listener) {
        categoryInfoListener = listener;
    }

    public void setCurrentSearchList(WallpaperList list) {
        currentSearchList = list;
    }

    public void setPluginRecommendList(PluginRecommendList list) {
        pluginRecommendList = list;
    }

    public void setTempMediaList(String cacheKey, TempMediaList list) {
        // A null key or null list is ignored without any message.
        if (cacheKey != null && list != null) {
            tempMediaListCache.put(cacheKey, list);
        }
    }

    public MelnodexList getWallpaperList(int listId, WallpaperList.ESortType sortType) {
        return getWallpaperList(listId, sortType, null, null);
    }

    /**
     * 获取壁纸列表
     *
     * @param listId   获取壁纸的列表id
     * @param sortType 排序方式
     * @param resType  资源类型，包括图片和视频，有的列表获取会需要这个值
     * @return 返回相应的壁纸列表对象
     */
    public MelnodexList getWallpaperList(int listId, WallpaperList.ESortType sortType,
                                       WallpaperList.EResType resType) {
        return getWallpaperList(listId, sortType, resType, null);
    }

    /**
     * 获取壁纸列表
     *
     * @param listId   获取壁纸的列表id
     * @param sortType 排序方式
     * @param resType  资源类型，包括图片和视频，有的列表获取会需要这个值
     * @param label    标签，有的列表获取会需要这个值
     * @return 返回相应的壁纸列表对象
     */
    public MelnodexList getWallpaperList(int listId, WallpaperList.ESortType sortType,
                                       WallpaperList.EResType resType, String label) {
        // Filling in defaults first means a call with nulls and a call with the explicit defaults
        // build the same key, so they share one entry.
        if (sortType == null) {
            sortType = WallpaperList.ESortType.SORT_NO_USE;
        }

        if (resType == null) {
            resType = WallpaperList.EResType.RES_IMAGE;
        }

        String keyName;
        // For example, listId 106 with label "cat" gives "106_st<sort>_rt<res>_lbcat". An empty
        // label is treated like null and gets no "_lb" part.
        if (label != null && !label.isEmpty()) {
            keyName = listId + "_st" + sortType.toString()
                    + "_rt" + resType.toString() + "_lb" + label;
        } else {
            keyName = listId + "_st" + sortType.toString()
                    + "_rt" + resType.toString();
        }

        if (!wallpaperListCache.containsKey(keyName)) {
            // The subclass is chosen only when the entry is first created. For the special user
            // lists, sortType and resType only shape the key and are not passed to the
            // constructor.
            if (listId == LID_USER_IMAGE_LIST) {
                wallpaperListCache.put(keyName, new UserWallpaperList());
            } else if (listId == LID_USER_ALBUM_LIST) {
                wallpaperListCache.put(keyName, new UserAlbumList());
            } else if (listId == LID_USER_LIVEWALLPAPER_LIST) {
                wallpaperListCache.put(keyName, new UserLiveWallpaperList());
            } else if (listId == 107 || listId == 108 || listId == 109 || listId == 110) {
                wallpaperListCache.put(keyName, new PostList(listId, label));
            } else if (listId == LID_USER_SELFIE_LIST) {
                wallpaperListCache.put(keyName, new UserSelfieList());
            } else if (listId == LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST) {
                wallpaperListCache.put(keyName, new AutoChangeLiveWallpaperList());
            } else if (listId == LID_USER_MADE_LIST) {
                wallpaperListCache.put(keyName, new UserMadeList());
            } else {
                wallpaperListCache.put(keyName,
                        new WallpaperList(listId, sortType, resType, label));
            }
        }

        return wallpaperListCache.get(keyName);
    }

    /**
     * Returns the parsed categories, which is an empty list if there are no category elements. Any
     * exception, such as a missing file or malformed XML, returns null, as does a missing root
     * element.
     */
    private ArrayList<Category> parseCategoryInfo() {
        ArrayList<Category> result = new ArrayList<Category>();

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // 禁止加载外部实体
            try {
                // If the parser rejects either feature, parsing continues with the factory's
                // default settings.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // 解析器不支持这些特性时按默认方式解析
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new FileInputStream(categoryInfoFilePath));
            Element docElement = doc.getDocumentElement();

            if (null == docElement) {
                return null;
            }

            // Matches category elements at any depth below the root, not only its direct children.
            NodeList nlCategories = docElement.getElementsByTagName("category");

            for (int i = 0; i < nlCategories.getLength(); i++) {
                NamedNodeMap elementAttrs = nlCategories.item(i).getAttributes();
                String name = CommonUtils.getXmlNodeValue(elementAttrs, "name");

                int cid;
                try {
                    // A value that is not a decimal int, or is null, throws NumberFormatException,
                    // so that category is dropped while the loop goes on.
                    cid = Integer.valueOf(CommonUtils.getXmlNodeValue(elementAttrs, "id"));
                } catch (NumberFormatException e) {
                    // id无效的分类跳过
                    continue;
                }

                String thumblink = CommonUtils.getXmlNodeValue(elementAttrs, "thumb");

                int update_number = 0;
                try {
                    update_number = Integer
                            .valueOf(CommonUtils.getXmlNodeValue(elementAttrs,
                                    "update_num"));
                } catch (NumberFormatException e) {
                    // 更新数量无效时按0处理
                }

                result.add(new Category(cid, name, thumblink, update_number));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 访问网络，更新分类信息。更新完成后，会调用<code>onCategoryInfoUpdate</code>
     */
    private void fetchCategoryInfoFromNetwork() {
        // Runs on a new thread, so the listener below is called off the caller's thread.
        new Thread(() -> {
            DDLog.d(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
            byte[] data = AppDepend.Ins.provideDataManager().getCategoryInfo().execute().getData();
            // When no data comes back, the old file and timestamp stay as they are. The cached
            // file is still parsed and reported, possibly as null.
            if (data != null) {
                // The bytes are decoded with the platform default charset. The timestamp is saved
                // only after the file has been written.
                FileUtil.writeString2SDCardFile(categoryInfoFilePath,
                        new String(data));
                SPUtil.savePrefLong(CommonUtils.getAppContext(),
                        KEY_TIME_UPDATE_CATEGORY_INFO,
                        System.currentTimeMillis());
            }

            ArrayList<Category> result = parseCategoryInfo();
            if (categoryInfoListener != null) {
                categoryInfoListener.onCategoryInfoUpdate(result);
            }
        }).start();
    }

    /**
     * Non-static inner class, so each Category holds a reference to the manager instance.
     */
    public class Category {
        public int id; // 分类id
        public String name; // 分类名称
        public String thumblink; // 分类缩略图链接
        public int update_number; // 该分类更新的数量

        public Category(int id, String name, String thumblink, int update_number) {
            this.id = id;
            this.name = name;
            this.thumblink = thumblink;
            this.update_number = update_number;
        }
    }
}
