/*
 * Wallpaper list that pages through search results for one keyword and data type, caching each
 * combination in its own file.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.DataReporter;

import java.io.UnsupportedEncodingException;

public class SearchWallpaperList extends WallpaperList {
    private String mKeyword;
    private String mSearchFrom = "user_input";
    private DataType mDataType = DataType.PIC;
    public enum DataType {
        ALL,
        VIDEO,
        PIC
    }

    public SearchWallpaperList(String keyword){
        mID      = 999999998;
        mKeyword = keyword;
        if(null == mKeyword)
            mKeyword = "";
        // The cache file name joins the keyword's hashCode with the type name; for keyword "abc"
        // (hash 96354) and the default PIC type, it is 96354_PIC.list.tmp.
        mCache = new WallpaperListCache(mKeyword.hashCode() + "_" + mDataType.name() + ".list.tmp");
    }

    /**
     * Points the cache at the file for the new type, e.g. 96354_VIDEO.list.tmp, so results of
     * different types are kept apart.
     */
    public void setDataType(DataType dataType) {
        mDataType = dataType;
        if (mCache != null && mKeyword != null) {
            mCache.setCacheFile(mKeyword.hashCode() + "_" + mDataType.name() + ".list.tmp");
        }
    }

    public String getKeyword(){
        return mKeyword;
    }

    public void setSearchSource(String searchFrom){
        mSearchFrom = searchFrom;
    }

    @Override
    protected byte[] getListContent() {
        int pageID = 0;
        if(null != mData) {
            // The page index is the number of items held divided by PAGE_SIZE: with none loaded it
            // requests page 0, and with two full pages loaded it requests page 2.
            pageID = mData.size() / PAGE_SIZE;
        }
        byte[] content;
        // An empty keyword makes no request and returns an empty <list/> document.
        if(StringUtils.isEmpty(mKeyword)){
            try {
                content = "<list/>".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e){
                content = "<list/>".getBytes();
            }
        }
        else{
            content = DataReporter.searchList(mKeyword, pageID, PAGE_SIZE, mSearchFrom, mDataType.name());
        }
        return content;
    }

}
