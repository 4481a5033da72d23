/*
 * Keeps the list of header banner ads. initData starts a background task that downloads the XML,
 * stores the trimmed text in a cache file and records the download time in shared preferences. It
 * then parses that file into items and a height, and notifies banner-ad observers. If the download
 * returns nothing usable, an existing cache file is still parsed. Callers poll isDataReady, then
 * read getBannerAdData and getBannerHeight; release empties the list.
 */
package com.soldaren.mod.ad;

import android.text.TextUtils;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IBannerAdObserver;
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
 * 头部广告表
 */
public class BannerAdData{
    private final static String logTag = "BannerAdData";
    /**
     * The background task writes this file and loadFromCache reads it; the path is computed once,
     * when the class loads.
     */
    private static String cacheFilePath = DirManager.getDir(DirManager.CACHE) + "banner_ad.tmp";
    /**
     * Preference key holding the System.currentTimeMillis value of the last saved download.
     */
    public static final String PREF_UPDATE_BANNER_AD_TIME = "update_banner_ad_time";

    /**
     * Inner non-static class, so items can only be created through a BannerAdData instance; every
     * field starts as an empty string.
     */
    public class BannerAdItem{
        public String method = "";//操作类型，可以下载或浏览网页等
        public String title = "";//标题
        public String tips = "";//tips信息
        public String keyword = "";//关键字
        public String pic = "";//图片地址
        public String url = "";//地址
        public String listid = "";//列表id
    }

    /**
     * These four are the only method values loadFromCache keeps; banner elements with any other
     * method are dropped.
     */
    public static final String down = "down";
    public static final String web = "web";
    public static final String search = "search";
    public static final String list = "list";

    /**
     * loadFromCache fills this list in place and getBannerAdData hands it out directly, so callers
     * see later reloads.
     */
    private ArrayList<BannerAdItem> bannerItems = new ArrayList<BannerAdItem>();
    /**
     * Stays 0 until a cache file parses.
     */
    private int bannerHeight = 0;

    /**
     * Set true by a successful parse; the background task sets it false when its parse fails.
     */
    private boolean dataReady;

    /**
     * Returns false when the file is absent, has no root element, or any exception is thrown;
     * every exception is logged and swallowed.
     */
    private boolean loadFromCache(){
        File f = new File(cacheFilePath);
        if(!f.exists()){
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
            String height = root.getAttribute("height");
            // A missing or non-numeric height attribute makes parseInt throw, so the height falls
            // back to 100.
            try{
                bannerHeight = Integer.parseInt(height);
            }catch (Exception e){
                e.printStackTrace();
                bannerHeight = 100;
            }

            DDLog.d(logTag, "ad height:"+height);

            // Matches banner elements at any depth below the root, in document order.
            NodeList nl = root.getElementsByTagName("banner");
            if (nl == null) {
                return false;
            }

            // The list is cleared only after the whole file has parsed, so a file that fails to
            // parse leaves the earlier items in place.
            bannerItems.clear();

            for (int i = 0; i < nl.getLength(); i++) {
                BannerAdItem item = new BannerAdItem();
                Node node = nl.item(i);
                NamedNodeMap nnm = node.getAttributes();

                item.method = CommonUtils.getXmlNodeValue(nnm, "method");
                // The comparison is case-sensitive: a banner with method "down" is kept, while one
                // with "Down" or an unknown value is skipped.
                if(item.method.equals(down) || item.method.equals(web) || item.method.equals(search)
                        || item.method.equals(list)){
                    item.title = CommonUtils.getXmlNodeValue(nnm, "title");
                    item.keyword = CommonUtils.getXmlNodeValue(nnm, "keyword");
                    item.pic = CommonUtils.getXmlNodeValue(nnm, "pic");
                    item.url = CommonUtils.getXmlNodeValue(nnm, "url");
                    item.tips = CommonUtils.getXmlNodeValue(nnm, "tips");
                    item.listid = CommonUtils.getXmlNodeValue(nnm, "listid");

                    bannerItems.add(item);
                }
            }
            DDLog.d(logTag, "read success, list size:"+bannerItems.size());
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

    /**
     * Runs on a DDThreadPool thread, so bannerItems and dataReady change off the caller's thread.
     */
    private void fetchFromNetwork(){
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                byte[] result = HttpRequest.httpGetBannerAdList();
                if(null != result) {
                    String content = new String(result);
                    // A null or whitespace-only response leaves the old cache file and the stored
                    // time unchanged.
                    if(!TextUtils.isEmpty(content.trim())) {

                        FileUtils.writeString2SDCardFile(cacheFilePath, content.trim());
                        DDLog.d(logTag, "loadFromNetwork, write to local cache file");
                        DDLog.d(logTag, "content:" + new String(result));
                        long currentTime = System.currentTimeMillis();
                        SharedPref.savePrefLong(App.getContext(), PREF_UPDATE_BANNER_AD_TIME, currentTime);
                    }
                }

                // Parses whichever file is now in place, the new download or the older cache;
                // observers are told only when this parse succeeds.
                if(loadFromCache()){
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_BANNER_AD, new MessageManager.Caller<IBannerAdObserver>() {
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
        // A network fetch starts whether or not a previous update time is stored; the stored value
        // is only logged.
        long timeLastUpdate = SharedPref.loadPrefLong(App.getContext(), PREF_UPDATE_BANNER_AD_TIME, 0);// 上次更新时间
        if(0 != timeLastUpdate) {
            DDLog.d(logTag, "timeLastUpdate = " + timeLastUpdate);
            DDLog.d(logTag, "current time = " + System.currentTimeMillis());

            fetchFromNetwork();
        } else {//首次启动从网络获取数据
            DDLog.d(logTag, "no cache, read from net");
            fetchFromNetwork();
        }
    }


    public boolean isDataReady(){
        DDLog.d(logTag, "isDataReady:"+dataReady);
        return dataReady;
    }

    /**
     * Returns the internal list, not a copy; it is cleared and refilled on each successful reload.
     */
    public ArrayList<BannerAdItem> getBannerAdData(){
        return bannerItems;
    }

    public int getBannerHeight(){
        return bannerHeight;
    }

    /**
     * Returns at once; the data arrives later and OBSERVER_BANNER_AD observers are notified.
     */
    public void initData(){
        refreshIfNeeded();
    }

    /**
     * Empties the items but leaves dataReady and bannerHeight as they were.
     */
    public void release(){
        if(bannerItems != null){
            bannerItems.clear();
        }
    }
}
