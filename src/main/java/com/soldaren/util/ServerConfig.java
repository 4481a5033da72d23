/*
 * Keeps a process-wide map of server settings and an ordered list of banner ad sources, both
 * filled by parsing an XML file cached on disk. The singleton's constructor reads that cache once
 * and falls back to hard-coded defaults if it cannot be parsed. loadServerConfig later fetches
 * fresh XML in the background, overwrites the cache file, re-parses it and notifies config
 * observers. loadCache, parseAdNode and getConfig share the static configValues map, whose monitor
 * also guards each replacement of bannerAdList. Callers read values as strings through getConfig,
 * using the key constants below.
 */
package com.soldaren.util;

import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IConfigObserver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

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

public class ServerConfig {
    /**
     * Some keys double as the XML item name and the map key (DEFAULT_SEARCH_KEY, AD_WALL_DEFAULT,
     * GAME_WALL, BCS_DOMAIN_NAME). Others are only item names (FREE_RING, TAOBAO_WALL, MI_PUSH,
     * AD_TURBO) whose attributes are stored under the matching *_ENABLE, *_TYPE or FREE_RING_*
     * keys.
     */
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_URL = "update_url";
    public static final String UPDATE_TYPE = "update_type";

    public static final String AD_CANCEL_DOWNLOAD = "ad_cancel_download";
    public static final String AD_SWITCH_TIME = "ad_switch_time";
    public static final String AD_INSTALL_IMMEDIATELY = "ad_install_immediately";

    public static final String AD_TURBO = "adturbo";
    public static final String AD_TURBO_ENABLE = "adturbo_enable";

    public static final String CTCC_ENABLE = "ctcc_enable";

    public static final String FREE_RING = "freering";
    public static final String FREE_RING_ENABLE = "freering_enable";
    public static final String FREE_RING_LIMIT = "freering_limit";
    public static final String FREE_RING_EX_RATE = "freering_exrate";
    public static final String FREE_RING_APP_POINT = "freering_apppoint";

    public static final String DEFAULT_SEARCH_KEY = "default_search_key";
    public static final String GAME_WALL = "game_url1";
    public static final String AD_WALL_DEFAULT = "ad_wall_default";
    public static final String TAOBAO_WALL_TYPE = "taobao_wall_type";
    public static final String TAOBAO_WALL = "taobao_wall_v2";
    public static final String MI_PUSH = "mi_push";
    public static final String MI_PUSH_ENABLE = "mi_push_enable";
    public static final String BCS_DOMAIN_NAME = "bcs_domain_name";

    /**
     * parseAdNode writes these keys only when the matching ad item is present. After a successful
     * first load that lacks an ad item, getConfig returns null for that source's key.
     */
    public static final String MELNODEX_AD_DURATION = "melnodex_ad_duration";
    public static final String DOMOB_AD_DURATION = "domob_ad_duration";
    public static final String BAIDU_AD_DURATION = "baidu_ad_duration";
    public static final String TENCENT_AD_DURATION = "tencent_ad_duration";
    public static final String TAOBAO_AD_DURATION = "taobao_ad_duration";

    /**
     * SharedPref key holding System.currentTimeMillis() from the last time a non-null config
     * download was written to the cache file.
     */
    public static final String PREF_UPDATE_CONFIG_TIME = "update_config_time";

    /**
     * Defaults used when an item or attribute is missing or empty. The duration defaults match the
     * banner order built in initDefaultAdOrder, where TENCENT is 240 and MELNODEX is 30.
     */
    public static final String mDefaultAdCancelDownload = "false";
    public static final String mDefaultAdSwitchTime = "10000";
    public static final String mDefaultAdInstallImmediately = "true";
    public static final String mDefaultFreeringEnable = "false";
    public static final String mDefaultFreeRingLimit = "1";
    public static final String mDefaultFreeringExrate = "500";
    public static final String mDefaultFreeringAppPoint = "100";
    public static final String mDefaultAdWallDefault = "ebusiness";
    public static final String mDefaultSearchKey = "中国好声音";
    public static final String mDefaultMelnodexAdDuration = "30";
    public static final String mDefaultDomobAdDuration = "0";
    public static final String mDefaultBaiduAdDuration = "0";
    public static final String mDefaultTencentAdDuration = "240";
    public static final String mDefaultTaobaoAdDuration = "0";
    public static final String mDefaultAdTurbo = "1";
    public static final String mDefaultTaobaoWallType = "sdk";
    public static final String mDefaultGameWall = "";
    public static final String mDefaultMiPushEnable = "true";
    public static final String mDefBcsDomainName = "bcs.pubbcsapp.com";
    public static final String mDefaultCtccEnable = "true";

