/*
 * Keeps one process-wide registry of wallpaper lists. The registry is keyed by list id, by user
 * token or uid, or by a uid/suid pair. Each list is created on its first request, and the same
 * instance is returned afterwards. The manager also stores the current search and local lists so
 * other screens can share them. retrieveCategoryInfo either parses a cached XML file or starts a
 * background download that rewrites the cache before parsing it; both paths end by passing the
 * categories to the single registered listener.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.local.LocalDataList;
import com.soldaren.wallpaper.user.list.UserAlbumList;
import com.soldaren.wallpaper.user.list.UserAttentionList;
import com.soldaren.wallpaper.user.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.user.list.UserSelfieList;
import com.soldaren.wallpaper.user.list.LocalWallpaperList;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.DataReporter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 壁纸列表管理器类 壁纸列表包括通过搜索得到的列表、局部壁纸、分类列表、等
 */
public class WallpaperListManager {
	private static final String TAG = WallpaperListManager.class
			.getSimpleName();
	/**
	 * Only one listener is held, and setting another replaces it. On the network path it is called
	 * from the download thread.
	 */
	private CategoryInfoUpdateListener mCategoryInfoListener = null;
    private WallpaperList mCurrentSearchList = null;
    private LocalDataList mCurrentLocalList = null;

	private static WallpaperListManager mThis = null;

	// 从服务器下载的分类信息文件存储路径
	private static String mPath = AppUtils.getDataDir() + "category_info.tmp";
    /**
     * Preference key for the time in milliseconds of the last non-null download. A missing value
     * reads as 0, which forces a network load.
     */
    private static final String PREF_TIME_UPDATE_CATEGORY_INFO = "pref_time_update_category_info";

	// 以下是特殊的分类id
	public static final int LID_GIF_LIST = 105;
	public static final int LID_VIDEO_LIST = 106;
	public static final int LID_POST_HOT_LIST = 107;
	public static final int LID_POST_NEW_LIST = 108;
	public static final int LID_POST_HOT_VIDEO_LIST = 109;
	public static final int LID_POST_NEW_VIDEO_LIST = 110;
	public static final int LID_FUNNY_GIF_LIST = 999930000;
	public static final int LID_HOT_RING_LIST = 999940000;
	public static final int LID_GAME_LIST = 999950000;
	public static final int LID_AUTO_CHANGE_LIST = 999999997;
	public static final int LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST = 999999983;
	public static final int LID_LOCAL_LIST = 999999991;
	public static final int LID_USER_POST_LIST = 999999990;
	public static final int LID_USER_SELFIE_LIST = 999999992;
	public static final int LID_USER_UPLOAD_LIST = 999999994;
	public static final int LID_USER_ALBUM_LIST = 999999995;
	public static final int LID_USER_LIVEWALLPAPER_LIST = 999999993;
	public static final int LID_SERVICE_NOTIF_LIST = 999999996;
	public static final int LID_SEARCH_LIST = 999999998;
	public static final int LID_USER_IMAGE_LIST = 999999999;

	public static final int LID_USER_ATTENTION_LIST = 999999980; // 用户关注的人列表
	public static final int LID_USER_FANS_LIST = 999999981; // 用户粉丝列表

	public static final int ALBUM_ID_START_ID = 800000000; // 一个壁纸表的imgid >=8亿且<9亿

	public static final int ALBUM_ID_END_ID = 899999999;

	/**
	 * Holds the lists from the one-arg getter and the SORT_BY_HOT lists in one key space.
	 * Whichever getter first creates an id fixes that list's class for every later call.
	 */
	private HashMap<Integer, MelnodexList> mListMap = new HashMap<Integer, MelnodexList>();
    /**
     * SORT_BY_NEW lists are kept apart, so one id can have both a hot list and a new list.
     */
    private HashMap<Integer, MelnodexList> mSortByNewListMap = new HashMap<Integer, MelnodexList>();
    /**
     * Keyed by utoken when it is non-empty, otherwise by uid.
     */
    private HashMap<String, MelnodexList> mMyUploadListMap = new HashMap<String, MelnodexList>();
    /**
     * Keyed by uid + "_" + suid; for example, uid 5 and suid 12 give "5_12".
     */
    private HashMap<String, UserAttentionList> mUserAttentionListMap = new HashMap<String, UserAttentionList>();

	/**
	 * One parsed category entry from the cache file.
	 */
	public class category {
		public int id;
		public String name;
		public String thumblink;
		public int update_number;

		public category(int _id, String _name, String _thumb, int _update_num) {
			this.id = _id;
			this.name = _name;
			this.thumblink = _thumb;
			this.update_number = _update_num;
		}
	}

	public interface CategoryInfoUpdateListener {
		public void onCategoryInfoUpdate(ArrayList<category> catList);
	}

    private WallpaperListManager() {
    }

    public void setCurrentSearchList(WallpaperList curSearchList) {
        mCurrentSearchList = curSearchList;
    }

    public WallpaperList getCurrentSearchList() {
        return mCurrentSearchList;
    }

