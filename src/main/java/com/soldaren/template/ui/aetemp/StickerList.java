/*
 * Loads one page of stickers for a list ID and category from the config service, parses the JSON
 * reply into a list that carries a has-more flag and a base URL, and caches that list in a file
 * named after the list ID and category. The cache writes the same fields the server sends, so
 * reading it back goes through the same parseContent as a network reply. While parsing, relative
 * cover and sticker URLs are prefixed with the base URL.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.common.utils.JsonParserUtil;
import com.soldaren.template.App;
import com.soldaren.template.model.StickerInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class StickerList extends MelnodexList<StickerInfo> {
    private static final String TAG = "StickerList";
    private class StickerListCache extends MelnodexCache<MyArrayList<StickerInfo>> {

        StickerListCache(String key) {
            super(key);
            setCacheValidTime(1440);
        }

        @Override
        protected boolean onWriteCache(MyArrayList<StickerInfo> data) {
            if (data == null) {
                return false;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("hasmore", data.hasMore);
                json.put("baseurl", data.baseURL);
                json.put("num", data.size());
                // "li" is stored as a JSON string rather than an array; parseContent reads it with
                // toString, which yields the same JSON text either way.
                json.put("li", JsonParserUtil.toJsonString(data));
                return FileUtil.writeString2SDCardFile((mCachePath + mCacheKey), json.toString());
            } catch (Exception e) {
                DDLog.e("StickerList", "onWriteCache: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected MyArrayList<StickerInfo> onReadCache() {
            try {
                // Reuses parseContent, so a damaged cache file yields null, just like a bad server
                // reply.
                return StickerList.this.parseContent(new FileInputStream(mCachePath + mCacheKey));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private int cate;

    public StickerList(int listID, int cate) {
        super(listID);
        this.cate = cate;
        mCache = new StickerListCache(listID + "_" + cate + ".list.tmp");
    }

    public int getCate() {
        return cate;
    }

    @Override
    protected byte[] getListContent(boolean refresh) {
        // Zero-based page index: 0 when refreshing or when no data is held yet, otherwise the
        // number of full pages already held; for example, 40 items with a page size of 20 request
        // page 2.
        int pn = mData == null ? 0 : refresh ? 0 : mData.size() / mPageSize;
        return App.getConfig().config().getStickerList(mID, cate, pn, mPageSize).execute().getData();
    }

    @Override
    protected MyArrayList<StickerInfo> parseContent(InputStream inputStream) {
        try {
            String s = IOUtil.convertStreamToString(inputStream);
            MyArrayList<StickerInfo> stickerInfos = new MyArrayList<>();
            JSONObject json = new JSONObject(s);
            // hasmore defaults to true and baseurl to null when the values cannot be converted.
            stickerInfos.hasMore = ConvertUtil.convertToBoolean(json.get("hasmore"), true);
            stickerInfos.baseURL = ConvertUtil.convertToString(json.get("baseurl"), null);
            List<StickerInfo> list = JsonParserUtil.jsonToList(json.get("li").toString(), StickerInfo.class);
            // A list that fails to parse gives null rather than an empty list.
            if (list == null) {
                return null;
            }
            for (StickerInfo stickerInfo : list) {
                // The "http" check leaves absolute URLs alone, so lists read back from the cache,
                // whose URLs were already prefixed, are not prefixed twice.
                if (stickerInfos.baseURL != null && stickerInfo.getCover_url() != null && !stickerInfo.getCover_url().startsWith("http")) {
                    stickerInfo.setCover_url(stickerInfos.baseURL + stickerInfo.getCover_url());
                }
                if (stickerInfos.baseURL != null && stickerInfo.getUrl() != null && !stickerInfo.getUrl().startsWith("http")) {
                    stickerInfo.setUrl(stickerInfos.baseURL + stickerInfo.getUrl());
                }
            }
            stickerInfos.addAll(list);
            return stickerInfos;
        } catch (Exception e) {
            // Any parsing error returns null, so callers never receive a partly filled list.
            e.printStackTrace();
            return null;
        }
    }
}