    /**
     * Identifies the ad network of an AdConfig; loadCache maps the item names melnodex_ad,
     * domob_ad, baidu_ad, tencent_ad and taobao_ad onto these values.
     */
    public enum AD_SOURCE {
        DOMOB,
        GOOGLE,
        MELNODEX,
        BAIDU,
        TENCENT,
        TAOBAO
    }

    /**
     * 调用该接口来更新Config配置信息。
     * 该接口会在后台线程获取最新的ServerConfig，更新成功后通过OBSERVER_CONFIG进行消息的通知。
     * 需要用getConfig(String key)来获取配置信息。
     */
    public void loadServerConfig() {
        DDLog.d(TAG, "begin loadServerConfig");
        // Clearing the flag first makes isConfigUpdated report false until this fetch succeeds.
        // The method returns at once, because the fetch runs in the runnable queued by
        // loadFromNetwork.
        configUpdated = false;
        loadFromNetwork();
    }

    private static final String TAG = "ServerConfig";
    /**
     * Set only by the network task after a downloaded file parses; a cache read during
     * construction leaves it false.
     */
    private boolean configUpdated = false;

    /**
     * Only writes a log line; neither bannerAdList nor configValues is touched.
     */
    public static void clearAdOrder(){
        DDLog.d(TAG, "Clear Ad order");
    }

    /**
     * Builds two entries already in ascending order (TENCENT at order 0 for 240, MELNODEX at order
     * 1 for 30), so no sort is needed. The list is swapped in under the same lock loadCache uses.
     */
    private void initDefaultAdOrder(){
        DDLog.d(TAG, "initDefaultAdOrder");

        synchronized (configValues) {
            ArrayList<AdConfig> adOrders = new ArrayList<>();
            adOrders.add(new AdConfig(0,"240",AD_SOURCE.TENCENT));
            adOrders.add(new AdConfig(1,"30",AD_SOURCE.MELNODEX));
            bannerAdList = adOrders;
        }
    }

