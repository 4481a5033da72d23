/*
 * Wallpaper list for one list ID, ordered by a sort type and optionally filtered by resource type;
 * it requests pages from DataReporter and caches each combination in its own file.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.utils.DataReporter;

public class SortWallpaperList extends WallpaperList {
    private SORT_TYPE mSortType = SORT_TYPE.SORT_NO_USE;
    private RES_TYPE  mResType = RES_TYPE.RES_IMAGE;

    public enum SORT_TYPE {
        SORT_NO_USE,
        SORT_BY_HOT,
        SORT_BY_NEW;

        /**
         * These lowercase strings appear in the cache file names built by the constructors.
         */
        @Override
        public String toString() {
            return  this == SORT_NO_USE ? "no" :
                    this == SORT_BY_HOT ? "hot" :
                            this == SORT_BY_NEW ? "new" : "";
        }
    }
    public enum RES_TYPE {
        RES_IMAGE,
        RES_VIDEO,
        RES_MIXED;

        /**
         * Its lowercase names are concatenated into the three-argument constructor's cache file
         * name.
         */
        @Override
        public String toString() {
            return this == RES_IMAGE ? "image" :
                    this == RES_VIDEO ? "video" :
                            this == RES_MIXED ? "mixed" : "";
        }
    }
    public SortWallpaperList(int listID, SORT_TYPE sortType){
        mID = listID;
        mSortType = sortType;
        // For list ID 5 and SORT_BY_HOT, the cache file is 5.list.hot; this constructor keeps the
        // default RES_IMAGE.
        mCache = new WallpaperListCache(mID + ".list." + mSortType.toString());
    }

    public SortWallpaperList(int listID, SORT_TYPE sortType, RES_TYPE resType){
        super();
        mID = listID;
        mSortType = sortType;
        mResType = resType;
        // The resource type is concatenated through toString, so ID 5, RES_VIDEO and SORT_BY_NEW
        // give 5.videolist.new.
        mCache = new WallpaperListCache(mID + "." + mResType + "list." + mSortType.toString());
    }

    public SORT_TYPE getSortType(){
        return  mSortType;
    }

    @Override
    protected byte[] getListContent() {
        int pageID = 0;
        if(null != mData) {
            // The page index is the number of loaded items divided by PAGE_SIZE, so the first
            // request asks for page 0.
            pageID = mData.size() / PAGE_SIZE;
        }
        return DataReporter.getSortList(mID, mSortType, pageID, PAGE_SIZE, mResType);
    }
}
