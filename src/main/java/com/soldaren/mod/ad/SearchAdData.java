/*
 * Holds the search-bar ad items and picks the one to show for a search keyword. initData reuses a
 * cache file younger than one day. Otherwise it downloads XML on a background thread, saves the
 * trimmed text and its time, reparses the cache and notifies search-ad observers. Each item
 * element in the file becomes one SearchAdItem. getMatchedAD returns null until a parse has
 * succeeded, then scans the items in file order against their semicolon-separated keys.
 */
package com.soldaren.mod.ad;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.ISearchAdObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.DirManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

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
 * 搜索栏广告数据。
 */
public class SearchAdData {
    private final static String logTag = "SearchAdData";
    /**
     * Read by loadFromCache and written by the background download; the path is computed once,
     * when the class loads.
     */
    private static String cacheFilePath = DirManager.getDir(DirManager.CACHE) + "search_ad.tmp";
    /**
     * Preference key holding the System.currentTimeMillis value of the last saved download;
     * refreshIfNeeded compares it with the current time.
     */
    public static final String PREF_UPDATE_SEARCH_AD_TIME = "update_search_ad_time";

    /**
     * Inner non-static class; every field starts as an empty string, and all six are filled from
     * attributes of the same name.
     */
    public class SearchAdItem {
        public String app = ""; //app文字提示
        public String packagename = "";//判断本地是否存在该app，若存在则不显示该项，即去掉广告。
        public String des = "";//显示在界面的文字描述
        public String icon = "";//显示在界面的icon地址
        public String key = "";//匹配关键字
        public String download = "";//下载该app的地址

        /**
         * Used only for readable logging of an item's fields.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("app:" + app).append(", packagename:" + packagename)
                    .append(", des:" + des).append(", icon:" + icon).append(", key:" + key)
                    .append(", download:" + download);
            return buffer.toString();
        }
    }

    /**
     * Cleared and refilled in place by each successful parse; getMatchedAD iterates it directly.
     */
    private ArrayList<SearchAdItem> searchItems = new ArrayList<SearchAdItem>();
    /**
     * Gates getMatchedAD: true after a successful parse, false after a failed parse in the
     * background task.
     */
    private boolean dataReady;

    /**
     * Returns false when the file is absent, has no root element, or parsing throws; every
     * exception is logged and swallowed.
     */
    private boolean loadFromCache() {
        File f = new File(cacheFilePath);
        if (!f.exists()) {
            DDLog.d(logTag, "banner_ad.tmp not exist, 不显示广告");
            return false;
        }

        try {
            Document doc;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(new FileInputStream(cacheFilePath));
            Element root = doc.getDocumentElement();
            if (root == null) {
                return false;
            }

            // Matches item elements at any depth below the root, in document order, which is also
            // the order getMatchedAD tries them.
            NodeList nl = root.getElementsByTagName("item");
            if (nl == null) {
                return false;
            }

            // The list is cleared only after the file has parsed, so a malformed file keeps the
            // earlier items.
            searchItems.clear();

            for (int i = 0; i < nl.getLength(); i++) {
                SearchAdItem item = new SearchAdItem();
                Node node = nl.item(i);
                NamedNodeMap nnm = node.getAttributes();

                item.app = CommonUtils.getXmlNodeValue(nnm, "app");
                item.packagename = CommonUtils.getXmlNodeValue(nnm, "packagename");
                item.des = CommonUtils.getXmlNodeValue(nnm, "des");
                item.icon = CommonUtils.getXmlNodeValue(nnm, "icon");
                item.key = CommonUtils.getXmlNodeValue(nnm, "key");
                item.download = CommonUtils.getXmlNodeValue(nnm, "download");

                searchItems.add(item);
            }
            DDLog.d(logTag, "read success, list size:" + searchItems.size());
            dataReady = true;
            return true;
        } catch (IOException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
        } catch (SAXException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
        } catch (ParserConfigurationException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
        } catch (DOMException e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
        } catch (Exception e) {
            DDLog.d(logTag, "load cache exception");
            DDLog.printStackTrace(e);
        }

        return false;
    }