    /**
     * 从文件获取configValues的值
     *
     * @return 如果成功获取到配置文件的值，则返回TRUE
     */
    private boolean loadCache() {
        DDLog.d(TAG, "begin loadCache");

        // Everything below runs under the configValues lock, so getConfig blocks until the whole
        // file is applied rather than seeing a half-filled map. bannerAdList is replaced with a
        // new empty list before parsing, so a list handed out earlier by getBannerAdList is not
        // modified by this reload.
        synchronized (configValues) {
            bannerAdList = new ArrayList<ServerConfig.AdConfig>();

            // Each local starts empty and is overwritten by the last matching item, so duplicate
            // items resolve to the last one in the file.
            String update_ver = "";
            String update_url = "";
            String update_type = "";
            String ad_cancel_download = "";
            String ad_switch_time = "";
            String ad_install_imediately = "";
            String default_key = "";
            String ad_wall_default = "";
            String taobao_wall_type = "";
            String game_wall_url = "";
            String free_ring_enable = "";
            String free_ring_limit = "";
            String free_ring_ex_rate = "";
            String free_ring_app_point = "";
            String ad_turbo_enable = "";
            String mi_push_enable = "";
            String bcs_domain_name = "";
            String ctcc_enable = "";

            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // 不解析外部实体
                try {
                    // Turns off external general and parameter entities; if the parser rejects a
                    // feature, the empty catch lets parsing go ahead with its stock settings.
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // 解析器不支持这些特性时按原样解析
                }
                DocumentBuilder builder = builderFactory.newDocumentBuilder();

                FileInputStream ios = new FileInputStream(cacheFilePath);
                Document doc;
                try {
                    doc = builder.parse(ios);
                } finally {
                    // Closing in finally releases the file handle even when parse throws; the
                    // exception still reaches the catches below.
                    ios.close();
                }
                Element root = doc.getDocumentElement();
                if (root == null) {
                    // At this point bannerAdList has already been replaced with an empty list.
                    return false;
                }
                // Collects item elements at any depth below the root, in document order.
                NodeList itemList = root.getElementsByTagName("item");

                for (int i = 0; i < itemList.getLength(); i++) {
                    Node node = itemList.item(i);
                    NamedNodeMap attrs = node.getAttributes();
                    // The name attribute picks the branch. It is compared case-insensitively, so
                    // "Update" matches "update", and names matching no branch are skipped.
                    String nodeName = CommonUtils.getXmlNodeValue(attrs, "name");

                    if (nodeName.equalsIgnoreCase(DEFAULT_SEARCH_KEY)) {
                        default_key = CommonUtils.getXmlNodeValue(attrs, "value");
                    }
                    else if (nodeName.equalsIgnoreCase("update")) {
                        update_ver = CommonUtils.getXmlNodeValue(attrs, "ver");
                        update_url = CommonUtils.getXmlNodeValue(attrs, "url");
                        update_type = CommonUtils.getXmlNodeValue(attrs, "type");
                    } else if (nodeName.equalsIgnoreCase("ad")) {
                        ad_cancel_download = CommonUtils.getXmlNodeValue(attrs, "cancel_enable");
                        ad_switch_time = CommonUtils.getXmlNodeValue(attrs, "switch_time");
                        ad_install_imediately = CommonUtils.getXmlNodeValue(attrs, "install_immediately");
                    }
                    else if (nodeName.equalsIgnoreCase("melnodex_ad")) {
                        // Ad items skip the locals: parseAdNode adds to bannerAdList and writes
                        // the duration key into configValues as soon as the item is read.
                        parseAdNode(attrs,AD_SOURCE.MELNODEX);
                    } else if (nodeName.equalsIgnoreCase("domob_ad")) {
                        parseAdNode(attrs,AD_SOURCE.DOMOB);
                    } else if (nodeName.equalsIgnoreCase("baidu_ad")) {
                        parseAdNode(attrs,AD_SOURCE.BAIDU);
                    } else if (nodeName.equalsIgnoreCase("tencent_ad")) {
                        parseAdNode(attrs,AD_SOURCE.TENCENT);
                    } else if (nodeName.equalsIgnoreCase("taobao_ad")) {
                        parseAdNode(attrs,AD_SOURCE.TAOBAO);
                    } else if (nodeName.equalsIgnoreCase("shareicon")) {
                        // Recognised but no attributes are read from it.
                        ;
                    } else if (nodeName.equalsIgnoreCase("continuous_play_force_switch")) { // 是否强制连续播放
                        // Applied at once through CommonUtils and never stored in configValues, so
                        // it takes effect even if a later item makes the load fail. Only "true",
                        // in any case, enables it.
                        String str = CommonUtils.getXmlNodeValue(attrs, "enable");
                        if (str != null && str.equalsIgnoreCase("true")) {
                            CommonUtils.setContinuousPlay(true); // 强制连续播放
                        } else {
                            CommonUtils.setContinuousPlay(false); // 不连续播放
                        }
                    } else if (nodeName.equalsIgnoreCase(AD_WALL_DEFAULT)) {
                        ad_wall_default = CommonUtils.getXmlNodeValue(attrs, "default");
                    } else if (nodeName.equalsIgnoreCase(GAME_WALL)) {
                        game_wall_url = CommonUtils.getXmlNodeValue(attrs, "url");
                    } else if (nodeName.equalsIgnoreCase(FREE_RING)) {
                        free_ring_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
                        free_ring_limit = CommonUtils.getXmlNodeValue(attrs, "limit");
                        free_ring_ex_rate = CommonUtils.getXmlNodeValue(attrs, "ex_rate");
                        free_ring_app_point = CommonUtils.getXmlNodeValue(attrs, "app_point");
                    } else if (nodeName.equalsIgnoreCase(TAOBAO_WALL)) {
                        taobao_wall_type = CommonUtils.getXmlNodeValue(attrs, "type");
                    } else if (nodeName.equalsIgnoreCase(BCS_DOMAIN_NAME)) {
                        bcs_domain_name = CommonUtils.getXmlNodeValue(attrs, "value");
                    } else if (nodeName.equalsIgnoreCase(MI_PUSH)) {
                        mi_push_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    } else if (nodeName.equalsIgnoreCase(AD_TURBO)) {
                        ad_turbo_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    }else if(nodeName.equalsIgnoreCase("ctcc")){
                        ctcc_enable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    }
                }

                DDLog.d(TAG, "update ver = " + update_ver + "url = " + update_url + "type = " + update_type);
            } catch (FileNotFoundException e) {
                return false;
            } catch (IOException e) {
                return false;
            } catch (SAXException e) {
                return false;
            } catch (ParserConfigurationException e) {
                return false;
            } catch (DOMException e) {
                return false;
            } catch (Exception e) {
                return false;
            }

            // The three update values have no default and are stored even when empty. Every other
            // scalar falls back to its m-default when the file gave an empty string; for example,
            // an item named ad with switch_time="" yields AD_SWITCH_TIME "10000".
            configValues.put(DEFAULT_SEARCH_KEY, default_key.equals("") ? mDefaultSearchKey : default_key);
            configValues.put(UPDATE_VERSION, update_ver);
            configValues.put(UPDATE_URL, update_url);
            configValues.put(UPDATE_TYPE, update_type);
            configValues.put(AD_CANCEL_DOWNLOAD, ad_cancel_download.equals("") ? mDefaultAdCancelDownload : ad_cancel_download);
            configValues.put(AD_SWITCH_TIME, ad_switch_time.equals("") ? mDefaultAdSwitchTime : ad_switch_time);
            configValues.put(AD_INSTALL_IMMEDIATELY, ad_install_imediately.equals("") ? mDefaultAdInstallImmediately : ad_install_imediately);
            configValues.put(AD_WALL_DEFAULT, ad_wall_default.equals("") ? mDefaultAdWallDefault : ad_wall_default);
            configValues.put(GAME_WALL, game_wall_url.equals("") ? mDefaultGameWall : game_wall_url);
            configValues.put(FREE_RING_ENABLE, free_ring_enable.equals("") ? mDefaultFreeringEnable : free_ring_enable);
            configValues.put(FREE_RING_LIMIT, free_ring_limit.equals("") ? mDefaultFreeRingLimit : free_ring_limit);
            configValues.put(FREE_RING_EX_RATE, free_ring_ex_rate.equals("") ? mDefaultFreeringExrate : free_ring_ex_rate);
            configValues.put(FREE_RING_APP_POINT, free_ring_app_point.equals("") ? mDefaultFreeringAppPoint : free_ring_app_point);
            configValues.put(BCS_DOMAIN_NAME, bcs_domain_name.equals("") ? mDefBcsDomainName : bcs_domain_name);
            configValues.put(TAOBAO_WALL_TYPE, taobao_wall_type.equals("") ? mDefaultTaobaoWallType : taobao_wall_type);
            configValues.put(MI_PUSH_ENABLE, mi_push_enable.equals("") ? mDefaultMiPushEnable : mi_push_enable);
            configValues.put(AD_TURBO_ENABLE, ad_turbo_enable.equals("") ? mDefaultAdTurbo : ad_turbo_enable);
            configValues.put(CTCC_ENABLE,ctcc_enable.equals("")?mDefaultCtccEnable:ctcc_enable);

            // Sorts ascending by order. Collections.sort is stable, so ads sharing a neworder keep
            // file order. Example: taobao_ad neworder 2 and tencent_ad neworder 0 end up as
            // TENCENT then TAOBAO.
            Collections.sort(bannerAdList, new Comparator<AdConfig>() {
                @Override
                public int compare(AdConfig lhs, AdConfig rhs) {
                    int lOrder = lhs.order;
                    int rOrder = rhs.order;

                    if (lOrder > rOrder) {
                        return 1;
                    } else if (lOrder < rOrder) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // Logs the final banner order, one line per admitted ad.
            DDLog.d(TAG,"banner ad 顺序");
            for(AdConfig ada : bannerAdList){
                DDLog.d(TAG, ada.source + " order:" + ada.order + " duration:" + ada.duration);
            }
        }
        DDLog.d(TAG, "end load cache! return TRUE!");
        return true;
    }

    private AdConfig parseAdNode(NamedNodeMap attrs,AD_SOURCE source){
        AdConfig adInfo = new AdConfig();
        // Kept as raw text; the admission check below and the duration key stored under the switch
        // both use this string.
        adInfo.duration = CommonUtils.getXmlNodeValue(attrs, "duration");

        try {
            // A missing or non-numeric neworder raises NumberFormatException and becomes -1, which
            // keeps the ad out of the banner list.
            adInfo.order = Integer.valueOf(CommonUtils.getXmlNodeValue(attrs, "neworder"));
        }catch(NumberFormatException e){
            adInfo.order = -1;
        }

        adInfo.source = source;

        // Admission needs a non-negative order and a duration that is neither "0" nor empty.
        // Example: neworder="1" duration="60" is added; neworder="1" duration="0" is not.
        if(adInfo.order >= 0 && !adInfo.duration.equalsIgnoreCase("0") && !adInfo.duration.equalsIgnoreCase("")) {
            bannerAdList.add(adInfo);
        }

        // The duration key is written whether or not the ad was admitted, with an empty duration
        // replaced by that source's default. Example: tencent_ad with duration="" stores "240" but
        // is not added to the banner list.
        switch (source){
            case MELNODEX:
                configValues.put(MELNODEX_AD_DURATION, adInfo.duration.equals("") ? mDefaultMelnodexAdDuration : adInfo.duration);
                break;
            case DOMOB:
                configValues.put(DOMOB_AD_DURATION, !adInfo.duration.equals("") ? adInfo.duration : mDefaultDomobAdDuration);
                break;
            case BAIDU:
                configValues.put(BAIDU_AD_DURATION, !adInfo.duration.equals("") ? adInfo.duration : mDefaultBaiduAdDuration);
                break;
            case TENCENT:
                configValues.put(TENCENT_AD_DURATION, adInfo.duration.equals("") ? mDefaultTencentAdDuration : adInfo.duration);
                break;
            case TAOBAO:
                configValues.put(TAOBAO_AD_DURATION, !adInfo.duration.equals("") ? adInfo.duration : mDefaultTaobaoAdDuration);
                break;
        }

        // The entry is returned whether or not it was admitted.
        return adInfo;
    }

    /**
     * 设置默认配置值。
     */
    private void setDefaultConfig() {
        // Fills every key except GAME_WALL, so after a failed first load getConfig(GAME_WALL)
        // returns null, whereas a successful load stores an empty string.
        configValues.put(DEFAULT_SEARCH_KEY, mDefaultSearchKey);
        configValues.put(UPDATE_VERSION, "");
        configValues.put(UPDATE_URL, "");
        configValues.put(UPDATE_TYPE, "");
        configValues.put(AD_CANCEL_DOWNLOAD, mDefaultAdCancelDownload);
        configValues.put(AD_SWITCH_TIME, mDefaultAdSwitchTime);
        configValues.put(AD_INSTALL_IMMEDIATELY, mDefaultAdInstallImmediately);
        configValues.put(FREE_RING_ENABLE, mDefaultFreeringEnable);
        configValues.put(FREE_RING_LIMIT, mDefaultFreeRingLimit);
        configValues.put(FREE_RING_EX_RATE, mDefaultFreeringExrate);
        configValues.put(FREE_RING_APP_POINT, mDefaultFreeringAppPoint);
        configValues.put(AD_WALL_DEFAULT, mDefaultAdWallDefault);
        configValues.put(MELNODEX_AD_DURATION, mDefaultMelnodexAdDuration);
        configValues.put(DOMOB_AD_DURATION, mDefaultDomobAdDuration);
        configValues.put(BAIDU_AD_DURATION, mDefaultBaiduAdDuration);
        configValues.put(TENCENT_AD_DURATION, mDefaultTencentAdDuration);
        configValues.put(TAOBAO_AD_DURATION, mDefaultTaobaoAdDuration);
        configValues.put(AD_TURBO_ENABLE, mDefaultAdTurbo);
        configValues.put(TAOBAO_WALL_TYPE, mDefaultTaobaoWallType);
        configValues.put(BCS_DOMAIN_NAME, mDefBcsDomainName);
        configValues.put(MI_PUSH_ENABLE, mDefaultMiPushEnable);
        configValues.put(CTCC_ENABLE,mDefaultCtccEnable);

        // Supplies the banner order, since no file ads were read.
        initDefaultAdOrder();
    }

    /**
     * 从网络更新配置信息。
     */
    private void loadFromNetwork() {
        // Runs off the caller's thread. Both the file write and loadCache happen here, so
        // observers are notified from this task, not from the caller of loadServerConfig.
        Runnable runnable = new Runnable() {
            public void run() {
                DDLog.d(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
                // 获取服务器配置
                byte[] xmlBuf = HttpRequest.httpGetConfig();

                // A null download only logs an error: no notification is sent, and configUpdated
                // stays false.
                if (xmlBuf != null) {
                    // The cache file and timestamp are updated before parsing, so an unparsable
                    // download still replaces the cache. The next constructor load then fails and
                    // uses the defaults.
                    FileUtils.writeString2SDCardFile(cacheFilePath, new String(xmlBuf));
                    long curM = System.currentTimeMillis();
                    SharedPref.savePrefLong(App.getContext(), PREF_UPDATE_CONFIG_TIME, curM);

                    // Re-reads the file just written. On false nothing is sent, so observers only
                    // ever receive onConfigUpdateFinish(true) from here.
                    if (loadCache()) {
                        // 通知配置信息已更新
                        configUpdated = true;
                        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CONFIG, new MessageManager.Caller<IConfigObserver>() {
                            @Override
                            public void call() {
                                ob.onConfigUpdateFinish(true);
                            }
                        });
                    }
                } else {
                    DDLog.e(TAG, "get server config error!!");
                }
            }
        };
        // Hands the task to DDThreadPool.runThread and returns without waiting.
        DDThreadPool.runThread(runnable);
    }

    // 下面是单例模式
    private ServerConfig() {
        // A readable cache leaves setDefaultConfig unused, so keys absent from the file stay
        // absent. A failed read replaces everything, including the banner list, with defaults.
        if (!loadCache()) {
            // 不成功的时候设置默认值
            DDLog.d(TAG, "load server cache failed, set default");
            setDefaultConfig();
        } else {
            DDLog.d(TAG, "load server cache success");
        }
    }

    /**
     * The JVM creates instance once, on the first getInstance call. Since that call first
     * initialises ServerConfig itself, the static fields declared at the bottom are already set
     * when the constructor runs.
     */
    private static class InstanceHolder {
        public static ServerConfig instance = new ServerConfig();
    }

    public static ServerConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the current list itself, not a copy, sorted by ascending order. It may be empty if
     * the file had no admitted ads; a later reload installs a new list, so call again to see it.
     */
    public ArrayList<AdConfig> getBannerAdList() {
        return bannerAdList;
    }

    /**
     * One banner slot: which network, its display duration as text, and its sort position.
     */
    public static class AdConfig {
        /**
         * These defaults (duration "0", order -1) are both values parseAdNode refuses to admit.
         */
        public String duration = "0";
        public int order = -1;
        public AD_SOURCE source = AD_SOURCE.BAIDU;

        public AdConfig() {
        }

        public AdConfig(int order,String duration,AD_SOURCE source){
            this.duration = duration;
            this.order = order;
            this.source = source;
        }
    }

    /**
     * Replaced, never cleared, by loadCache and initDefaultAdOrder, each while holding the
     * configValues lock.
     */
    private ArrayList<AdConfig> bannerAdList = new ArrayList<AdConfig>();

    /**
     * 返回配置信息。
     *
     * @param key 配置项
     * @return key对应的值，null表示没有值
     */
    public String getConfig(String key) {
        // Holds the same lock as loadCache, so a reader waits for a parse in progress to finish.
        synchronized (configValues) {
            if (configValues.containsKey(key)) {
                return configValues.get(key);
            }
            return null;
        }
    }

    /**
     * True only after a network download in this process was written and parsed; false again once
     * loadServerConfig starts a new fetch.
     */
    public boolean isConfigUpdated() {
        return configUpdated;
    }

    /**
     * The same path is read by loadCache and written by the network task.
     */
    private static String cacheFilePath = DirManager.getFile(DirManager.CONFIG);
    private static boolean ready = true;
    /**
     * Static and shared by the single instance; besides holding the values, its monitor serialises
     * loadCache, initDefaultAdOrder and getConfig.
     */
    private static HashMap<String, String /*value*/> configValues = new HashMap<String, String>();
}
