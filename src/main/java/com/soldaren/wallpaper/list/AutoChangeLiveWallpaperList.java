/*
 * Keeps the ordered list of live wallpapers used for automatic changing, saves it, and mirrors
 * both the list and the current position to the live wallpaper plugin. The list lives in mData.
 * Lookups walk it in either direction and skip entries whose local file is missing, while addData,
 * removeData and coverData change it and then call writeCache. LiveWallpaperCache stores the list
 * as JSON in app preferences under listCacheName and in the same step passes that JSON to
 * updatePluginCommonList. The plugin is reached by inter-process sync from plugin version 2090 on,
 * and by files in the video storage directory below that.
 */
package com.soldaren.wallpaper.list;

import android.os.Bundle;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EStorageDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动替换动态壁纸列表
 */
public class AutoChangeLiveWallpaperList extends WallpaperList {
	private static final String listCacheName = "999999983.list.tmp";
	private static final String indexCacheName = "999999983.index.tmp";

	/**
	 * These plugin file paths are fixed when the class loads, from the video storage directory;
	 * only the pre-2090 file sync uses them.
	 */
	private static final String listFilePath = DirManager.getInstance().getStorageDir(
			EStorageDir.VIDEO) + listCacheName;
	private static final String versionFilePath = DirManager.getInstance().getStorageDir(
			EStorageDir.VIDEO) + "999999983.version.tmp";
	private static final String indexFilePath = DirManager.getInstance().getStorageDir(
			EStorageDir.VIDEO) + indexCacheName;
	/**
	 * The cache is read once here, so mData stays null when nothing has been stored; getData,
	 * addData and coverData create an empty list when needed.
	 */
	AutoChangeLiveWallpaperList(){
		super();
		mID = WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST;

		// The id passed to the cache is not where the data goes: onWriteCache and onReadCache use
		// the preference key listCacheName.
		mCache = new LiveWallpaperCache(mID + ".list.tmp");
		mCache.setCacheValidTime(99999999);

		mData = mCache.readCache();
	}

	class LiveWallpaperCache extends MelnodexCache<MyArrayList<BaseData>> {
		LiveWallpaperCache(String id) {
			super(id);
		}

