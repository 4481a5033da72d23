/*
 * Keeps an ordered, persisted list of local wallpapers and videos to cycle through. The
 * constructor sets the cache valid time to 99999999 and loads the page from the cache. Each of
 * coverData, addData and removeData writes the whole page back, and add and remove also post an
 * event carrying size-1. findLast and findNext walk the list circularly from an item's position
 * and skip entries whose local file no longer exists. mData may still be null after loading, so
 * each writing entry point first creates an empty page.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.kernel.DataPage;
import com.soldaren.wallpaper.utils.EventManager;
import com.soldaren.wallpaper.utils.FileUtils2;

import java.util.List;

public class AutoChangeLiveWallpaperList extends WallpaperList {
    /**
     * Package-private, so instances are created only from within the data package.
     */
    AutoChangeLiveWallpaperList() {
        super(999999983);

        mCache.setCacheValidTime(99999999);

        mData = mCache.readCache();
    }

    public DataPage<BaseData> getData() {
        if (mData == null) {
            mData = new DataPage<>();
            mData.key = "";
        }

        return mData;
    }

    public void coverData(List<BaseData> list) {
        if (mData == null) {
            mData = new DataPage<>();
            mData.key = "";
        }
        mData.clear();
        // The page keeps the same list object: it is cleared and refilled, then the whole list is
        // written to the cache.
        mData.addAll(list);

        writeCache();
    }

    public void writeCache() {
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    public void addData(BaseData data) {
        if (mData == null) {
            mData = new DataPage<>();
            mData.key = "";
        }

        // A duplicate, judged by BaseData.equals, is ignored: nothing is written and no event is
        // posted.
        if (isInList(data) == false) {
            mData.add(data);
            // The cache is written before the event is posted. The event payload is the new item's
            // index, size-1.
            writeCache();
            // 发送消息
            EventManager.getInstance()
                    .post("event_autochangelivewallpaperlist_adddata", mData.size() - 1);
        }
    }

    public void removeData(BaseData data) {
        if (mData != null) {
            // remove uses equals. Only an actual removal writes the cache and posts, with size-1
            // as the payload (-1 when the list becomes empty).
            if (mData.remove(data)) {
                writeCache();
                EventManager.getInstance()
                        .post("event_autochangelivewallpaperlist_removedata", mData.size() - 1);
            }
        }
    }

    /**
     * @brief 找到前一个未删除的本地壁纸
     * @param dataid 本地壁纸的指定id
     * @param localPath 壁纸的存储位置
     */
    public BaseData findLast(int dataid, String localPath) {
        // An empty or missing list returns null. An id and path not found in the list fall back to
        // the first item.
        if (mData == null || mData.size() == 0) {
            return null;
        } else {
            int index = indexOf(dataid, localPath);
            if (index == -1) {
                return mData.get(0);
            } else {
                int last = index;
                // 倒着查询，找到一个没删除的
                last = last - 1;
                // Wraps backwards, so from index 0 the search continues at the last element.
                if (last < 0) {
                    last = mData.size() - 1;
                }
                // Stops at the first earlier entry whose file exists. Types other than
                // WallpaperData and VideoData never stop the loop. If no file exists, the loop
                // comes back to index and returns the current item. Example with size 3 and index
                // 0: it checks 2, then 1, and if neither exists it stops at 0.
                while (last != index) {
                    if (mData.get(last) instanceof WallpaperData) {
                        if (FileUtils2.exists(((WallpaperData) mData.get(last)).localPath)) {
                            break;
                        }
                    } else if (mData.get(last) instanceof VideoData) {
                        if (FileUtils2.exists(((VideoData) mData.get(last)).path)) {
                            break;
                        }
                    }
                    last = last - 1;
                    if (last < 0) {
                        last = mData.size() - 1;
                    }
                }

                return mData.get(last);
            }
        }
    }

    /**
     * @brief 找到后一个未删除的本地壁纸
     * @param dataid 本地壁纸的指定id
     * @param localPath 壁纸的存储位置
     */
    public BaseData findNext(int dataid, String localPath) {
        if (mData == null || mData.size() == 0) {
            return null;
        } else {
            int index = indexOf(dataid, localPath);
            if (index == -1) {
                return mData.get(0);
            } else {
                int next = index;
                // 正着查询，找到一个没删除的
                next = (next + 1)%mData.size();

                while (next != index) {
                    if (mData.get(next) instanceof WallpaperData) {
                        if (FileUtils2.exists(((WallpaperData) mData.get(next)).localPath)) {
                            break;
                        }
                    } else if (mData.get(next) instanceof VideoData) {
                        if (FileUtils2.exists(((VideoData) mData.get(next)).path)) {
                            break;
                        }
                    }
                    next = (next + 1)%mData.size();
                }

                return mData.get(next);
            }
        }
    }

    /**
     * Builds a probe of the matching type with only dataid and the path set. Whether an entry
     * matches therefore depends on how each class's equals treats those two fields. Returns -1
     * when nothing matches.
     */
    private int indexOf(int dataid, String localPath) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof WallpaperData) {
                WallpaperData data = new WallpaperData();
                data.dataid = dataid;
                data.localPath = localPath;

                if (mData.get(i).equals(data)) {
                    return i;
                }
            } else if (mData.get(i) instanceof VideoData) {
                VideoData data = new VideoData();
                data.dataid = dataid;
                data.path = localPath;

                if (mData.get(i).equals(data)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Linear scan that calls data.equals, so data must be non-null whenever the list exists.
     */
    public boolean isInList(BaseData data) {
        if (mData != null) {
            for (BaseData base : mData) {
                if (data.equals(base)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }
}