    public void setCurrentLocalList(LocalDataList list) {
        mCurrentLocalList = list;
    }

    public LocalDataList getCurrentLocalList() {
        return mCurrentLocalList;
    }

	public static WallpaperListManager getInstance() {
		if (null == mThis) {
			mThis = new WallpaperListManager();
		}

		return mThis;
	}

	/**
	 * 根据utoken和uid获取对应的上传列表，两者都为空时返回null
	 */
	public MelnodexList getMyUploadList(String utoken, String uid) {
		// Returns null only when both values are empty. Otherwise utoken is the key whenever it is
		// present, so calls with the same utoken and different uids share the first list created.
		if (StringUtils.isEmpty(utoken) && StringUtils.isEmpty(uid))
			return null;

		String tokenOruid = "utoken_uid_both_empty";
		if (StringUtils.isEmpty(utoken) && StringUtils.isEmpty(uid))
			tokenOruid = tokenOruid;
		else if (StringUtils.isEmpty(utoken))
			tokenOruid = uid;
		else
			tokenOruid = utoken;

		if (!mMyUploadListMap.containsKey(tokenOruid)) {
			mMyUploadListMap.put(tokenOruid, new MyUploadList(utoken, uid));
		}

		return mMyUploadListMap.get(tokenOruid);
	}

	/**
	 * 获取关注列表，suid不大于0时返回null
	 * @param uid 当前用户id
	 * @param suid 被查看用户id
	 */
	public UserAttentionList getUserAttentionList(int uid, int suid, String utoken) {
		if (suid <= 0) {
			return null;
		}

		// A list keeps the utoken it was created with; later calls with another token for the same
		// pair get the existing list.
		if (!mUserAttentionListMap.containsKey(uid + "_" + suid))
			mUserAttentionListMap.put(uid + "_" + suid, new UserAttentionList(uid, suid, utoken));

		return mUserAttentionListMap.get(uid + "_" + suid);
	}

	/**
	 * 获取wallpaperlist，不存在时按id创建对应的列表
	 */
    public synchronized MelnodexList getWallpaperList(int id) {
        if (!mListMap.containsKey(id)) {
            if (id == LID_USER_IMAGE_LIST) {
                mListMap.put(id, new LocalWallpaperList());
            } else if (id == LID_USER_ALBUM_LIST) {
                mListMap.put(id, new UserAlbumList());
            } else if (id == LID_USER_LIVEWALLPAPER_LIST) {
                mListMap.put(id, new UserLiveWallpaperList());
            } else if (id == LID_POST_HOT_LIST || id == LID_POST_NEW_LIST
                       || id == LID_POST_HOT_VIDEO_LIST || id == LID_POST_NEW_VIDEO_LIST) {
                mListMap.put(id, new PostList(id));
            } else if (id == LID_USER_SELFIE_LIST) {
                mListMap.put(id, new UserSelfieList());
            } else if (id == LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST) {
                mListMap.put(id, new AutoChangeLiveWallpaperList());
            } else {
                mListMap.put(id, new WallpaperList(id));
            }
        }

        return mListMap.get(id);
    }

    /**
     * SORT_NO_USE defers to the one-arg getter. SORT_BY_HOT shares mListMap, so an id already
     * created there is returned as is, whatever its class. SORT_BY_NEW uses its own map.
     */
    public MelnodexList getWallpaperList(int id, SortWallpaperList.SORT_TYPE type) {
        MelnodexList dl = null;

        switch (type) {
            case SORT_NO_USE:
                dl = getWallpaperList(id);
                break;
            case SORT_BY_HOT:
                if (!mListMap.containsKey(id)) {
                    mListMap.put(id, new SortWallpaperList(id, SortWallpaperList.SORT_TYPE.SORT_BY_HOT));
                }
                dl = mListMap.get(id);
                break;
            case SORT_BY_NEW:
                if (!mSortByNewListMap.containsKey(id))
                    mSortByNewListMap.put(id, new SortWallpaperList(id, SortWallpaperList.SORT_TYPE.SORT_BY_NEW));
                dl =  mSortByNewListMap.get(id);
                break;
        }

        return dl;
    }

    /**
     * Works like the two-arg form but passes defaultRes to newly created lists; defaultRes has no
     * effect when a list for the id already exists.
     */
    public MelnodexList getWallpaperList(int id, SortWallpaperList.SORT_TYPE type, SortWallpaperList.RES_TYPE defaultRes) {
        MelnodexList dl = null;
        switch (type) {
            case SORT_NO_USE:
                dl = getWallpaperList(id);
                break;
            case SORT_BY_HOT:
                if (!mListMap.containsKey(id)) {
                    mListMap.put(id, new SortWallpaperList(id, SortWallpaperList.SORT_TYPE.SORT_BY_HOT, defaultRes));
                }
                dl = mListMap.get(id);
                break;
            case SORT_BY_NEW:
                if (!mSortByNewListMap.containsKey(id))
                    mSortByNewListMap.put(id, new SortWallpaperList(id, SortWallpaperList.SORT_TYPE.SORT_BY_NEW, defaultRes));
                dl =  mSortByNewListMap.get(id);
                break;
        }

        return dl;
    }

