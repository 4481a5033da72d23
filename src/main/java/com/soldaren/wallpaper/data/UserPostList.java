/*
 * Paged list of one user's posts, fetched from DataReporter as JSON and cached in a JSON file
 * named after the user. getListContent asks for the next page, and parseContent turns either the
 * response or the cache file into a DataPage carrying the hasMore flag. The inner cache writes the
 * same keys back, so one parser handles both sources. updateCache and deleteData rewrite the cache
 * after in-memory changes, so disk and memory stay in step.
 */
package com.soldaren.wallpaper.data;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaren.wallpaper.kernel.DataPage;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.FileUtils2;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.StreamReader;
import com.soldaren.wallpaper.utils.JsonListConverter;
import com.soldaren.wallpaper.utils.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPostList extends MelnodexList<PostData> {

    private int mPosterSuid;
    private String mPosterUtoken;

    /**
     * Public page size, used both as the request size and in the page index arithmetic.
     */
    public int pageSize = 20;

    /**
     * It is an inner, non-static class so that onReadCache can call the enclosing list's
     * parseContent.
     */
    private class UserPostListCache extends MelnodexCache<DataPage<PostData>> {

        @Override
        public boolean onWriteCache(DataPage<PostData> data) {
            if (data == null) {
                return false;
            }
            try {
                JSONObject json = new JSONObject();
                // Writes hasmore and post, the keys parseContent reads back; num is written but
                // not read.
                json.put("hasmore", data.hasMore);
                json.put("num", data.size());
                json.put("post", JsonListConverter.toJson(data));
                return FileUtils2.writeStringToFile(mCachePath + mCacheKey, json.toString());
            } catch (Exception e) {
                Logger.error(MelnodexList.TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }

        @Override
        public DataPage<PostData> onReadCache() {
            DataPage<PostData> data = null;
            try {
                data = parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ArrayIndexOutOfBoundsException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return data;
        }

        private UserPostListCache(String fileName) {
            super(fileName);
            // Sets this cache's valid time to 20 before it is used.
            setCacheValidTime(20);
        }
    }

    private String generateCacheStr(int userSUID, String userUtoken) {
        // A positive SUID takes precedence over the token: SUID 42 gives 999999990_42.list.tmp,
        // while SUID 0 with token abc gives 999999990_abc.list.tmp.
        String id = userSUID > 0 ? String.valueOf(userSUID) : userUtoken;
        return "999999990_" + id + ".list.tmp";
    }

    public UserPostList(int userSUID, String userUtoken) {
        super(999999990);
        mPosterSuid = userSUID;
        mPosterUtoken = userUtoken;

        String cacheStr = generateCacheStr(mPosterSuid, mPosterUtoken);
        mCache = new UserPostListCache(cacheStr);
    }

    public void updateCache() {
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }

    public void deleteData(int index) {
        if (mData == null) {
            return;
        }
        // Indices at or past the end are ignored; after a removal the cache is rewritten, so a
        // later cache read does not bring the post back.
        if (index < mData.size()) {
            mData.remove(index);
            if (mCache != null) {
                mCache.writeCache(mData);
            }
        }
    }

    public void setForceOld() {
        if (mCache != null) {
            mCache.setForceOld();
        }
    }

    @Override
    protected DataPage<PostData> parseContent(InputStream inputStream) {
        DataPage<PostData> dataList = null;
        try {
            String jsonString = StreamReader.readString(inputStream);
            DataPage<PostData> page = new DataPage<>();
            JSONObject listObj = new JSONObject(jsonString);
            // A response without hasmore or post makes get throw JSONException, so the method
            // returns null.
            page.hasMore = ConfigParser.parseBoolean(listObj.get("hasmore"), true);
            // parse data. the key is "post" for posts.
            String dataStr = listObj.get("post").toString();
            List<PostData> data = JsonListConverter.parseList(dataStr, PostData.class);
            // If the post array cannot be converted, the page is discarded and null is returned.
            if (data != null) {
                page.addAll(data);
                dataList = page;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return dataList;
    }

    @Override
    protected byte[] getListContent() {
        int pageID = 0;
        if(null != mData) {
            // With pageSize 20, holding 40 posts requests page 2, and the first request uses page
            // 0.
            pageID = mData.size() / pageSize;
        }
        return DataReporter.getUserPostList(mPosterSuid, mPosterUtoken, pageID, pageSize);
    }
}
