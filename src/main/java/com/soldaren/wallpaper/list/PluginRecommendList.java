/*
 * Serves a fixed list of VideoData handed in at construction as a read-only WallpaperList: nothing
 * is fetched, listeners are not kept, and hasMoreData is always false.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.wallpaper.model.VideoData;

import java.util.List;

public class PluginRecommendList extends WallpaperList {
    private List<VideoData> videoList;

    public PluginRecommendList(List<VideoData> videoList) {
        this.videoList = videoList;
    }


    @Override
    public int getListID() {
        return 117;
    }

    @Override
    public void retrieveData() {

    }

    @Override
    public void forceRetrieveData() {

    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void setListener(IMelnodexListListener listener) {

    }

    @Override
    public void removeListener(IMelnodexListListener listener) {

    }

    @Override
    public void removeAllListener() {

    }

    @Override
    public VideoData getListData(int position) {
        // Returns null for a null list or an index outside 0 to size minus 1.
        if (videoList != null) {
            if (position >= 0 && position < videoList.size()) {
                return videoList.get(position);
            }
        }

        return null;
    }

    @Override
    public int getPageSize() {
        return getListSize();
    }

    @Override
    public int getListSize() {
        int size = 0;
        if (videoList != null) {
            size = videoList.size();
        }

        return size;
    }

}