    private void fetchFromNetwork(){
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                byte[] result = HttpRequest.httpGetSearchAD();
                if(null != result) {
                    String content = new String(result);
                    // A null or whitespace-only response leaves the old file and the stored time
                    // unchanged.
                    if(!TextUtils.isEmpty(content.trim())) {
                        FileUtils.writeString2SDCardFile(cacheFilePath, content.trim());
                        DDLog.d(logTag, "loadFromNetwork, write to local cache file");
                        DDLog.d(logTag, "content:" + new String(result));
                        long currentTime = System.currentTimeMillis();
                        SharedPref.savePrefLong(App.getContext(), PREF_UPDATE_SEARCH_AD_TIME, currentTime);
                    }
                }

                // Parses whatever file is now in place, new or old; observers on
                // OBSERVER_SEARCH_AD hear of it only when this parse succeeds.
                if(loadFromCache()){
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_SEARCH_AD, new MessageManager.Caller<ISearchAdObserver>() {
                        @Override
                        public void call() {
                            ob.onDataUpdate();
                        }
                    });
                    dataReady = true;
                }else{
                    dataReady = false;
                }
            }
        });
    }

    private void refreshIfNeeded(){
        long timeLastUpdate = SharedPref.loadPrefLong(App.getContext(), PREF_UPDATE_SEARCH_AD_TIME, 0);// 上次更新时间
        // One day in milliseconds: 60*60*24*1000 = 86,400,000.
        final long cacheOutOfDate = 60 * 60 * 24 * 1000;
        if(0 != timeLastUpdate) {
            DDLog.d(logTag, "timeLastUpdate = " + timeLastUpdate);
            DDLog.d(logTag, "current time = " + System.currentTimeMillis());

            // If the last update was 25 hours ago, the gap is 90,000,000 ms, above the limit, so a
            // download starts; at 23 hours the cache is parsed directly instead.
            if (System.currentTimeMillis() - timeLastUpdate > cacheOutOfDate) {//缓存已过期
                DDLog.d(logTag, "cache out of data, download new data");
                fetchFromNetwork();
            } else {
                // A fresh cache is parsed on the calling thread and sends no observer
                // notification; only an unreadable cache falls through to a download.
                if(!loadFromCache()){
                    DDLog.d(logTag, "cache is available, but read failed, download new data");
                    fetchFromNetwork();
                }
            }
        } else {//首次启动从网络获取数据
            DDLog.d(logTag, "no cache, read from net");
            fetchFromNetwork();
        }
    }

    /**
     * 返回null，说明该关键字没有搜索广告
     */
    public SearchAdItem getMatchedAD(String keyword) {
        // Before any successful parse this returns null, and a failed background refresh sets
        // dataReady back to false.
        if (!dataReady) return null;
        try {
            for (SearchAdItem ad : searchItems) {
                // Each item's key may hold several tokens separated by semicolons, all compared
                // case-insensitively.
                String[] itemkey = ad.key.split(";");
                for (String s : itemkey) {
                    // A token "all" matches any keyword, even null, and is returned without the
                    // installed-app check.
                    if (s.equalsIgnoreCase("all")) {
                        return ad;
                    }
                    // If an item's key is "music;Video" and the keyword is "VIDEO", the second
                    // token matches. The ad is returned only when its packagename is not
                    // installed; otherwise the scan moves on to the next token and item.
                    if (keyword.equalsIgnoreCase(s)) {
                        if (!CommonUtils.isAppInstalled(ad.packagename)) {
                            return ad;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isDataReady() {
        DDLog.d(logTag, "isDataReady:" + dataReady);
        return dataReady;
    }

    /**
     * Either finishes on the calling thread from a fresh cache, or returns at once and finishes
     * later in the background.
     */
    public void initData() {
        refreshIfNeeded();
    }

    /**
     * Empties the items but leaves dataReady unchanged.
     */
    public void release() {
        if (searchItems != null) {
            searchItems.clear();
        }
    }
}