	/**
	 * Afterwards this instance's list maps are null, so a held reference must not call the getters
	 * again; the next getInstance builds a new manager.
	 */
	public void onDestroy() {
		mListMap = null;
        mSortByNewListMap = null;
        mMyUploadListMap = null;
		mThis = null;
	}

	public void setCategoryInfoListener(CategoryInfoUpdateListener listener) {
		mCategoryInfoListener = listener;
	}

	private void loadFromNetwork() {
		// A new thread keeps the download off the caller's thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.log(TAG, "loadFromNetwork Thread, ThreadID = "
						+ Thread.currentThread().getId());
				// On a null download, the old cache file and timestamp stay as they are, and the
				// existing cache is still parsed below.
				byte[] res = DataReporter.loadCategoryInfo();
				if (null != res) {
					FileUtils2.writeFile(mPath, new String(res));
                    // The timestamp is stored only after a non-null download, so the one-day check
                    // in retrieveCategoryInfo counts from that fetch.
                    long updateTime = System.currentTimeMillis();
                    PrefUtils.putLong(AppUtils.getContext(), PREF_TIME_UPDATE_CATEGORY_INFO, updateTime);
				}

				// load cache
				ArrayList<category> catList = loadCache();
				// The listener receives null when the cache is missing or cannot be parsed.
				if (null != mCategoryInfoListener) {
					mCategoryInfoListener.onCategoryInfoUpdate(catList);
				}
			}
		});

		t.start();
	}

	/**
	 * Returns null on any read or parse failure or a missing root, and returns an empty list when
	 * the file has no category elements.
	 */
	private ArrayList<category> loadCache() {
		ArrayList<WallpaperListManager.category> catList = new ArrayList<WallpaperListManager.category>();
		InputStream is = null;
		// load cache
		// 获取DocumentBuilderFactory实例
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Document doc;
		try {
			is = new FileInputStream(mPath);
			factory = DocumentBuilderFactory.newInstance();
			// External entities and external DTD loading are switched off before the builder is
			// made. A feature the parser does not support is skipped rather than failing the load.
			setFeatureIfSupported(factory,
					"http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory,
					"http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory,
					"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			doc = builder.parse(is);

			Element root = doc.getDocumentElement();
			if (root == null) {
				return null;
			}
			NodeList items = root.getElementsByTagName("category");
			// Items whose id is not an integer are skipped; for example, id="abc" drops the item,
			// while update_num="abc" keeps it with 0.
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				NamedNodeMap attrs = item.getAttributes();
				String sName = AppUtils.getAttribute(attrs, "name");
				int id;
				try {
					id = Integer.valueOf(AppUtils.getAttribute(attrs, "id"));
				} catch (NumberFormatException e2) {
					continue;
				}
				String thumblink = AppUtils.getAttribute(attrs, "thumb");

				int update_number;
				try {
					update_number = Integer.valueOf(AppUtils.getAttribute(attrs,
							"update_num"));
				} catch (NumberFormatException e) {
					update_number = 0;
				}

				catList.add(new category(id, sName, thumblink, update_number));
			}
		} catch (IOException | SAXException | ParserConfigurationException
				| DOMException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			// Closing runs on every path, including the early returns above.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// 关闭失败不影响已解析的结果
				}
			}
		}

		return catList;
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory,
			String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// 当前解析器不支持该特性
		}
	}

	/**
	 * 加载分类信息：超过一天未更新或本地缓存加载失败时从网上加载，否则直接使用本地缓存
	 */
	public void retrieveCategoryInfo() {
		Logger.log(TAG, "begin loadServerConfig");
        // A missing preference yields 0, which means no download has been recorded.
        long timeLastUpdate = PrefUtils.getLong(AppUtils.getContext(), PREF_TIME_UPDATE_CATEGORY_INFO, 0);
        if (timeLastUpdate != 0) {
            Logger.log(TAG, "timeLastUpdate = " + timeLastUpdate);
            Logger.log(TAG, "current time = " + System.currentTimeMillis());
            // 86400000 ms is 24 hours; for example, a last update 25 hours ago triggers a
            // download, while one 2 hours ago reads the cache.
            if (System.currentTimeMillis() - timeLastUpdate > 86400000L) {
                loadFromNetwork();
            } else { // load cache
                ArrayList<category> list = loadCache();
                // A null cache despite a recent timestamp, for example after the file is deleted,
                // falls back to the network.
                if (list == null) {
                    loadFromNetwork();
                } else {
                    // The cache path calls the listener on the caller's thread, unlike the network
                    // path.
                    if (mCategoryInfoListener != null) {
                        mCategoryInfoListener.onCategoryInfoUpdate(list);
                    }
                }
            }

        } else {
            loadFromNetwork();
        }

    }
}
