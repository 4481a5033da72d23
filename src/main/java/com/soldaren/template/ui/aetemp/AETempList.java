/*
 * Loads a paged list of AE template entries, either from the server through the app config or, in
 * test mode, from a tab-separated asset file, and keeps the latest list in a per-list cache file.
 * getListContent fetches raw bytes for the next page. parseContent turns those bytes into a
 * MyArrayList that carries hasMore and baseURL, with relative URLs made absolute. ListCache writes
 * the same fields back, so a cached file can be read again through parseContent. The list also
 * observes praise events and bumps the matching entry's praise count, then rewrites the cache.
 */
package com.soldaren.template.ui.aetemp;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.IOUtil;
import com.soldaren.common.utils.JsonParserUtil;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.template.App;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.model.FontData;
import com.soldaren.template.ui.test.AETempTest;
import com.soldaren.template.utils.CommonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AETempList extends MelnodexList<AETempData> implements Observer {
    private static final String TAG = "AETempList";

    /**
     * Optional tag sent with the server request and used in the cache file name; an empty tag
     * leaves the tag segment out.
     */
    private String listTag;

    /**
     * The package-level constructor always registers for praise events.
     */
    AETempList(int id, String tag) {
        this(id, tag, true);
    }

    private AETempList(int id, String tag, boolean isRegisterEvent) {
        super(id);
        this.listTag = tag;
        if (StringUtil.isEmpty(tag)) {
            // Cache files are keyed by list id and tag, so lists with the same id but different
            // tags do not share a cache; for example, id 5 with tag hot gives 5.list.hot.tmp, and
            // id 5 with no tag gives 5.list.tmp.
            mCache = new ListCache(id + ".list.tmp");
        } else {
            mCache = new ListCache(id + ".list." + tag + ".tmp");
        }
        if (isRegisterEvent) {
            // 事件通知，接收全局变化
            EventManager.getInstance().registerEvent("event_aetemp_addpraisenum", 4, this);
        }
    }

    /**
     * Persists a list as JSON in the shape parseContent reads, so a cached file is reloaded with
     * the same parser as a server response.
     */
    private class ListCache extends MelnodexCache<MyArrayList<AETempData>> {
        ListCache(String fileName) {
            super(fileName);
        }

        @Override
        protected boolean onWriteCache(MyArrayList<AETempData> list) {
            if (list == null) {
                return false;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("hasmore", list.hasMore);
                json.put("baseurl", list.baseURL);
                json.put("num", list.size());
                // Items are stored as a JSON string under li rather than as a nested array;
                // parseContent accepts this because it calls toString on whatever li holds before
                // parsing it as a list.
                String jsonList = JsonParserUtil.toJsonString(list);
                json.put("li", jsonList);

                // Returns the write result; any JSON or IO failure is logged and reported as
                // false.
                return FileUtil.writeString2SDCardFile(mCachePath + mCacheKey, json.toString());
            } catch (Exception e) {
                DDLog.e(TAG, "onWriteCache: " + e.getMessage());
            }
            return false;
        }

        @Override
        protected MyArrayList<AETempData> onReadCache() {
            try {
                FileInputStream fis = new FileInputStream(mCachePath + mCacheKey);
                // Reuses the response parser, which falls back to li because cached files have no
                // list key; in test mode parseContent ignores this stream and returns the asset
                // list instead.
                return parseContent(fis);
            } catch (FileNotFoundException e) {
                // A missing cache file yields null.
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    protected byte[] getListContent(boolean isReload) {
        if (AETempTest.TEST) {
            // test
            return "test".getBytes();
        }
        // The page index comes from how many items are already loaded, using integer division:
        // with 45 items and a page size of 20, the next request asks for page 2, while a reload or
        // an empty list starts at page 0.
        int i = 0;
        if (mData != null && !isReload){
            i = (mData.size() / mPageSize);
        }
        // The request runs synchronously through execute(), and the bytes from getData() are
        // returned for parseContent.
        return App.getConfig().config().getAETempList(mID, i, mPageSize, listTag).execute().getData();
    }

    @Override
    protected MyArrayList<AETempData> parseContent(InputStream is) {
        if (AETempTest.TEST) {
            // test
            return loadAssetList();
        }
        try {
            String str = IOUtil.convertStreamToString(is);
            MyArrayList<AETempData> alist;
            alist = new MyArrayList<>();
            JSONObject jobj = new JSONObject(str);
            // hasmore defaults to true when its value cannot be converted.
            alist.hasMore = ConvertUtil.convertToBoolean(jobj.get("hasmore"), true);
            alist.baseURL = ConvertUtil.convertToString(jobj.get("baseurl"), null);
            Object objList = null;
            // JSONObject.get throws when a key is absent, so this lookup is wrapped, and a missing
            // list key leaves objList null, which selects li.
            try {
                // 优先读取list字段，没有则读取li字段
                objList = jobj.get("list");
            } catch (Exception e) {
                //NOP
            }
            if (objList == null) {
                // If li is also missing, this get throws, and the outer catch returns null.
                objList = jobj.get("li");
            }
            String listStr = objList.toString();
            List<AETempData> aeTempList = JsonParserUtil.jsonToList(listStr, AETempData.class);
            // An unparsable item array makes the whole page null rather than an empty list.
            if (aeTempList == null) {
                return null;
            }
            //填充baseURL
            if (alist.baseURL != null) {
                for (AETempData it : aeTempList) {
                    it.setPreview_pic(CommonUtil.convertToFullUrl(alist.baseURL, it.getPreview_pic()));
                    it.setPreview_video_url(CommonUtil.convertToFullUrl(alist.baseURL, it.getPreview_video_url()));
                    it.setUrl(CommonUtil.convertToFullUrl(alist.baseURL, it.getUrl()));
                    if (it.getFont() != null) {
                        for (FontData fontData : it.getFont()) {
                            if (fontData != null) {
                                fontData.setUrl(CommonUtil.convertToFullUrl(alist.baseURL, fontData.getUrl()));
                            }
                        }
                    }
                }
            }
            alist.addAll(aeTempList);
            return alist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the test list from assets/ae_temp.txt, where each line holds tab-separated fields:
     * id, title, description, category, ratio, source, type and an optional font name. Preview
     * images and videos are copied out of the assets into the template cache directory, so the
     * entries point at real file paths.
     */
    private MyArrayList<AETempData> loadAssetList() {// 从assets加载本地模板列表
        MyArrayList<AETempData> alist = new MyArrayList<>();
        alist.baseURL = "";
        // Marked as a complete local list, with no further pages and no network origin.
        alist.hasMore = false;
        alist.fromNet = false;

        AssetManager assets = BaseApplicatoin.getContext().getAssets();
        String cacheDir = App.getConfig().config().getAETemplateDir();
        if (cacheDir == null) {
            throw new RuntimeException("The AE template cache folder cannot be null!");
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("ae_temp.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] info = line.split("\t");
                // Lines with fewer than seven fields are skipped.
                if (info.length < 7) {
                    continue;
                }
                AETempData it = new AETempData();
                it.setId(ConvertUtil.convertToInt(info[0], -1));
                // Ids below 21242 are skipped, and the first id above 21251 ends the loop, so only
                // ids from 21242 to 21251 are kept, provided the file lists them in ascending
                // order; an unparsable id becomes -1 and is skipped.
                if (it.getId() < 21242) {//为旧版本资源做区分
                    continue;
                }
                if (it.getId() > 21251) {//为旧版本资源做区分
                    break;
                }
                FileUtil.mkdirs(cacheDir + "image");
                FileUtil.mkdirs(cacheDir + "video");
                it.setTitle(info[1]);
                try {
                    // A missing preview image drops the whole entry, while a missing video below
                    // only leaves the video URL unset.
                    InputStream iStream = assets.open("ae_img/" + info[0] + ".jpg");
                    String picPath = cacheDir + "image/" + info[0] + ".jpg";
                    FileUtil.fileCopy(iStream, new File(picPath));
                    it.setPreview_pic(picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    InputStream videoStream = assets.open("ae_video/" + info[0] + ".mp4");
                    String videoPath = cacheDir + "video/" + info[0] + ".mp4";
                    FileUtil.fileCopy(videoStream, new File(videoPath));
                    it.setPreview_video_url(cacheDir + "video/" + info[0] + ".mp4");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Package and font URLs are asset-relative paths, not full URLs.
                it.setUrl("ae_zip/" + info[0] + ".zip");
                it.setDesp(info[2]);
                it.setCate(info[3]);
                it.setDate("");
                it.setFrom(info[5]);
                it.setRatio(info[4]);
                it.setType(ConvertUtil.convertToInt(info[6], -1));
                // An eighth field adds a single font entry, whose id reuses the template id.
                if (info.length > 7) {
                    ArrayList<FontData> fontDataList = new ArrayList<>();
                    FontData fontData = new FontData();
                    fontData.setId(it.getId());
                    fontData.setName(info[7]);
                    fontData.setUrl("font_zip/" + info[7] + ".zip");
                    fontData.setPinyin("test_font");
                    fontData.setSize(100L);
                    fontDataList.add(fontData);
                    it.setFont(fontDataList);
                }
                alist.add(it);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return alist;
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        Bundle bundle = arg.getBundle();
        if (bundle == null) {
            return;
        }
        int id = bundle.getInt("key_list_id", -1);
        if (id != mID) {
            return;
        }
        if (arg.getEventName().equalsIgnoreCase("event_aetemp_addpraisenum")) {
            int praiseId = bundle.getInt("key_praiseanddiss_id", -1);
            addPraise(praiseId);
        }
    }

    /**
     * 为AETemp添加点贊的数量
     *
     * @param aeTempId
     */
    private void addPraise(int aeTempId) {
        // Ids of zero or below are rejected, which also covers the -1 default when the event lacks
        // key_praiseanddiss_id.
        if (mData == null || aeTempId <= 0) {
            return;
        }
        AETempData data = null;
        // Linear search that skips null slots and stops at the first matching id.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) != null) {
                if (mData.get(i).getId() == aeTempId) {
                    data = mData.get(i);
                    break;
                }
            }
        }
        if (data == null) {
            return;
        }
        // Only the in-memory entry changes; writing the whole list back to the cache makes the new
        // count survive a reload from cache.
        data.setPraisenum(data.getPraisenum() + 1);
        if (mCache != null) {
            mCache.writeCache(mData);
        }
    }
}
