/*
 * Keeps the app's remote settings as a string-keyed map, filled from built-in defaults and
 * refreshed from an XML file cached on external storage. One shared instance is created during
 * class initialization. Its constructor parses the cached file on the spot and, if that fails,
 * fills the map from the default fields. loadServerConfig starts a background thread that asks up
 * to three hosts for fresh XML, writes any result over the cache file, parses the file again and
 * then calls every registered listener. Readers use getConfig, which locks the map, while the
 * listener list is guarded by the instance's monitor.
 */
package com.soldaren.wallpaper.utils;

import android.app.Application;

import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.Util;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConfig implements IServerConfig {
    private static final String TAG = ServerConfig.class.getSimpleName();
    /**
     * Preference key under which the background load stores the wall-clock milliseconds of the
     * last successful fetch. It is read with a default of 0, so 0 means no fetch has succeeded
     * yet.
     */
    private static final String UPDATE_TIME_KEY = "update_config_time";
    /**
     * Static even though setApplication is an instance method. It serves only as the context for
     * reading and writing the timestamp preference, so setApplication has to run before
     * loadServerConfig.
     */
    private static Application application = null;

    /**
     * Registered listeners, each held at most once. Every read or change happens while holding the
     * monitor of instance, including the notification loop.
     */
    private ArrayList<IConfigListener> listeners = new ArrayList<>();
    /**
     * Live settings, keyed by the string constants at the end of the class. Values are Strings,
     * except the two feeds entries, which hold an ArrayList of strings or null. Every access locks
     * this map itself, not the instance.
     */
    private final HashMap<String, Object> mConfig = new HashMap<String, Object>();
    /**
     * Resolved once at class load, and the directory string is joined to the file name with no
     * separator added. The network thread writes this path and loadCache parses the same path.
     */
    private static String configFilePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.CONFIG) + "config.tmp";
    /**
     * Set to true only after a background reload has parsed the cache. loadServerConfig resets it
     * to false, and the constructor's own load never sets it.
     */
    private boolean loaded = false;

    /// config信息
    public static String mDefaultUpdateVersion = "";
    /**
     * These non-final defaults are read by loadCache at each call as the starting values of its
     * locals. Changing them, as the static block does, therefore changes what both the constructor
     * and every later reload fall back to.
     */
    public static String mDefaultUpdateUrl = "";
    public static String mDefaultUpdateType = "";
    public static String mDefaultAdEnable = "1";
    /**
     * Final and null, so each loadCache call starts both feeds lists as null and builds new lists
     * only when matching items appear. Lists from an earlier reload are never appended to.
     */
    public static final ArrayList<String> mDefaultBaiduFeedsUrl = null;
    public static final ArrayList<String> mDefaultBaiduFeedsTitle = null;
    public static String mDefaultHideDDLock = "true";
    public static String mDefaultHideWPPluginLock = "true";
    public static String mDefaultShowSexyAlbums = "true";
    public static String mDefaultVWPSetting = "3";

    static {
        // Computed before the instance exists, so the constructor sees the install-dependent
        // value: "0" when AdStrategy reports ads prohibited, "1" otherwise.
        mDefaultAdEnable = AdStrategy.isAdProhibit() ? "0" : "1";
        mDefaultHideDDLock = "false";
        mDefaultShowSexyAlbums = "true";
        // When the install source string contains the marker tested below, the defaults become VWP
        // setting "0", hide-lock "true" and sexy-albums "false". Every other source keeps "3",
        // "false" and "true".
        String src = CommonUtils.getInstallSrc();
        if (src.contains("oppo")) {
            mDefaultVWPSetting = "0";
            mDefaultHideDDLock = "true";
            mDefaultShowSexyAlbums = "false";
        }
    }
    /**
     * Static fields initialize in source order, so this constructor runs after configFilePath, the
     * defaults and the static block above are assigned. Any new static that the constructor reads
     * must either be a compile-time constant or be declared above this line.
     */
    private static final ServerConfig instance = new ServerConfig();
    /**
     * From here the defaults are compile-time constants, so they are usable while the instance is
     * being built. loadCache does not read these fields; it repeats the same values as literal
     * locals, so editing one here changes only the constructor's fallback.
     */
    public static final String mDefaultAdState = "false";
    public static final String mDefaultBCSHost = "http://upload.cdn.appserver.example";
    public static final String mDefaultDuoduomBaidu1 = "http://up1.cdn.appserver.example/other/duoduom_baidu_1.jpg";
    public static final String mDefaultDuoduomGDT1 = "http://up1.cdn.appserver.example/other/duo_gdt_4.80.950.1.jpg";
    public static final String mDefaultGdtIdAccount = "tqlt";
    public static final String mDefaultSearchKeyword = "";
    public static final String mDefaultCdnTestURL1 = "http://cdn1.appcdn.example/wallpaper/test/verify.test";
    public static final String mDefaultCdnTestSite1 = "cdn1.appcdn.example";
    public static final String mDefaultCdnTestURL2 = "http://cdn2.appcdn.example/wallpaper/test/verify.test";
    public static final String mDefaultCdnTestSite2 = "cdn2.appcdn.example";
    public static final String mDefaultCdnTestTimes = "3";
    public static final String mDefaultCdnTestTimeout = "8000";
    public static final String mDefaultServerIP1 = "www.appserver.example";
    public static final String mDefaultServerIP2 = "203.0.113.1";
    public static final String mDefaultServerIP3 = "203.0.113.2";
    public static final String mDefaultServerTestURL = "http://www.appserver.example/wallpaper/test/verify.test";
    public static final String mDefaultHelpDomain = "help.appserver.example";
    public static final String mDefaultShareDomain = "share.appserver.example";
    public static final String mDefaultHideUpload = "false";
    public static final String mDefaultListItemSize = "square";
    public static final String mDefaultVideoListItemColumn = "3";
    public static final String mDefaultShowBaiduSearch = "false";
    public static final String mDefaultNavigatorFeedsName = "发现";
    public static final String mDefaultRefreshRealtimePostlist = "false";
    public static final String mDefaultUploadTags = "壁纸|自拍|文字|随手拍|明星|二次元|王者荣耀|萌宠|花|爱情|鹿晗|TFBoys|汽车|头像|搞怪|美女|高清|游戏|性感|风景";
    public static final String mDefaultHPNew = "[]";
    public static final String mDefaultShoubaiDownload = "false";
    public static final String mDefaultChildAppUrl = "http://bb.partnerapp.example/baby/cartoon.php?act=recapp&appid=1003";
    public static final String mDefaultVideoEncoderUrl = "http://up1.cdn.appserver.example/videodesk/wpdd_encoder.zip";
    public static final String mDefaultSearchMusic = "抖音";
    public static final String mDefaultAETempEnable = "false";
    public static final String mDefaultCommentInterval = "20";
    public static final String mDefaultCommentIntervalText = "您评论的太快了，休息一下在评论吧";
    public static final String mDefaultWPPluginMarket = "";
    public static final String mDefaultWPPluginUMWeight = "0.33";
    public static final String mDefaultWPPluginUpdateEnable = "0";
    public static final String mDefaultWPPluginUpdateShowCount = "3";
    public static final String mDefaultWPPluginUpdateIntervalTime = "6";

    public static final String mDefaultAppRecommSearch = "{}";
    public static final String mDefaultBannerAdAll = "5";
    public static final String mDefaultBannerAdDuration = "5";
    public static final String mDefaultBannerAdEnable = "0";
    public static final String mDefaultBannerAdInterval = "0";
    public static final String mDefaultBannerAdSource = "baidu";
    public static final String mDefaultBannerAdStart = "3";
    public static final String mDefaultDDAppWallEnable = "0";
    public static final String mDefaultDDAppWallUrl = "http://bb.partnerapp.example/baby/cartoon.php?act=recapp&appid=1003";
    public static final String mDefaultDrawAdEnable = "0";
    public static final String mDefaultDrawAdInterval = "6";
    public static final String mDefaultDrawAdSrc = "tt";
    public static final String mDefaultDrawAdStartPos = "3";
    public static final String mDefaultDrawAdValidTimes = "2";
    public static final String mDefaultLoadingAdDuration = "3";
    public static final String mDefaultLoadingAdEnable = "0";
    public static final String mDefaultLoadingAdSlideEnable = "1";
    public static final String mDefaultLoadingAdSrc = "bd";
    public static final String mDefaultLoadingBannerAdDuration = "3";
    public static final String mDefaultLoadingBannerAdEnable = "0";
    public static final String mDefaultLoadingBannerAdSrc = "bd";
    public static final String mDefaultMineBottomBannerAdEnable = "0";
    public static final String mDefaultMineBottomBannerAdSrc = "tx";
    /**
     * Encoded rule string, stored unchanged under PHONE_NUMBER_RULE by both the constructor and
     * loadCache.
     */
    public static final String mDefaultPhoneNumberRule = "XigoMTNbMC05XSl8KDE0WzAtOV0pfCgxNVswLTldKXwoMTZbMC05XSl8KDE3WzAtOV0pfCgxOFswLTldKXwoMTlbMC05XSkpXGR7OH0k";
    public static final String mDefaultPhoneVerifyCommentEnable = "false";
    public static final String mDefaultPhoneVerifyLoginEnable = "false";
    public static final String mDefaultPhoneVerifyUploadEnable = "false";
    public static final String mDefaultQuitStreamAdEnable = "0";
    public static final String mDefaultQuitStreamAdSrc = "tx";
    public static final String mDefaultRewardAdCancelEnable = "0";
    public static final String mDefaultRewardAdCount = "5";
    public static final String mDefaultRewardAdEnable = "1";
    public static final String mDefaultRewardAdSrc = "tt";
    public static final String mDefaultSlideRewardAdEnable = "0";
    public static final String mDefaultSlideRewardAdSrc = "tt";
    public static final String mDefaultSplashAdDelayTime = "7";
    public static final String mDefaultSplashAdHotEnable = "0";
    public static final String mDefaultSplashAdHotTime = "90";
    public static final String mDefaultSplashAdSrc = "tx";
    public static final String mDefaultStreamAdInterval = "8";
    public static final String mDefaultStreamAdPlayVideo = "show";
    public static final String mDefaultStreamAdSrc = "tx";
    public static final String mDefaultStreamAdStartPos = "4";
    public static final String mDefaultStreamAdStyle = "fullline";
    public static final String mDefaultStreamAdValidTimes = "0";
    public static final String mDefaultTempRewardAdEnable = "0";
    public static final String mDefaultTempRewardAdSrc = "tt";
    public static final String mDefaultUserPostStreamAdEnable = "0";
    public static final String mDefaultUserPostStreamAdInterval = "6";
    public static final String mDefaultUserPostStreamAdPlayVideo = "show";
    public static final String mDefaultUserPostStreamAdSrc = "tx";
    public static final String mDefaultUserPostStreamAdStartPos = "2";
    public static final String mDefaultUserPostStreamAdValidTimes = "0";
    public static final String mDefaultVideoAdInterval = "10";
    public static final String mDefaultVideoAdPlayVideo = "show";
    public static final String mDefaultVideoAdSrc = "tx";
    public static final String mDefaultVideoAdStartPos = "10";
    public static final String mDefaultVideoAdStyle = "picblock";
    public static final String mDefaultVideoAdValidTimes = "0";
    public static final String mDefaultVideodeskAppMarket = "";
    public static final String mDefaultVideodeskRecommMineEnable = "0";
    public static final String mDefaultVideodeskRecommMineIcon = "";
    public static final String mDefaultVideodeskRecommMineIntro = "";
    public static final String mDefaultVideodeskRecommMineName = "";
    public static final String mDefaultVideodeskRecommMineUrl = "";
    public static final String mDefaultVideodeskRecommSearchEnable = "0";
    public static final String mDefaultVideodeskRecommSearchIcon = "";
    public static final String mDefaultVideodeskRecommSearchIntro = "";
    public static final String mDefaultVideodeskRecommSearchName = "";
    public static final String mDefaultVideodeskRecommSearchUrl = "";
    public static final String mDefaultYoukuVideoAdEnable = "0";
    public static final String mDefaultYoukuVideoShowEnable = "0";

    /**
     * Map keys for the update fields. loadCache fills them from the ver, url and type attributes
     * of the item named "update", and the defaults are the empty strings above.
     */
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_TYPE = "update_type";
    public static final String UPDATE_URL = "update_url";

    /**
     * Public, though the class is used through getInstance. Each new object parses the cache file
     * again on the calling thread.
     */
    public ServerConfig() {
        // The default fill runs only when loadCache returns false, as when the cache file does not
        // exist yet or fails to parse. When the parse succeeds, loadCache has already written
        // every key itself, including two that this fallback never seeds.
        if (!loadCache(false)) {
            // This fallback puts no BCS_HOST or HP_NEW entry, so getConfig returns null for those
            // two keys until some loadCache call succeeds.
            mConfig.put(AD_ENABLE, mDefaultAdEnable);
            mConfig.put(DUODUOM_BAIDU_1, mDefaultDuoduomBaidu1);
            mConfig.put(DUODUOM_GDT_1, mDefaultDuoduomGDT1);
            mConfig.put(AD_STAT, mDefaultAdState);
            mConfig.put(GDT_ID_ACCOUNT, mDefaultGdtIdAccount);

            // splash ad
            mConfig.put("splashad_src", mDefaultSplashAdSrc);
            // These literal keys equal the SPLASHAD_ constants declared below. A rename must
            // change the constant, this block and the matching block in loadCache together.
            mConfig.put("splashad_delaytime", mDefaultSplashAdDelayTime);
            mConfig.put("splashad_hot_enable", mDefaultSplashAdHotEnable);
            mConfig.put("splashad_hot_time", mDefaultSplashAdHotTime);

            // list video ad
            mConfig.put("videoad_src", mDefaultVideoAdSrc);
            // Literal keys equal to the VIDEOAD_ constants. Defaults are style "picblock", start
            // position "10" and interval "10".
            mConfig.put("videoad_style", mDefaultVideoAdStyle);
            mConfig.put("videoad_startpos", mDefaultVideoAdStartPos);
            mConfig.put("videoad_interval", mDefaultVideoAdInterval);
            mConfig.put("videoad_ad_valid_times", mDefaultVideoAdValidTimes);
            mConfig.put("videoad_ad_play_video", mDefaultVideoAdPlayVideo);

            // stream ad
            mConfig.put("streamad_src", mDefaultStreamAdSrc);
            // Literal keys equal to the STREAMAD_ constants. Defaults are style "fullline", start
            // position "4" and interval "8".
            mConfig.put("streamad_style", mDefaultStreamAdStyle);
            mConfig.put("streamad_startpos", mDefaultStreamAdStartPos);
            mConfig.put("streamad_interval", mDefaultStreamAdInterval);
            mConfig.put("streamad_ad_valid_times", mDefaultStreamAdValidTimes);
            mConfig.put("streamad_ad_play_video", mDefaultStreamAdPlayVideo);

            // Literal keys equal to the DRAWAD_ constants. The draw ad starts disabled ("0"), with
            // valid times "2".
            mConfig.put("drawad_enable", mDefaultDrawAdEnable);
            mConfig.put("drawad_src", mDefaultDrawAdSrc);
            mConfig.put("drawad_startpos", mDefaultDrawAdStartPos);
            mConfig.put("drawad_interval", mDefaultDrawAdInterval);
            mConfig.put("drawad_ad_valid_times", mDefaultDrawAdValidTimes);

            // update
            mConfig.put(UPDATE_VERSION, mDefaultUpdateVersion);
            mConfig.put(UPDATE_URL, mDefaultUpdateUrl);
            mConfig.put(UPDATE_TYPE, mDefaultUpdateType);

            // cdn test
            mConfig.put(CDN_TEST_TIMEOUT, mDefaultCdnTestTimeout);
            mConfig.put(CDN_TEST_TIMES, mDefaultCdnTestTimes);
            mConfig.put(CDN_TEST_SITE1, mDefaultCdnTestSite1);
            mConfig.put(CDN_TEST_URL1, mDefaultCdnTestURL1);
            mConfig.put(CDN_TEST_SITE2, mDefaultCdnTestSite2);
            mConfig.put(CDN_TEST_URL2, mDefaultCdnTestURL2);

            // server test
            mConfig.put(SERVER_TEST_IP1, mDefaultServerIP1);
            mConfig.put(SERVER_TEST_IP2, mDefaultServerIP2);
            mConfig.put(SERVER_TEST_IP3, mDefaultServerIP3);
            mConfig.put(SERVER_TEST_URL, mDefaultServerTestURL);

            // Hide-lock and sexy-albums take the install-dependent values set in the static block.
            mConfig.put(HIDE_DDLOCK, mDefaultHideDDLock);
            mConfig.put(HIDE_WPPLUGIN_LOCK, mDefaultHideWPPluginLock);
            mConfig.put(HIDE_UPLOAD, mDefaultHideUpload);
            mConfig.put(SHOW_SEXY_AlBUMS, mDefaultShowSexyAlbums);

            // list item
            mConfig.put(LIST_ITEM_IMAGESIZE, mDefaultListItemSize);
            mConfig.put(VIDEO_LIST_ITEM_COLUMN, mDefaultVideoListItemColumn);
            mConfig.put(DEFAULT_SEARCH_KEYWORD, mDefaultSearchKeyword);
            mConfig.put(SHOW_BAIDU_SEARCH, mDefaultShowBaiduSearch);
            // Stores null for both feeds keys, so a caller that casts the result to a list has to
            // handle null.
            mConfig.put(BAIDU_FEEDS_URL, mDefaultBaiduFeedsUrl);
            mConfig.put(BAIDU_FEEDS_TITLE, mDefaultBaiduFeedsTitle);
            mConfig.put(NAVIGATOR_FEEDS_NAME, mDefaultNavigatorFeedsName);
            // Install-dependent default from the static block: "0" for the matched install source,
            // "3" otherwise.
            mConfig.put(VWP_SETTING, mDefaultVWPSetting);
            mConfig.put(REFRESH_REALTIME_POSTLIST, mDefaultRefreshRealtimePostlist);
            mConfig.put(UPLOAD_TAGS, mDefaultUploadTags);

            // Banner and loading ad defaults, all disabled ("0") except loading slide, which is
            // "1".
            mConfig.put(BANNER_AD_ENABLE, mDefaultBannerAdEnable);
            mConfig.put(BANNER_AD_SRC, mDefaultBannerAdSource);
            mConfig.put(BANNER_AD_START, mDefaultBannerAdStart);
            mConfig.put(BANNER_AD_INTERVAL, mDefaultBannerAdInterval);
            mConfig.put(BANNER_AD_ALL, mDefaultBannerAdAll);
            mConfig.put(BANNER_AD_DURATION, mDefaultBannerAdDuration);
            mConfig.put(LOADING_AD_ENABLE, mDefaultLoadingAdEnable);
            mConfig.put(LOADING_AD_SRC, mDefaultLoadingAdSrc);
            mConfig.put(LOADING_AD_DURATION, mDefaultLoadingAdDuration);
            mConfig.put(LOADING_AD_SLIDE_ENABLE, mDefaultLoadingAdSlideEnable);
            mConfig.put(LOADING_BANNER_AD_ENABLE, mDefaultLoadingBannerAdEnable);
            mConfig.put(LOADING_BANNER_AD_SRC, mDefaultLoadingBannerAdSrc);
            mConfig.put(LOADING_BANNER_AD_DURATION, mDefaultLoadingBannerAdDuration);
            mConfig.put(DD_APP_WALL_ENABLE, mDefaultDDAppWallEnable);
            mConfig.put(DD_APP_WALL_URL, mDefaultDDAppWallUrl);

            // Both recommendation slots start disabled with empty icon, URL, name and intro.
            // APP_RECOMM_SEARCH starts as "{}".
            mConfig.put(VIDEODESK_RECOMM_SEARCH_ENABLE, mDefaultVideodeskRecommSearchEnable);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_ICON, mDefaultVideodeskRecommSearchIcon);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_URL, mDefaultVideodeskRecommSearchUrl);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_NAME, mDefaultVideodeskRecommSearchName);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_INTRO, mDefaultVideodeskRecommSearchIntro);
            mConfig.put(VIDEODESK_RECOMM_MINE_ENABLE, mDefaultVideodeskRecommMineEnable);
            mConfig.put(VIDEODESK_RECOMM_MINE_ICON, mDefaultVideodeskRecommMineIcon);
            mConfig.put(VIDEODESK_RECOMM_MINE_URL, mDefaultVideodeskRecommMineUrl);
            mConfig.put(VIDEODESK_RECOMM_MINE_NAME, mDefaultVideodeskRecommMineName);
            mConfig.put(VIDEODESK_RECOMM_MINE_INTRO, mDefaultVideodeskRecommMineIntro);
            mConfig.put(APP_RECOMM_SEARCH, mDefaultAppRecommSearch);
            mConfig.put(VIDEODESK_APP_MARKET, mDefaultVideodeskAppMarket);

            // Share and help domains fall back to the constant host names above.
            mConfig.put(SHARE_DOMAIN, mDefaultShareDomain);
            mConfig.put(HELP_DOMAIN, mDefaultHelpDomain);

            mConfig.put(SHOUBAI_DOWNLOAD, mDefaultShoubaiDownload);
            mConfig.put(CHILD_APP_URL, mDefaultChildAppUrl);
            mConfig.put(VIDEO_ENCODER_URL, mDefaultVideoEncoderUrl);
            mConfig.put(DEFAULT_SEARCH_MUSIC, mDefaultSearchMusic);

            // Comment throttling defaults: interval "20" and the matching message text.
            mConfig.put(AETEMP_ENABLE, mDefaultAETempEnable);
            mConfig.put(COMMENT_INTERVAL, mDefaultCommentInterval);
            mConfig.put(COMMENT_INTERVAL_TEXT, mDefaultCommentIntervalText);

            // Plugin defaults: weight "0.33", update disabled, show count "3" and interval time
            // "6".
            mConfig.put(WPPLUGIN_MARKET, mDefaultWPPluginMarket);
            mConfig.put(WPPLUGIN_UM_WEIGHT, mDefaultWPPluginUMWeight);
            mConfig.put(WPPLUGIN_UPDATE_ENABLE, mDefaultWPPluginUpdateEnable);
            mConfig.put(WPPLUGIN_UPDATE_SHOW_COUNT, mDefaultWPPluginUpdateShowCount);
            mConfig.put(WPPLUGIN_UPDATE_INTERVAL_TIME, mDefaultWPPluginUpdateIntervalTime);

            mConfig.put(YOUKU_VIDEO_SHOW_ENABLE, mDefaultYoukuVideoShowEnable);
            mConfig.put(YOUKU_VIDEO_AD_ENABLE, mDefaultYoukuVideoAdEnable);

            // Reward ads are the one ad type enabled by default ("1"), with count "5".
            mConfig.put(REWARD_AD_ENABLE, mDefaultRewardAdEnable);
            mConfig.put(REWARD_AD_SRC, mDefaultRewardAdSrc);
            mConfig.put(REWARD_AD_COUNT, mDefaultRewardAdCount);
            mConfig.put(REWARD_AD_CANCEL_ENABLE, mDefaultRewardAdCancelEnable);

            mConfig.put(SLIDE_REWARD_AD_ENABLE, mDefaultSlideRewardAdEnable);
            mConfig.put(SLIDE_REWARD_AD_SRC, mDefaultSlideRewardAdSrc);

            mConfig.put(TEMP_REWARD_AD_ENABLE, mDefaultTempRewardAdEnable);
            mConfig.put(TEMP_REWARD_AD_SRC, mDefaultTempRewardAdSrc);

            // Quit and bottom banner ads start disabled.
            mConfig.put(QUIT_STREAMAD_ENABLE, mDefaultQuitStreamAdEnable);
            mConfig.put(QUIT_STREAMAD_SRC, mDefaultQuitStreamAdSrc);

            mConfig.put(MINE_BOTTOM_BANNER_AD_ENABLE, mDefaultMineBottomBannerAdEnable);
            mConfig.put(MINE_BOTTOM_BANNER_AD_SRC, mDefaultMineBottomBannerAdSrc);

            // user post stream ad
            mConfig.put(USER_POST_STREAMAD_SRC, mDefaultMineBottomBannerAdSrc);
            mConfig.put(USER_POST_STREAMAD_ENABLE, mDefaultUserPostStreamAdEnable);
            mConfig.put(USER_POST_STREAMAD_STARTPOS, mDefaultUserPostStreamAdStartPos);
            mConfig.put(USER_POST_STREAMAD_INTERVAL, mDefaultUserPostStreamAdInterval);
            mConfig.put(USER_POST_STREAMAD_AD_VALID_TIMES, mDefaultUserPostStreamAdValidTimes);
            mConfig.put(USER_POST_STREAMAD_AD_PLAY_VIDEO, mDefaultUserPostStreamAdPlayVideo);

            // phone verify
            mConfig.put(PHONE_VERIFY_COMMENT_ENABLE, mDefaultPhoneVerifyCommentEnable);
            mConfig.put(PHONE_VERIFY_LOGIN_ENABLE, mDefaultPhoneVerifyLoginEnable);
            mConfig.put(PHONE_VERIFY_UPLOAD_ENABLE, mDefaultPhoneVerifyUploadEnable);
            mConfig.put(PHONE_NUMBER_RULE, mDefaultPhoneNumberRule);
        }
    }

    /**
     * Tries the three server-test hosts currently in the map, in order, and stops at the first
     * whose request returns non-null data. A success is reported as a statistics event carrying
     * that host. Only the part that Util.getExactXml takes from the buffer for the "config" tag is
     * returned. Returns null when all three return nothing. Because the hosts come from the map, a
     * reload that changes ip1 to ip3 redirects the next fetch.
     */
    private byte[] fetchConfigFromServer() {
        String[] serverIPArray = new String[3];
        serverIPArray[0] = (String) getConfig(SERVER_TEST_IP1);
        serverIPArray[1] =  (String) getConfig(SERVER_TEST_IP2);
        serverIPArray[2] = (String) getConfig(SERVER_TEST_IP3);

        for (String serverIp : serverIPArray) {
            // Called only from the thread started in loadConfigFromNetwork, so waiting on each
            // host does not block the caller of loadServerConfig.
            byte[] fullXmlBuffer = AppDepend.Ins.provideDataManager().getConfig(serverIp).execute().getData();
            if( fullXmlBuffer != null){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("server_ip", serverIp);
                StatisticsHelper.onEvent(CommonUtils.getAppContext(), "GET_SERVER_CONFIG", map);
                DDLog.d(TAG, "getConfig: server_ip = " + serverIp);
                return Util.getExactXml(fullXmlBuffer, "config");
            }
        }

        return null;
    }

    /**
     * Calls every listener on the load thread while holding instance's monitor. The loop walks the
     * ArrayList directly and the monitor is reentrant. A listener that adds a new listener or
     * removes one from inside OnConfigListener would therefore change the list mid-iteration, and
     * the iterator would throw ConcurrentModificationException.
     */
    private void notifyConfigListeners(){
        DDLog.d(TAG, "informConfigListener");
        synchronized (instance) {
            for (final IConfigListener listener : listeners) {
                listener.OnConfigListener();
            }
        }
    }

    /**
     * Starts a new thread on every call, so two runs can overlap. loadCache is synchronized, so
     * their parses still happen one at a time.
     */
    private void loadConfigFromNetwork(){
        Thread threadLoadFromNet = new Thread(new Runnable() {
            @Override
            public void run() {
                DDLog.d(TAG, "loadFromNetwork Thread, ThreadID = " + Thread.currentThread().getId());
                boolean getFromServer = false;

                byte[] configXmlBuffer = fetchConfigFromServer();

                // Only a successful fetch overwrites the cache file and records the timestamp. new
                // String turns the bytes into text with the platform default charset.
                if (configXmlBuffer != null) {
                    getFromServer = true;
                    FileUtil.writeString2SDCardFile(configFilePath, new String(configXmlBuffer));

                    long tsNow = System.currentTimeMillis();
                    SPUtil.savePrefLong(application, UPDATE_TIME_KEY, tsNow);
                }

                // Runs even when every fetch failed, so a cache file from an earlier run is parsed
                // again and listeners are still notified. Listeners are skipped only when the file
                // is missing or fails to parse, and loaded then stays false.
                if(loadCache(getFromServer)){
                    loaded = true;
                    //通知listener
                    notifyConfigListeners();
                }
            }
        });

        threadLoadFromNet.start();
    }

    /**
     * Resets loaded and always starts the background load; the stored timestamp is only read and
     * logged. Until the thread finishes, getConfig keeps returning the previous values, and
     * addConfigListener does not call a new listener at once.
     */
    @Override
    public void loadServerConfig() {
        loaded = false;
        DDLog.d(TAG, "begin loadServerConfig");
        long tsLastUpdate = SPUtil.loadPrefLong(application, UPDATE_TIME_KEY, 0);
        if (tsLastUpdate == 0) {
            loadConfigFromNetwork();
        } else {
            DDLog.d(TAG, "timeLastUpdate = " + tsLastUpdate);
            long tsNow = System.currentTimeMillis();
            DDLog.d(TAG, "current time = " + tsNow);
            loadConfigFromNetwork();
        }
    }

    /**
     * Returns the object built during class initialization. The first use of the class has
     * therefore already run the constructor's file parse on that thread.
     */
    public static ServerConfig getInstance(){
        return instance;
    }

    /**
     * Ignores null, and contains (which uses equals) keeps a listener from being registered twice.
     * If a reload has already completed, the new listener is called at once, on the caller's
     * thread and under instance's monitor, rather than waiting for the next reload.
     */
    @Override
    public void addConfigListener(IConfigListener configListener) {
        if (configListener == null) {
            return;
        }
        DDLog.d(TAG, "addConfigListener, listener:" + configListener.getClass().getSimpleName());
        synchronized (instance) {
            if (!listeners.contains(configListener)) {
                listeners.add(configListener);
                if (loaded) {
                    configListener.OnConfigListener();
                }
            }
        }
    }

    /**
     * Removes every entry identical (==) to the argument, whereas addConfigListener checks equals.
     * For listener types that override equals, registering and removing therefore compare
     * differently.
     */
    @Override
    public void delConfigListener(IConfigListener configListener) {
        if (configListener == null) {
            return;
        }
        DDLog.d(TAG, "delConfigListener, listener:" + configListener.getClass().getSimpleName());
        synchronized (instance) {
            for(Iterator<IConfigListener> it=listeners.iterator(); it.hasNext();){
                IConfigListener listener = it.next();
                if (listener == configListener) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns null both for an unknown key and for a key stored with a null value, such as the
     * feeds lists before any feeds item is parsed. Callers cast the Object to the type stored
     * under that key.
     */
    @Override
    public Object getConfig(String configName) {
        synchronized (mConfig) {
            if (mConfig.containsKey(configName)) {
                return mConfig.get(configName);
            } else {
                return null;
            }
        }
    }

    /**
     * Writes the static field through this, so with several instances the last call wins for all
     * of them.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Parses the cache file into locals and copies them into mConfig only after the whole file has
     * been read. A missing file, a parse error or any exception while handling an item leaves the
     * map untouched and returns false. Synchronized on this, which serializes overlapping reloads
     * and, for the shared instance, uses the same monitor as the listener list.
     */
    private synchronized boolean loadCache(boolean isFetchFromServer) {
        DDLog.d(TAG, "begin loadCache");
        // Each local shadows the static default of the same name and is reset on every call. An
        // item missing from the file therefore brings its key back to the default rather than
        // keeping the value from an earlier reload.
        String mDefaultAdState = "false";
        String mDefaultUpdateVersion = ServerConfig.mDefaultUpdateVersion;
        String mDefaultUpdateUrl = ServerConfig.mDefaultUpdateUrl;
        String mDefaultUpdateType = ServerConfig.mDefaultUpdateType;
        String mDefaultAdEnable = ServerConfig.mDefaultAdEnable;
        String mDefaultHideDDLock = ServerConfig.mDefaultHideDDLock;
        String mDefaultHideWPPluginLock = ServerConfig.mDefaultHideWPPluginLock;
        ArrayList<String> mDefaultBaiduFeedsUrl = ServerConfig.mDefaultBaiduFeedsUrl;
        ArrayList<String> mDefaultBaiduFeedsTitle = ServerConfig.mDefaultBaiduFeedsTitle;
        String mDefaultShowSexyAlbums = ServerConfig.mDefaultShowSexyAlbums;
        String mDefaultVWPSetting = ServerConfig.mDefaultVWPSetting;
        // These literal locals repeat the final static defaults instead of reading them. Changing
        // a default takes an edit both here and in the field the constructor uses.
        String mDefaultHideUpload = "false";
        String mDefaultAdDuoduom1 = "http://up1.cdn.appserver.example/other/duoduom_baidu_1.jpg";
        String mDefaultAdDDGdt1 = "http://up1.cdn.appserver.example/other/duo_gdt_4.80.950.1.jpg";
        String mDefaultBannerAdSrc = "baidu";
        String mDefaultBannerAdEnable = "0";
        String mDefaultBannerAdStart = "3";
        String mDefaultBannerAdInterval = "0";
        String mDefaultBannerAdAll = "5";
        String mDefaultBannerAdDuration = "5";
        String mDefaultLoadingAdEnable = "0";
        String mDefaultLoadingAdSrc = "bd";
        String mDefaultLoadingAdDuration = "3";
        String mDefaultLoadingAdSlideEnable = "1";
        String mDefaultLoadingBannerAdEnable = "0";
        String mDefaultLoadingBannerAdSrc = "bd";
        String mDefaultLoadingBannerAdDuration = "3";
        String mDefaultDDAppWallEnable = "0";
        String mDefaultDDAppWallUrl = "http://bb.partnerapp.example/baby/cartoon.php?act=recapp&appid=1003";
        String mDefaultVideodeskRecommSearchEnable = "0";
        String mDefaultVideodeskRecommSearchIcon = "";
        String mDefaultVideodeskRecommSearchUrl = "";
        String mDefaultVideodeskRecommSearchName = "";
        String mDefaultVideodeskRecommSearchIntro = "";
        String mDefaultVideodeskRecommMineEnable = "0";
        String mDefaultVideodeskRecommMineIcon = "";
        String mDefaultVideodeskRecommMineUrl = "";
        String mDefaultVideodeskRecommMineName = "";
        String mDefaultVideodeskRecommMineIntro = "";
        String mDefaultAppRecommSearch = "{}";
        String mDefaultVideodeskAppMarket = "";
        String mDefaultSplashAdSrc = "tx";
        String mDefaultSplashAdDelayTime = "7";
        String mDefaultSplashAdHotEnable = "0";
        String mDefaultSplashAdHotTime = "90";
        String mDefaultVideoAdSrc = "tx";
        String mDefaultVideoAdStyle = "picblock";
        String mDefaultVideoAdStartPos = "10";
        String mDefaultVideoAdInterval = "10";
        String mDefaultVideoAdValidTimes = "0";
        String mDefaultVideoAdPlayVideo = "show";
        String mDefaultStreamAdSrc = "tx";
        String mDefaultStreamAdStyle = "fullline";
        String mDefaultStreamAdStartPos = "4";
        String mDefaultStreamAdInterval = "8";
        String mDefaultStreamAdValidTimes = "0";
        String mDefaultStreamAdPlayVideo = "show";
        String mDefaultUserPostStreamAdSrc = "tx";
        String mDefaultUserPostStreamAdEnable = "0";
        String mDefaultUserPostStreamAdStartPos = "2";
        String mDefaultUserPostStreamAdInterval = "6";
        String mDefaultUserPostStreamAdValidTimes = "0";
        String mDefaultUserPostStreamAdPlayVideo = "show";
        String mDefaultDrawAdEnable = "0";
        String mDefaultDrawAdSrc = "tt";
        String mDefaultDrawAdStartPos = "3";
        String mDefaultDrawAdInterval = "6";
        String mDefaultDrawAdValidTimes = "2";
        String mDefaultAdGdt = "tqlt";
        String mDefaultCdnTestTimeout = "8000";
        String mDefaultCdnTestTimes = "3";
        String mDefaultCdnTestSite1 = "cdn1.appcdn.example";
        String mDefaultCdnTestURL1 = "http://cdn1.appcdn.example/wallpaper/test/verify.test";
        String mDefaultCdnTestSite2 = "cdn2.appcdn.example";
        String mDefaultCdnTestURL2 = "http://cdn2.appcdn.example/wallpaper/test/verify.test";

        String mDefaultServerIP1 = "www.appserver.example";
        String mDefaultServerIP2 = "203.0.113.1";
        String mDefaultServerIP3 = "203.0.113.2";
        String mDefaultServerTestURL = "http://www.appserver.example/wallpaper/test/verify.test";
        String mDefaultListItemSize = "square";
        String mDefaultVideoListItemColumn = "3";
        String mDefaultSearchKeyword = "";
        String mDefaultShowBaiduSearch = "false";
        String mDefaultNavigatorFeedsName = "发现";
        String mDefaultBcsHost = "http://upload.cdn.appserver.example";
        String mDefaultRefreshRealtimePostlist = "false";
        String mDefaultUploadTags = "壁纸|自拍|文字|随手拍|明星|二次元|王者荣耀|萌宠|花|爱情|鹿晗|TFBoys|汽车|头像|搞怪|美女|高清|游戏|性感|风景";
        String mDefaultHPNew = "[]";
        String mDefaultShareDomain = "share.appserver.example";
        String mDefaultHelpDomain = "help.appserver.example";
        String mDefaultShoubaiDownload = "false";
        String mDefaultChildAppUrl = "http://bb.partnerapp.example/baby/cartoon.php?act=recapp&appid=1003";
        String mDefaultVideoEncoderUrl = "http://up1.cdn.appserver.example/videodesk/wpdd_encoder.zip";
        String mDefaultSearchMusic = "抖音";
        String mDefaultAETempEnable = "false";
        String mDefaultCommentInterval = "20";
        String mDefaultCommentIntervalText = "您评论的太快了，休息一下在评论吧";
        String mDefaultWPPluginMarket = "";
        String mDefaultWPPluginUMWeight = "0.33";
        String mDefaultWPPluginUpdateEnable = "0";
        String mDefaultWPPluginUpdateShowCount = "3";
        String mDefaultWPPluginUpdateIntervalTime = "6";
        String mDefaultYoukuVideoShowEnable = "0";
        String mDefaultYoukuVideoAdEnable = "0";
        String mDefaultRewardAdEnable = "1";
        String mDefaultRewardAdSrc = "tt";
        String mDefaultRewardAdCount = "5";
        String mDefaultRewardAdCanceEnable = "0";
        String mDefaultSlideRewardAdEnable = "0";
        String mDefaultSlideRewardAdSrc = "tt";
        String mDefaultTempRewardAdEnable = "0";
        String mDefaultTempRewardAdSrc = "tt";
        String mDefaultQuitStreamAdEnable = "0";
        String mDefaultQuitStreamAdSrc = "tx";
        String mDefaultMineBottomBannerAdEnable = "0";
        String mDefaultMineBottomBannerAdSrc = "tx";

        String mDefaultPhoneVerifyCommentEnable = "false";
        String mDefaultPhoneVerifyLoginEnable = "false";
        String mDefaultPhoneVerifyUploadEnable = "false";
        String mDefaultPhoneNumberRule = "XigoMTNbMC05XSl8KDE0WzAtOV0pfCgxNVswLTldKXwoMTZbMC05XSl8KDE3WzAtOV0pfCgxOFswLTldKXwoMTlbMC05XSkpXGR7OH0k";

        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Refuses DOCTYPE declarations when the parser supports this feature, so the
                // cached file cannot bring in external entities. A parser that does not recognise
                // the feature throws ParserConfigurationException, and parsing continues without
                // the restriction.
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            InputStream in = new FileInputStream(configFilePath);

            Document document = builder.parse(in);
            Element root = document.getDocumentElement();
            // A document without a root element counts as a failed load, and the map is left as it
            // was.
            if (root == null) {
                return false;
            }
            // Returns every "item" element at any depth under the root, in document order. Nesting
            // is ignored, and a later item with the same name overwrites an earlier one.
            NodeList nodes = root.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node item = nodes.item(i);
                NamedNodeMap attrs = item.getAttributes();
                // Names are compared ignoring case, so an item named "Hide_Upload" still sets
                // hide-upload. The feeds branch is the exception: it uses a case-sensitive prefix
                // test. Items whose names match no branch are ignored.
                String nameStr = CommonUtils.getXmlNodeValue(attrs, "name");
                // A matched item sets all of its fields from its attributes. An attribute left out
                // replaces that field's default with whatever getXmlNodeValue returns for it, not
                // with the default.
                if (nameStr.equalsIgnoreCase("update")) {
                    mDefaultUpdateVersion = CommonUtils.getXmlNodeValue(attrs, "ver");
                    mDefaultUpdateUrl = CommonUtils.getXmlNodeValue(attrs, "url");
                    mDefaultUpdateType = CommonUtils.getXmlNodeValue(attrs, "type");
                } else if (nameStr.equalsIgnoreCase("cdn")) {
                    // The "retry" attribute feeds CDN_TEST_TIMES, and the site and URL attributes
                    // fill the two probe pairs.
                    mDefaultCdnTestTimeout = CommonUtils.getXmlNodeValue(attrs, "timeout");
                    mDefaultCdnTestTimes = CommonUtils.getXmlNodeValue(attrs, "retry");
                    mDefaultCdnTestSite1 = CommonUtils.getXmlNodeValue(attrs, "site1");
                    mDefaultCdnTestURL1 = CommonUtils.getXmlNodeValue(attrs, "url1");
                    mDefaultCdnTestSite2 = CommonUtils.getXmlNodeValue(attrs, "site2");
                    mDefaultCdnTestURL2 = CommonUtils.getXmlNodeValue(attrs, "url2");
                } else if (nameStr.equalsIgnoreCase("server_test")) {
                    // These values replace the hosts that fetchConfigFromServer tries on the next
                    // reload.
                    mDefaultServerIP1 = CommonUtils.getXmlNodeValue(attrs, "ip1");
                    mDefaultServerIP2 = CommonUtils.getXmlNodeValue(attrs, "ip2");
                    mDefaultServerIP3 = CommonUtils.getXmlNodeValue(attrs, "ip3");
                    mDefaultServerTestURL = CommonUtils.getXmlNodeValue(attrs, "url");
                } else if (nameStr.equalsIgnoreCase("hide_ddlock")) {
                    // Unlike most branches, this one keeps the default when the value is null or
                    // empty. For example, value="" leaves the hide-lock setting at its
                    // install-dependent default.
                    String nodeValue = CommonUtils.getXmlNodeValue(attrs, "value");
                    if (nodeValue != null && nodeValue.length() > 0) {
                        mDefaultHideDDLock = nodeValue;
                    }
                } else if (nameStr.equalsIgnoreCase(HIDE_WPPLUGIN_LOCK)) {
                    // No emptiness check here, so an empty value attribute stores an empty string
                    // for this key.
                    mDefaultHideWPPluginLock = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase("hide_upload")) {
                    String nodeValue = CommonUtils.getXmlNodeValue(attrs, "value");
                    if (nodeValue != null && nodeValue.length() > 0) {
                        mDefaultHideUpload = nodeValue;
                    }
                } else if (nameStr.startsWith(BAIDU_FEEDS_URL)) {
                    String valueStr = CommonUtils.getXmlNodeValue(attrs, "value");
                    String titleStr = CommonUtils.getXmlNodeValue(attrs, "title");
                    if (!StringUtils.isEmpty(valueStr) && !StringUtils.isEmpty(titleStr)) {
                        if (mDefaultBaiduFeedsUrl == null) {
                            mDefaultBaiduFeedsUrl = new ArrayList<>();
                        }
                        if (mDefaultBaiduFeedsTitle == null) {
                            mDefaultBaiduFeedsTitle = new ArrayList<>();
                        }
                        mDefaultBaiduFeedsUrl.add(valueStr);
                        mDefaultBaiduFeedsTitle.add(titleStr);
                    }
                } else if (nameStr.equalsIgnoreCase(SHOW_SEXY_AlBUMS)) {
                    String nodeValue = CommonUtils.getXmlNodeValue(attrs, "value");
                    if (StringUtils.isEmpty(nodeValue)) {
                        nodeValue = mDefaultShowSexyAlbums;
                    }
                    mDefaultShowSexyAlbums = nodeValue;
                } else if (nameStr.equalsIgnoreCase("ad")) {
                    // The item named "ad" sets the ad-enable key and the two image URL keys from
                    // its enable and URL attributes.
                    mDefaultAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultAdDuoduom1 = CommonUtils.getXmlNodeValue(attrs, "duoduomBaidu1");
                    mDefaultAdDDGdt1 = CommonUtils.getXmlNodeValue(attrs, "duoduomGDT1");
                } else if (nameStr.equalsIgnoreCase("ad_stat")) {
                    // Defaults to the literal "false" when no ad_stat item is present.
                    mDefaultAdState = CommonUtils.getXmlNodeValue(attrs, "enable");
                } else if (nameStr.equalsIgnoreCase("gdt_id")) {
                    mDefaultAdGdt = CommonUtils.getXmlNodeValue(attrs, "ac");
                } else if (nameStr.equalsIgnoreCase("banner_ad")) {
                    // The banner_ad item fills all six banner keys. Defaults are enable "0", start
                    // "3", interval "0", all "5" and duration "5".
                    mDefaultBannerAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultBannerAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultBannerAdStart = CommonUtils.getXmlNodeValue(attrs, "start");
                    mDefaultBannerAdInterval = CommonUtils.getXmlNodeValue(attrs, "interval");
                    mDefaultBannerAdAll = CommonUtils.getXmlNodeValue(attrs, "all");
                    mDefaultBannerAdDuration = CommonUtils.getXmlNodeValue(attrs, "duration");
                } else if (nameStr.equalsIgnoreCase("loadingad")) {
                    // The loadingad item also carries slide_enable, whose default is "1".
                    mDefaultLoadingAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultLoadingAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultLoadingAdDuration = CommonUtils.getXmlNodeValue(attrs, "duration");
                    mDefaultLoadingAdSlideEnable = CommonUtils.getXmlNodeValue(attrs, "slide_enable");
                } else if (nameStr.equalsIgnoreCase("loading_banner_ad")) {
                    mDefaultLoadingBannerAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultLoadingBannerAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultLoadingBannerAdDuration = CommonUtils.getXmlNodeValue(attrs, "duration");
                } else if (nameStr.equalsIgnoreCase("dd_app_wall")) {
                    mDefaultDDAppWallEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultDDAppWallUrl = CommonUtils.getXmlNodeValue(attrs, "app_url");
                } else if (nameStr.equalsIgnoreCase("videodesk_recomm_search")) {
                    mDefaultVideodeskRecommSearchEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultVideodeskRecommSearchIcon = CommonUtils.getXmlNodeValue(attrs, "icon");
                    mDefaultVideodeskRecommSearchUrl = CommonUtils.getXmlNodeValue(attrs, "url");
                    mDefaultVideodeskRecommSearchName = CommonUtils.getXmlNodeValue(attrs, "appname");
                    mDefaultVideodeskRecommSearchIntro = CommonUtils.getXmlNodeValue(attrs, "intro");
                } else if (nameStr.equalsIgnoreCase("videodesk_recomm_mine")) {
                    mDefaultVideodeskRecommMineEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultVideodeskRecommMineIcon = CommonUtils.getXmlNodeValue(attrs, "icon");
                    mDefaultVideodeskRecommMineUrl = CommonUtils.getXmlNodeValue(attrs, "url");
                    mDefaultVideodeskRecommMineName = CommonUtils.getXmlNodeValue(attrs, "appname");
                    mDefaultVideodeskRecommMineIntro = CommonUtils.getXmlNodeValue(attrs, "intro");
                } else if (nameStr.equalsIgnoreCase(APP_RECOMM_SEARCH)){
                    mDefaultAppRecommSearch = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase("app_market")){
                    // The app_market item's "enable" attribute is stored under
                    // VIDEODESK_APP_MARKET, whose default is "".
                    mDefaultVideodeskAppMarket = CommonUtils.getXmlNodeValue(attrs, "enable");
                } else if (nameStr.equalsIgnoreCase("splashad")) {
                    // The splash item uses the attribute names enable_hot and hot_time for the
                    // hot-start keys.
                    mDefaultSplashAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultSplashAdDelayTime = CommonUtils.getXmlNodeValue(attrs, "delaytime");
                    mDefaultSplashAdHotEnable = CommonUtils.getXmlNodeValue(attrs, "enable_hot");
                    mDefaultSplashAdHotTime = CommonUtils.getXmlNodeValue(attrs, "hot_time");
                } else if (nameStr.equalsIgnoreCase("videoad")) {
                    mDefaultVideoAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultVideoAdStyle = CommonUtils.getXmlNodeValue(attrs, "style");
                    mDefaultVideoAdStartPos = CommonUtils.getXmlNodeValue(attrs, "startpos");
                    mDefaultVideoAdInterval = CommonUtils.getXmlNodeValue(attrs, "interval");
                    mDefaultVideoAdValidTimes = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
                    mDefaultVideoAdPlayVideo = CommonUtils.getXmlNodeValue(attrs, "play_video");
                } else if (nameStr.equalsIgnoreCase("streamad")) {
                    mDefaultStreamAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultStreamAdStyle = CommonUtils.getXmlNodeValue(attrs, "style");
                    mDefaultStreamAdStartPos = CommonUtils.getXmlNodeValue(attrs, "startpos");
                    mDefaultStreamAdInterval = CommonUtils.getXmlNodeValue(attrs, "interval");
                    mDefaultStreamAdValidTimes = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
                    mDefaultStreamAdPlayVideo = CommonUtils.getXmlNodeValue(attrs, "play_video");
                } else if (nameStr.equalsIgnoreCase("drawad")) {
                    mDefaultDrawAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultDrawAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultDrawAdStartPos = CommonUtils.getXmlNodeValue(attrs, "startpos");
                    mDefaultDrawAdInterval = CommonUtils.getXmlNodeValue(attrs, "interval");
                    mDefaultDrawAdValidTimes = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
                } else if (nameStr.equalsIgnoreCase("listitem")) {
                    // The listitem item fills the image size ("square" by default) and the video
                    // column count ("3").
                    mDefaultListItemSize = CommonUtils.getXmlNodeValue(attrs, "size");
                    mDefaultVideoListItemColumn = CommonUtils.getXmlNodeValue(attrs, "video_column");
                } else if (nameStr.equalsIgnoreCase("default_keyword")) {
                    mDefaultSearchKeyword = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase("show_bd_search")) {
                    mDefaultShowBaiduSearch = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase("navigator_feeds_name")) {
                    mDefaultNavigatorFeedsName = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(VWP_SETTING)) {
                    mDefaultVWPSetting = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(BCS_HOST)) {
                    mDefaultBcsHost = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(REFRESH_REALTIME_POSTLIST)) {
                    mDefaultRefreshRealtimePostlist = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(UPLOAD_TAGS)) {
                    mDefaultUploadTags = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(HP_NEW)) {
                    mDefaultHPNew = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(SHARE_DOMAIN)) {
                    mDefaultShareDomain = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(HELP_DOMAIN)) {
                    mDefaultHelpDomain = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(SHOUBAI_DOWNLOAD)) {
                    // Reads the "enable" attribute, unlike its neighbours, which read "value".
                    mDefaultShoubaiDownload = CommonUtils.getXmlNodeValue(attrs, "enable");
                } else if (nameStr.equalsIgnoreCase(CHILD_APP_URL)) {
                    mDefaultChildAppUrl = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(VIDEO_ENCODER_URL)) {
                    mDefaultVideoEncoderUrl = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase(DEFAULT_SEARCH_MUSIC)) {
                    mDefaultSearchMusic = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase("ae_temp")) {
                    mDefaultAETempEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                } else if (nameStr.equalsIgnoreCase("comment")) {
                    // The comment item gives the interval and the text shown with it, from
                    // interval and interval_text.
                    mDefaultCommentInterval = CommonUtils.getXmlNodeValue(attrs, "interval");
                    mDefaultCommentIntervalText = CommonUtils.getXmlNodeValue(attrs, "interval_text");
                } else if (nameStr.equalsIgnoreCase("wpplugin_market")) {
                    mDefaultWPPluginMarket = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase("wpplugin_um_weight")) {
                    mDefaultWPPluginUMWeight = CommonUtils.getXmlNodeValue(attrs, "value");
                } else if (nameStr.equalsIgnoreCase("wpplugin_update")) {
                    // The "value" attribute of the wpplugin_update item becomes the update-enable
                    // key, alongside show_count and interval_time.
                    mDefaultWPPluginUpdateEnable = CommonUtils.getXmlNodeValue(attrs, "value");
                    mDefaultWPPluginUpdateShowCount = CommonUtils.getXmlNodeValue(attrs, "show_count");
                    mDefaultWPPluginUpdateIntervalTime = CommonUtils.getXmlNodeValue(attrs, "interval_time");
                } else if (nameStr.equalsIgnoreCase("youku_video")) {
                    mDefaultYoukuVideoShowEnable = CommonUtils.getXmlNodeValue(attrs, "enable_show");
                    mDefaultYoukuVideoAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable_ad");
                } else if (nameStr.equalsIgnoreCase("reward_ad")) {
                    mDefaultRewardAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultRewardAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    // reward_count feeds REWARD_AD_COUNT (default "5"), and cancel_enable feeds
                    // REWARD_AD_CANCEL_ENABLE.
                    mDefaultRewardAdCount = CommonUtils.getXmlNodeValue(attrs, "reward_count");
                    mDefaultRewardAdCanceEnable = CommonUtils.getXmlNodeValue(attrs, "cancel_enable");
                } else if (nameStr.equalsIgnoreCase("slide_reward_ad")) {
                    mDefaultSlideRewardAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultSlideRewardAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                } else if (nameStr.equalsIgnoreCase("temp_reward_ad")) {
                    mDefaultTempRewardAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultTempRewardAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                } else if (nameStr.equalsIgnoreCase("quit_app_ad")) {
                    // The item named "quit_app_ad" fills the QUIT_STREAMAD keys.
                    mDefaultQuitStreamAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultQuitStreamAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                } else if (nameStr.equalsIgnoreCase("mine_bottom_banner_ad")) {
                    mDefaultMineBottomBannerAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultMineBottomBannerAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                } else if (nameStr.equalsIgnoreCase("user_post_streamad")) {
                    // The user_post_streamad item fills all six user-post stream keys from the
                    // same attribute names the streamad item uses.
                    mDefaultUserPostStreamAdSrc = CommonUtils.getXmlNodeValue(attrs, "src");
                    mDefaultUserPostStreamAdEnable = CommonUtils.getXmlNodeValue(attrs, "enable");
                    mDefaultUserPostStreamAdStartPos = CommonUtils.getXmlNodeValue(attrs, "startpos");
                    mDefaultUserPostStreamAdInterval = CommonUtils.getXmlNodeValue(attrs, "interval");
                    mDefaultUserPostStreamAdValidTimes = CommonUtils.getXmlNodeValue(attrs, "ad_valid_times");
                    mDefaultUserPostStreamAdPlayVideo = CommonUtils.getXmlNodeValue(attrs, "play_video");
                } else if (nameStr.equalsIgnoreCase("phone_verify_setting")) {
                    // The phone_verify_setting item fills the three show_in_ flags and the number
                    // rule.
                    mDefaultPhoneVerifyCommentEnable = CommonUtils.getXmlNodeValue(attrs, "show_in_send_comment");
                    mDefaultPhoneVerifyLoginEnable = CommonUtils.getXmlNodeValue(attrs, "show_in_login_success");
                    mDefaultPhoneVerifyUploadEnable = CommonUtils.getXmlNodeValue(attrs, "show_in_click_upload");
                    mDefaultPhoneNumberRule = CommonUtils.getXmlNodeValue(attrs, "phone_number_rule");
                }
            }
            DDLog.d(TAG, "update ver = " + mDefaultUpdateVersion + "url = " + mDefaultUpdateUrl + "type = " + mDefaultUpdateType);
        } catch (Exception e) {
            DDLog.e(TAG, "loadCache：" + e.getMessage());
            return false;
        }

        // Writes the parsed set in a single block under the map's lock, and getConfig takes the
        // same lock. A reader therefore never sees this update half applied. Unlike the
        // constructor's fallback, this block also writes BCS_HOST and HP_NEW.
        synchronized (mConfig) {
            // update
            mConfig.put(UPDATE_VERSION, mDefaultUpdateVersion);
            mConfig.put(UPDATE_URL, mDefaultUpdateUrl);
            mConfig.put(UPDATE_TYPE, mDefaultUpdateType);

            // cdn test
            mConfig.put(CDN_TEST_TIMEOUT, mDefaultCdnTestTimeout);
            mConfig.put(CDN_TEST_TIMES, mDefaultCdnTestTimes);
            mConfig.put(CDN_TEST_SITE1, mDefaultCdnTestSite1);
            mConfig.put(CDN_TEST_SITE2, mDefaultCdnTestSite2);
            mConfig.put(CDN_TEST_URL1, mDefaultCdnTestURL1);
            mConfig.put(CDN_TEST_URL2, mDefaultCdnTestURL2);


            // server test
            mConfig.put(SERVER_TEST_IP1, mDefaultServerIP1);
            mConfig.put(SERVER_TEST_IP2, mDefaultServerIP2);
            mConfig.put(SERVER_TEST_IP3, mDefaultServerIP3);
            mConfig.put(SERVER_TEST_URL, mDefaultServerTestURL);

            mConfig.put(HIDE_DDLOCK, mDefaultHideDDLock);
            mConfig.put(HIDE_WPPLUGIN_LOCK, mDefaultHideWPPluginLock);
            mConfig.put(HIDE_UPLOAD, mDefaultHideUpload);
            // The lists put here are the ones built in this call, or null, and getConfig hands out
            // these same objects.
            mConfig.put(BAIDU_FEEDS_URL, mDefaultBaiduFeedsUrl);
            mConfig.put(BAIDU_FEEDS_TITLE, mDefaultBaiduFeedsTitle);
            mConfig.put(SHOW_SEXY_AlBUMS, mDefaultShowSexyAlbums);

            // The ad values come from the "ad", "ad_stat" and "gdt_id" items, or from the literal
            // defaults when those items are absent.
            mConfig.put(AD_ENABLE, mDefaultAdEnable);
            mConfig.put(DUODUOM_BAIDU_1, mDefaultAdDuoduom1);
            mConfig.put(DUODUOM_GDT_1, mDefaultAdDDGdt1);
            mConfig.put(AD_STAT, mDefaultAdState);
            mConfig.put(GDT_ID_ACCOUNT, mDefaultAdGdt);

            mConfig.put(BANNER_AD_ENABLE, mDefaultBannerAdEnable);
            mConfig.put(BANNER_AD_SRC, mDefaultBannerAdSrc);
            mConfig.put(BANNER_AD_START, mDefaultBannerAdStart);
            mConfig.put(BANNER_AD_INTERVAL, mDefaultBannerAdInterval);
            mConfig.put(BANNER_AD_ALL, mDefaultBannerAdAll);
            mConfig.put(BANNER_AD_DURATION, mDefaultBannerAdDuration);
            mConfig.put(LOADING_AD_ENABLE, mDefaultLoadingAdEnable);
            mConfig.put(LOADING_AD_SRC, mDefaultLoadingAdSrc);
            mConfig.put(LOADING_AD_DURATION, mDefaultLoadingAdDuration);
            mConfig.put(LOADING_AD_SLIDE_ENABLE, mDefaultLoadingAdSlideEnable);
            mConfig.put(LOADING_BANNER_AD_ENABLE, mDefaultLoadingBannerAdEnable);
            mConfig.put(LOADING_BANNER_AD_SRC, mDefaultLoadingBannerAdSrc);
            mConfig.put(LOADING_BANNER_AD_DURATION, mDefaultLoadingBannerAdDuration);
            mConfig.put(DD_APP_WALL_ENABLE, mDefaultDDAppWallEnable);
            mConfig.put(DD_APP_WALL_URL, mDefaultDDAppWallUrl);

            mConfig.put(VIDEODESK_RECOMM_SEARCH_ENABLE, mDefaultVideodeskRecommSearchEnable);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_ICON, mDefaultVideodeskRecommSearchIcon);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_URL, mDefaultVideodeskRecommSearchUrl);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_NAME, mDefaultVideodeskRecommSearchName);
            mConfig.put(VIDEODESK_RECOMM_SEARCH_INTRO, mDefaultVideodeskRecommSearchIntro);
            mConfig.put(VIDEODESK_RECOMM_MINE_ENABLE, mDefaultVideodeskRecommMineEnable);
            mConfig.put(VIDEODESK_RECOMM_MINE_ICON, mDefaultVideodeskRecommMineIcon);
            mConfig.put(VIDEODESK_RECOMM_MINE_URL, mDefaultVideodeskRecommMineUrl);
            mConfig.put(VIDEODESK_RECOMM_MINE_NAME, mDefaultVideodeskRecommMineName);
            mConfig.put(VIDEODESK_RECOMM_MINE_INTRO, mDefaultVideodeskRecommMineIntro);
            mConfig.put(APP_RECOMM_SEARCH, mDefaultAppRecommSearch);
            mConfig.put(VIDEODESK_APP_MARKET, mDefaultVideodeskAppMarket);

            // splash ad
            mConfig.put("splashad_src", mDefaultSplashAdSrc);
            mConfig.put("splashad_delaytime", mDefaultSplashAdDelayTime);
            mConfig.put("splashad_hot_enable", mDefaultSplashAdHotEnable);
            mConfig.put("splashad_hot_time", mDefaultSplashAdHotTime);

            // list video ad
            mConfig.put("videoad_src", mDefaultVideoAdSrc);
            mConfig.put("videoad_style", mDefaultVideoAdStyle);
            mConfig.put("videoad_startpos", mDefaultVideoAdStartPos);
            mConfig.put("videoad_interval", mDefaultVideoAdInterval);
            mConfig.put("videoad_ad_valid_times", mDefaultVideoAdValidTimes);
            mConfig.put("videoad_ad_play_video", mDefaultVideoAdPlayVideo);

            // stream ad
            mConfig.put("streamad_src", mDefaultStreamAdSrc);
            mConfig.put("streamad_style", mDefaultStreamAdStyle);
            mConfig.put("streamad_startpos", mDefaultStreamAdStartPos);
            mConfig.put("streamad_interval", mDefaultStreamAdInterval);
            mConfig.put("streamad_ad_valid_times", mDefaultStreamAdValidTimes);
            mConfig.put("streamad_ad_play_video", mDefaultStreamAdPlayVideo);

            // Same literal keys as the constructor uses, equal to the DRAWAD_ constants.
            mConfig.put("drawad_enable", mDefaultDrawAdEnable);
            mConfig.put("drawad_src", mDefaultDrawAdSrc);
            mConfig.put("drawad_startpos", mDefaultDrawAdStartPos);
            mConfig.put("drawad_interval", mDefaultDrawAdInterval);
            mConfig.put("drawad_ad_valid_times", mDefaultDrawAdValidTimes);

            // list item
            mConfig.put(LIST_ITEM_IMAGESIZE, mDefaultListItemSize);
            mConfig.put(VIDEO_LIST_ITEM_COLUMN, mDefaultVideoListItemColumn);

            mConfig.put(DEFAULT_SEARCH_KEYWORD, mDefaultSearchKeyword);
            mConfig.put(SHOW_BAIDU_SEARCH, mDefaultShowBaiduSearch);
            mConfig.put(NAVIGATOR_FEEDS_NAME, mDefaultNavigatorFeedsName);
            mConfig.put(VWP_SETTING, mDefaultVWPSetting);

            // Written only here, so before the first successful load getConfig(BCS_HOST) returns
            // null.
            mConfig.put(BCS_HOST, mDefaultBcsHost);
            mConfig.put(REFRESH_REALTIME_POSTLIST, mDefaultRefreshRealtimePostlist);
            mConfig.put(UPLOAD_TAGS, mDefaultUploadTags);
            mConfig.put(HP_NEW, mDefaultHPNew);

            mConfig.put(SHARE_DOMAIN, mDefaultShareDomain);
            mConfig.put(HELP_DOMAIN, mDefaultHelpDomain);

            mConfig.put(SHOUBAI_DOWNLOAD, mDefaultShoubaiDownload);
            mConfig.put(CHILD_APP_URL, mDefaultChildAppUrl);
            mConfig.put(VIDEO_ENCODER_URL, mDefaultVideoEncoderUrl);
            mConfig.put(DEFAULT_SEARCH_MUSIC, mDefaultSearchMusic);

            mConfig.put(AETEMP_ENABLE, mDefaultAETempEnable);
            mConfig.put(COMMENT_INTERVAL, mDefaultCommentInterval);
            mConfig.put(COMMENT_INTERVAL_TEXT, mDefaultCommentIntervalText);

            mConfig.put(WPPLUGIN_MARKET, mDefaultWPPluginMarket);
            mConfig.put(WPPLUGIN_UM_WEIGHT, mDefaultWPPluginUMWeight);
            mConfig.put(WPPLUGIN_UPDATE_ENABLE, mDefaultWPPluginUpdateEnable);
            mConfig.put(WPPLUGIN_UPDATE_SHOW_COUNT, mDefaultWPPluginUpdateShowCount);
            mConfig.put(WPPLUGIN_UPDATE_INTERVAL_TIME, mDefaultWPPluginUpdateIntervalTime);

            mConfig.put(YOUKU_VIDEO_SHOW_ENABLE, mDefaultYoukuVideoShowEnable);
            mConfig.put(YOUKU_VIDEO_AD_ENABLE, mDefaultYoukuVideoAdEnable);

            mConfig.put(REWARD_AD_ENABLE, mDefaultRewardAdEnable);
            mConfig.put(REWARD_AD_SRC, mDefaultRewardAdSrc);
            mConfig.put(REWARD_AD_COUNT, mDefaultRewardAdCount);
            mConfig.put(REWARD_AD_CANCEL_ENABLE, mDefaultRewardAdCanceEnable);

            mConfig.put(SLIDE_REWARD_AD_ENABLE, mDefaultSlideRewardAdEnable);
            mConfig.put(SLIDE_REWARD_AD_SRC, mDefaultSlideRewardAdSrc);

            mConfig.put(TEMP_REWARD_AD_ENABLE, mDefaultTempRewardAdEnable);
            mConfig.put(TEMP_REWARD_AD_SRC, mDefaultTempRewardAdSrc);

            mConfig.put(QUIT_STREAMAD_ENABLE, mDefaultQuitStreamAdEnable);
            mConfig.put(QUIT_STREAMAD_SRC, mDefaultQuitStreamAdSrc);

            mConfig.put(MINE_BOTTOM_BANNER_AD_ENABLE, mDefaultMineBottomBannerAdEnable);
            mConfig.put(MINE_BOTTOM_BANNER_AD_SRC, mDefaultMineBottomBannerAdSrc);

            // user post stream ad
            mConfig.put(USER_POST_STREAMAD_SRC, mDefaultUserPostStreamAdSrc);
            mConfig.put(USER_POST_STREAMAD_ENABLE, mDefaultUserPostStreamAdEnable);
            mConfig.put(USER_POST_STREAMAD_STARTPOS, mDefaultUserPostStreamAdStartPos);
            mConfig.put(USER_POST_STREAMAD_INTERVAL, mDefaultUserPostStreamAdInterval);
            mConfig.put(USER_POST_STREAMAD_AD_VALID_TIMES, mDefaultUserPostStreamAdValidTimes);
            mConfig.put(USER_POST_STREAMAD_AD_PLAY_VIDEO, mDefaultUserPostStreamAdPlayVideo);

            // phone verify
            mConfig.put(PHONE_VERIFY_COMMENT_ENABLE, mDefaultPhoneVerifyCommentEnable);
            mConfig.put(PHONE_VERIFY_LOGIN_ENABLE, mDefaultPhoneVerifyLoginEnable);
            mConfig.put(PHONE_VERIFY_UPLOAD_ENABLE, mDefaultPhoneVerifyUploadEnable);
            mConfig.put(PHONE_NUMBER_RULE, mDefaultPhoneNumberRule);
        }

        DDLog.d(TAG, "end load cache! return TRUE!");
        return true;
    }

    /**
     * Keys into mConfig. HashMap keys are case-sensitive, so lookups should go through these
     * constants rather than retyped strings; BANNER_AD_DURATION's value, for one, is upper case
     * unlike the rest.
     */
    public static final String BANNER_AD_ENABLE = "banner_ad_enable";
    public static final String BANNER_AD_SRC = "banner_ad_src";
    public static final String BANNER_AD_START = "banner_ad_start";
    public static final String BANNER_AD_INTERVAL = "banner_ad_interval";
    public static final String BANNER_AD_ALL = "banner_ad_all";
    public static final String BANNER_AD_DURATION = "BANNER_AD_DURATION";
    public static final String LOADING_AD_ENABLE = "loading_ad_enable";
    public static final String LOADING_AD_SRC = "loading_ad_src";
    public static final String LOADING_AD_DURATION = "loading_ad_duration";
    public static final String LOADING_AD_SLIDE_ENABLE = "loading_ad_slide_enable";
    public static final String LOADING_BANNER_AD_ENABLE = "loading_banner_ad_enable";
    public static final String LOADING_BANNER_AD_SRC = "loading_banner_ad_src";
    public static final String LOADING_BANNER_AD_DURATION = "loading_banner_ad_duration";
    public static final String DD_APP_WALL_ENABLE = "dd_app_wall_enable";
    public static final String DD_APP_WALL_URL = "dd_app_wall_url";

    public static final String VIDEODESK_RECOMM_SEARCH_ENABLE = "videodesk_recomm_search_enable";
    public static final String VIDEODESK_RECOMM_SEARCH_ICON = "videodesk_recomm_search_icon";
    public static final String VIDEODESK_RECOMM_SEARCH_URL = "videodesk_recomm_search_url";
    public static final String VIDEODESK_RECOMM_SEARCH_NAME = "videodesk_recomm_search_name";
    public static final String VIDEODESK_RECOMM_SEARCH_INTRO = "videodesk_recomm_search_intro";
    public static final String VIDEODESK_RECOMM_MINE_ENABLE = "videodesk_recomm_mine_enable";
    public static final String VIDEODESK_RECOMM_MINE_ICON = "videodesk_recomm_mine_icon";
    public static final String VIDEODESK_RECOMM_MINE_URL = "videodesk_recomm_mine_url";
    public static final String VIDEODESK_RECOMM_MINE_NAME = "videodesk_recomm_mine_name";
    public static final String VIDEODESK_RECOMM_MINE_INTRO = "videodesk_recomm_mine_intro";
    public static final String VIDEODESK_APP_MARKET = "videodesk_app_market";

    /**
     * SHARE_DOMAIN through DEFAULT_SEARCH_MUSIC double as XML item names in loadCache.
     * CHILD_APP_URL's value "recommend_app_url" is therefore the item name the file must use.
     */
    public static final String SHARE_DOMAIN = "share_domain";
    public static final String HELP_DOMAIN = "help_domain";
    public static final String SHOUBAI_DOWNLOAD = "shoubai_download";
    public static final String CHILD_APP_URL = "recommend_app_url";
    public static final String VIDEO_ENCODER_URL = "video_encoder_url";
    public static final String DEFAULT_SEARCH_MUSIC = "default_search_music";
    public static final String AETEMP_ENABLE = "aetemp_enable";
    public static final String COMMENT_INTERVAL = "comment_interval";
    public static final String COMMENT_INTERVAL_TEXT = "comment_interval_text";
    public static final String WPPLUGIN_MARKET = "wpplugin_market";
    public static final String WPPLUGIN_UM_WEIGHT = "wpplugin_um_weight";
    public static final String WPPLUGIN_UPDATE_ENABLE = "wpplugin_update_enable";
    public static final String WPPLUGIN_UPDATE_SHOW_COUNT = "wpplugin_update_show_count";
    public static final String WPPLUGIN_UPDATE_INTERVAL_TIME = "wpplugin_update_interval_time";
    public static final String DEFAULT_SEARCH_KEYWORD = "default_search_keyword";
    public static final String SHOW_BAIDU_SEARCH = "show_baidu_search";
    /**
     * loadCache also uses this value as a case-sensitive prefix for item names, so every item
     * whose name begins with it adds to the feeds lists.
     */
    public static final String BAIDU_FEEDS_URL = "baidu_feeds_url";
    public static final String BAIDU_FEEDS_TITLE = "baidu_feeds_title";
    public static final String NAVIGATOR_FEEDS_NAME = "navigator_feeds_name";
    public static final String REFRESH_REALTIME_POSTLIST = "refresh_realtime_postlist";
    public static final String UPLOAD_TAGS = "upload_tags";
    /**
     * Filled only by loadCache from the item of the same name, with "[]" when that item is absent.
     */
    public static final String HP_NEW = "hp_new";
    public static final String LIST_ITEM_IMAGESIZE = "list_item_imagesize";
    public static final String VIDEO_LIST_ITEM_COLUMN = "video_list_item_column";
    /**
     * Also the XML item name read in loadCache; its default value is "{}".
     */
    public static final String APP_RECOMM_SEARCH = "app_recomm_search"; // 推荐搜索

    public static final String AD_ENABLE = "ad_enable";
    public static final String DUODUOM_BAIDU_1 = "duoduom_baidu_1";
    public static final String DUODUOM_GDT_1 = "duoduom_gdt_1";
    public static final String AD_STAT = "ad_stat";
    public static final String GDT_ID_ACCOUNT = "gdt_id_account";

    public static final String CDN_TEST_TIMEOUT = "cdn_test_timeout";
    /**
     * The stored key is "cdn_tst_times" as written, and code that builds this key by hand must use
     * that exact spelling.
     */
    public static final String CDN_TEST_TIMES = "cdn_tst_times";
    public static final String CDN_TEST_SITE1 = "cdn_test_site1";
    public static final String CDN_TEST_URL1 = "cdn_test_url1";
    public static final String CDN_TEST_SITE2 = "cdn_test_site2";
    public static final String CDN_TEST_URL2 = "cdn_test_url2";
    public static final String SERVER_TEST_IP1 = "server_test_ip1";
    public static final String SERVER_TEST_IP2 = "server_test_ip2";
    public static final String SERVER_TEST_IP3 = "server_test_ip3";
    public static final String SERVER_TEST_URL = "server_test_url";
    /**
     * Also the XML item name loadCache matches. The constructor's fallback does not seed this key.
     */
    public static final String BCS_HOST = "bcs_host";

    /**
     * HIDE_WPPLUGIN_LOCK, VWP_SETTING and SHOW_SEXY_AlBUMS also act as XML item names in
     * loadCache. HIDE_DDLOCK and HIDE_UPLOAD are matched there by equal literal strings instead.
     */
    public static final String HIDE_DDLOCK = "hide_ddlock";
    public static final String HIDE_WPPLUGIN_LOCK = "hide_wpplugin_lock";
    public static final String HIDE_UPLOAD = "hide_upload";
    public static final String VWP_SETTING = "vwp_setting";
    public static final String SHOW_SEXY_AlBUMS = "show_sexy_albums";

    /**
     * The constructor and loadCache put these keys as string literals with the same values, so a
     * change here must be repeated in both places.
     */
    public static final String SPLASHAD_SRC = "splashad_src";
    public static final String SPLASHAD_DELAYTIME = "splashad_delaytime";
    public static final String SPLASHAD_HOT_ENABLE = "splashad_hot_enable";
    public static final String SPLASHAD_HOT_TIME = "splashad_hot_time";

    /**
     * Also put as literal strings in the constructor and loadCache, filled from the startpos,
     * interval, ad_valid_times and play_video attributes of the "videoad" item.
     */
    public static final String VIDEOAD_SRC = "videoad_src";
    public static final String VIDEOAD_STYLE = "videoad_style";
    public static final String VIDEOAD_STARTPOS = "videoad_startpos";
    public static final String VIDEOAD_INTERVAL = "videoad_interval";
    public static final String VIDEOAD_AD_VALID_TIMES = "videoad_ad_valid_times"; // 广告有效次数
    public static final String VIDEOAD_AD_PLAY_VIDEO = "videoad_ad_play_video";

    /**
     * Also put as literal strings, filled from the "streamad" item's attributes of the same names
     * as the video ad's.
     */
    public static final String STREAMAD_SRC = "streamad_src";
    public static final String STREAMAD_STYLE = "streamad_style";
    public static final String STREAMAD_STARTPOS = "streamad_startpos";
    public static final String STREAMAD_INTERVAL = "streamad_interval";
    public static final String STREAMAD_AD_VALID_TIMES = "streamad_ad_valid_times";
    public static final String STREAMAD_AD_PLAY_VIDEO = "streamad_ad_play_video";

    /**
     * Also put as literal strings. The "drawad" item has no style or play_video attribute, so only
     * these five keys exist.
     */
    public static final String DRAWAD_ENABLE = "drawad_enable";
    public static final String DRAWAD_SRC = "drawad_src";
    public static final String DRAWAD_STARTPOS = "drawad_startpos";
    public static final String DRAWAD_INTERVAL = "drawad_interval";
    public static final String DRAWAD_AD_VALID_TIMES = "drawad_ad_valid_times";

    /**
     * Filled from the "reward_ad" item. The slide and temp variants each come from their own item
     * with just enable and src.
     */
    public static final String REWARD_AD_ENABLE = "reward_ad_enable";
    public static final String REWARD_AD_SRC = "reward_ad_src";
    public static final String REWARD_AD_COUNT = "reward_ad_count";
    public static final String REWARD_AD_CANCEL_ENABLE = "reward_ad_cancel_enable";
    public static final String SLIDE_REWARD_AD_ENABLE = "slide_reward_ad_enable";
    public static final String SLIDE_REWARD_AD_SRC = "slide_reward_ad_src";
    public static final String TEMP_REWARD_AD_ENABLE = "temp_reward_ad_enable";
    public static final String TEMP_REWARD_AD_SRC = "temp_reward_ad_src";
    /**
     * Filled from the item named "quit_app_ad", not from an item carrying these keys' own names.
     */
    public static final String QUIT_STREAMAD_ENABLE = "quit_streamad_enable";
    public static final String QUIT_STREAMAD_SRC = "quit_streamad_src";
    public static final String MINE_BOTTOM_BANNER_AD_ENABLE = "mine_bottom_banner_ad_enable";
    public static final String MINE_BOTTOM_BANNER_AD_SRC = "mine_bottom_banner_ad_src";

    /**
     * Both filled from the enable_show and enable_ad attributes of a single item, and both default
     * to "0".
     */
    public static final String YOUKU_VIDEO_SHOW_ENABLE = "youku_video_show_enable";
    public static final String YOUKU_VIDEO_AD_ENABLE = "youku_video_ad_enable";
    /**
     * Filled from the "user_post_streamad" item. Defaults are start position "2", interval "6" and
     * play_video "show".
     */
    public static final String USER_POST_STREAMAD_SRC = "user_post_streamad_src";
    public static final String USER_POST_STREAMAD_ENABLE = "user_post_streamad_enable";
    public static final String USER_POST_STREAMAD_STARTPOS = "user_post_streamad_startpos";
    public static final String USER_POST_STREAMAD_INTERVAL = "user_post_streamad_interval";
    public static final String USER_POST_STREAMAD_AD_VALID_TIMES = "user_post_streamad_ad_valid_times";
    public static final String USER_POST_STREAMAD_AD_PLAY_VIDEO = "user_post_streamad_ad_play_video";

    /**
     * Filled from the "phone_verify_setting" item. The three flags default to "false", and the
     * rule defaults to the encoded string above.
     */
    public static final String PHONE_VERIFY_COMMENT_ENABLE = "phone_verify_comment_enable";
    public static final String PHONE_VERIFY_LOGIN_ENABLE = "phone_verify_login_enable";
    public static final String PHONE_VERIFY_UPLOAD_ENABLE = "phone_verify_upload_enable";
    public static final String PHONE_NUMBER_RULE = "phone_number_rule";
}