		@Override
		protected boolean onWriteCache(MyArrayList<BaseData> data) {
			// A null list writes nothing and reports failure; any exception from serializing or
			// syncing is logged and also returns false.
			if (data == null) return false;

			try {
				ArrayList<BaseData> array = new ArrayList<>(data);
				String jsonString = JsonParserUtil.toJsonString(array);
				SPUtil.savePrefString(CommonUtils.getAppContext(), listCacheName, jsonString);
				// Every successful write also pushes the same JSON to the plugin, so list edits
				// reach it without a separate call.
				updatePluginCommonList(jsonString);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected MyArrayList<BaseData> onReadCache() {
			try {
				String jsonString = SPUtil.loadPrefString(CommonUtils.getAppContext(), listCacheName);
				// Entries are always rebuilt as VideoData; a missing or unparsable value yields
				// null, which leaves the list null.
				ArrayList<VideoData> videoList = JsonParserUtil.jsonToList(jsonString, VideoData.class);
				if (videoList == null) {
					return null;
				}
				MyArrayList<BaseData> retList = new MyArrayList<>();
				// Restored lists are complete: hasMore is false and the base URL is empty.
				retList.hasMore = false;
				retList.baseURL = "";
				retList.addAll(videoList);
				return retList;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}


	/**
	 * Never returns null; on an empty state it installs an empty list with an empty base URL
	 * without writing the cache.
	 */
	public MyArrayList<BaseData> getData() {
		if (mData == null) {
			mData = new MyArrayList<>();
			mData.baseURL = "";
		}
		return mData;
	}

	/**
	 * Linear search using the argument's equals, so ringData must be non-null whenever the list
	 * has items; returns -1 when there is no list or no match.
	 */
	public int indexOf(BaseData ringData) {
		if (mData == null) return -1;

		for (int i = 0; i < mData.size(); i++) {
			BaseData data = mData.get(i);
			if (ringData.equals(data)) {
				return i;
			}
		}

		return -1;
	}

    /**
     * 查找指定的资源在列表中的位置
     * @param id 视频动态壁纸和联网用到了
     * @param path WallpaperData, 本地视频用到了
     * @return 找到的位置，-1表示没找到
     */
    private int findDataIndex(int id, String path) {
        BaseData data;
        // For each entry a probe of that entry's class is built from id and path, so a match
        // depends on that class's equals; entries of other types never match. Callers must ensure
        // mData is non-null.
        for (int idx = 0; idx < mData.size(); idx++) {
            if (mData.get(idx) instanceof WallpaperData) {
                data = new WallpaperData();
                ((WallpaperData)data).setDataid(id);
                ((WallpaperData)data).localPath = path;
                if (mData.get(idx).equals(data)) {
                    return idx;
                }
            } else if (mData.get(idx) instanceof VideoData) {
                data = new VideoData();
                ((VideoData)data).setDataid(id);
                ((VideoData)data).path = path;
                if (mData.get(idx).equals(data)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * 获取在列表中，在给定资源之前且本地存在的资源
     * @param id 视频动态壁纸和联网用到了
     * @param path WallpaperData, 本地视频用到了
     * @return null：列表是空的；找不到相应的数据时返回第一个资源；其它：列表里当前资源前面的一个资源
     */
	public BaseData findLast(int id, String path) {
		if (mData == null || mData.size() == 0) {
			return null;
		}

        int index = findDataIndex(id, path);

        // An unknown current item falls back to the first entry, without checking that its file
        // exists.
        if (index == -1) {
        	return mData.get(0);
        }

		// 向前找下一个
		int count = index;

		// Step back one with wrap-around: from index 0 in a list of 4 the search starts at 3.
		count--;
		if (count < 0) {
            count = mData.size();
            count--;
		}
        // Walks backward until an entry whose file exists; after a full circle back to index, the
        // current item itself is returned. Example: size 4, index 1, file present only for entry
        // 2: checks 0, 3, then 2 and returns entry 2.
        while (true) {
            if (count == index) {
                break;
            }
            if (mData.get(count) instanceof WallpaperData &&
                    FileUtil.fileExists(((WallpaperData)mData.get(count)).localPath)) {
                break;
            } else if (mData.get(count) instanceof VideoData &&
                    FileUtil.fileExists(((VideoData)mData.get(count)).path)) {
                break;
            }

            count--;
            if (count < 0) {
                count = mData.size();
                count--;
            }
        }
        return mData.get(count);
	}

    /**
     * Forward counterpart of findLast with the same fallbacks: entry 0 when the current item is
     * not found, and the current item after a full circle.
     */
    public BaseData findNext(int id, String path) {
        if (mData == null || mData.size() == 0) {
            return null;
        }

        int index = findDataIndex(id, path);
        if (index == -1) {
            return mData.get(0);
        }

        // Modulo wrap: size 3 and index 2 start the search at (2+1)%3 = 0.
        int count = (index + 1) % mData.size();
        while (true) {
            if (count == index) {
                break;
            }

            if (mData.get(count) instanceof WallpaperData &&
                    FileUtil.fileExists(((WallpaperData)mData.get(count)).localPath)) {
                break;
            } else if (mData.get(count) instanceof VideoData &&
                    FileUtil.fileExists(((VideoData)mData.get(count)).path)) {
                break;
            }

            count++;
            count %= mData.size();
        }

        return mData.get(count);
    }

    public void removeData(BaseData data) {
		if (mData == null)
			return;
		boolean res = mData.remove(data);
		// Only an actual removal saves, syncs the plugin and posts the event; the position sent is
		// the new last index, size minus one after removal.
		if (res) {
			writeCache();
			Bundle bd = new Bundle();
			bd.putInt("key_data_position", mData.size() - 1);
			EventManager.getInstance().sendEvent("event_autochangelivewallpaperlist_removedata", bd);
		}
	}

	public int addData(BaseData data) {
		if(mData == null) {
			mData = new MyArrayList<BaseData>();
			mData.baseURL = "";
		}

		int index = indexOf(data);

		// A duplicate by equals keeps its place and returns its index with no write or event; a
		// new item is appended, saved and announced at its new index.
		if(index < 0) {
			mData.add(data);
			writeCache();

			Bundle bd = new Bundle();
			bd.putInt("key_data_position", mData.size()-1);
			EventManager.getInstance().sendEvent("event_autochangelivewallpaperlist_adddata",bd);
			index = mData.size()-1;
		}
        return index;
	}


	/**
	 * 用某个列表完全覆盖现有的列表
	 * @param data
	 */
	public void coverData(List<BaseData> data) {
		if(mData == null) {
			mData = new MyArrayList<>();
			mData.baseURL = "";
		}
		// Replaces the contents in place, so mData keeps its identity, then saves and syncs the
		// plugin.
		mData.clear();
		mData.addAll(data);
		writeCache();
	}

	public void writeCache() {
		if(mCache != null) {
			mCache.writeCache(mData);
		}
	}

	/**
	 * Re-sends whatever JSON the cache last stored in preferences.
	 */
	public static void updatePluginCommonList() {
		String listData = SPUtil.loadPrefString(CommonUtils.getAppContext(), listCacheName);
		updatePluginCommonList(listData);
	}

	/**
	 * 将数据写入sd卡，同时调用插件代码将数据同步到插件里
	 * 当插件比较新的时候，不需要将动态壁纸列表写到SD卡
	 * @param json
	 */
	public static void updatePluginCommonList(String json) {
		// A null payload, or a plugin version of zero or below, sends nothing.
		if (json == null) {
			return;
		}
		// 动态壁纸的版本号
		int plugin_ver = VideoLiveWallpaperService.getPluginVersionCode();
		if (plugin_ver <= 0) {
			// 还没有安装动态壁纸插件
			return;
		}
		if (plugin_ver >= 2090) {
			// The size is counted in encoded bytes. Above 500000 bytes only the first 200 entries
			// are sent, so 350 entries become entries 0 to 199. A large payload that cannot be
			// parsed sends nothing.
			if (json.getBytes().length > 500000) {
				// 如果字节数大于500K
				List<VideoData> videoList = JsonParserUtil.jsonToList(json, VideoData.class);
				if (videoList == null) {
					return;
				}
				List<VideoData> subList;
				if (videoList.size() > 200) {
					subList = videoList.subList(0, 200);
				} else {
					subList = videoList;
				}
				json = JsonParserUtil.toJsonString(subList);
			}

			// 插件版本号>=2090时，通过进程间通信将文件信息同步
			// 使用时钟作为版本号
			VideoLiveWallpaperService.syncPluginVideoListV2090(String.valueOf(System.currentTimeMillis()), json);
		} else {
			// The file path needs storage permission; without it nothing is written.
			if (!PermissionUtil.hasStoragePermissions()) {
				return; // 没权限直接返回
			}
			// plugin_ver < 2090，通过文件同步
			if (FileUtil.fileExists(listFilePath)) {
				// 如果文件存在，先删除
				FileUtil.deleteFile(listFilePath);
			}
			// The list file is written before the version file, which gets the current time in
			// milliseconds.
			FileUtil.saveFile(listFilePath, json);
			FileUtil.saveFile(versionFilePath, String.valueOf(System.currentTimeMillis()));
		}
	}

	/**
	 * 将当前视频的序号同步给动态壁纸插件
	 * @param index
	 */
	public static void updatePluginCurrentVideoIndex(int index) {
		// Negative indexes, including the -1 default, are never sent.
		if (index < 0) {
			return;
		}
		int plugin_ver = VideoLiveWallpaperService.getPluginVersionCode();
		if (plugin_ver <= 0) {
			// 还没有安装动态壁纸插件
			return;
		}
		if (plugin_ver >= 2090) {
			// 插件版本号>=2090时，通过进程间通信将文件信息同步
			VideoLiveWallpaperService.syncPluginVideoIndexV2090(index);
		} else {
			// 以前通过文件同步
			if (!PermissionUtil.hasStoragePermissions()) {
				return; // 没权限直接返回
			}
			if (FileUtil.fileExists(indexFilePath)) {
				// 如果文件存在，先删除
				FileUtil.deleteFile(indexFilePath);
			}
			FileUtil.saveFile(indexFilePath, String.valueOf(index));
		}
	}

	public static void updatePluginCurrentVideoIndex() {
		// -1 when no index was ever saved, which sends nothing.
		int index = SPUtil.loadPrefInt(CommonUtils.getAppContext(), indexCacheName, -1);
		updatePluginCurrentVideoIndex(index);
	}

	/**
	 * Saves first so the no-argument overload can resend it later; a negative index is stored but
	 * not pushed.
	 */
	public void setCurrentVideo(int index) {
		SPUtil.savePrefInt(CommonUtils.getAppContext(), indexCacheName, index);
		updatePluginCurrentVideoIndex(index);
	}
}
