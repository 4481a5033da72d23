/*
 * Builds and hands out the IADUtils ad objects for each ad slot. The wrapper class and the app id
 * and slot id pair are picked from the requested EAdSource and, for feed slots, the EAdStyle.
 * Splash calls build a new object each time. The reward, slide-reward, temp-reward and draw
 * getters each keep one lazily built ToutiaoAdUtils. The other slots each keep a static map keyed
 * by buildCacheKey, so repeated calls with the same arguments return the same object until the
 * matching destory method calls destory on every entry and drops the map. Two-element tencent* id
 * arrays are indexed by getAccountIndex or by a fixed 1, and AdManager's init flags decide the
 * wrapper for sources with no explicit case.
 */
package com.soldaren.common.advertisement.adutil;

import com.soldaren.common.advertisement.AdManager;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.config.ConfigManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ConvertUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the caches and single instances below are shared process-wide and
 * live until a destory method releases them.
 */
public class AdProvider {
    /**
     * Log tag passed to DDLog in every creation log line of this class.
     */
    private static final String TAG = "AdProvider";

    // 头条
    // 平台的AppId
    private static final String toutiaoAppId = "YOUR_TOUTIAO_APP_ID";
    // 开屏广告id
    private static final String splashToutiaoAdId = "801681336";
    // 激励视频id
    private static final String rewardToutiaoAdId = "901681110";
    // 瀑布流激励视频id
    private static final String slideRewardToutiaoAdId = "901681185";
    // 临时激励视频id
    private static final String tempRewardToutiaoAdId = "901681531";
    // 信息流id
    private static final String imageNativeToutiaoAdId = "901681716";
    // 图片型信息流id
    private static final String videoNativeToutiaoPicAdId = "901681186";
    // 插屏广告id
    private static final String interstitialToutiaoAdId = "901681162";
    // 预留广告位id
    private static final String spareToutiaoAdId = "901681349";
    // 预留广告位id2
    private static final String spareToutiaoAdId2 = "901681933";
    // 加载页banner广告位
    private static final String loadingBannerToutiaoAdId = spareToutiaoAdId;
    // 我的-所有，banner广告位
    private static final String mineBottomBannerToutiaoAdId = spareToutiaoAdId;
    // 用户帖子信息流id
    private static final String userPostNativeToutiaoAdId = "901681875";
    // 加载页原生广告
    private static final String loadingNativeToutiaoAdId = "901681142";
    /**
     * Slot id read only by getDrawAdUtil, which has no source parameter.
     */
    private static final String drawToutiaoAdId = "901681692";
    // 百度
    // 平台的AppId
    private static final String baiduAppId = "YOUR_BAIDU_APP_ID";
    // 开屏广告id
    private static final String splashBaiduAdId = "2405729";
    // 图片信息流广告id
    private static final String imageNativeBaiduAdId = "2687754";
    /**
     * Chosen by getImageNativeAdUtil for BAIDU and MELNODEX_MAGIC_BAIDU only when style is
     * PICBLOCK; every other style takes imageNativeBaiduAdId.
     */
    private static final String imageNativeBaiduPicAdId = "2509177";
    // 视频信息流广告id
    private static final String videoNativeBaiduAdId = "4609113";
    // 图片型视频广告id
    private static final String videoNativeBaiduPicAdId = "4453607";
    // 预留广告位id
    private static final String spareBaiduAdId = "2703226";
    // 预留广告位id
    private static final String spareBaiduAdId2 = "2505044";
    // 加载页banner广告位
    private static final String loadingBannerBaiduAdId = "5878095";
    // 我的-所有，banner广告位
    private static final String mineBottomBannerBaiduAdId = "6583059";
    // 加载页原生广告
    private static final String loadingNativeAdId = "5863628";
    // 插屏广告id
    private static final String interstitialBaiduAdId = "5861999";
    // 全屏视频banner广告id
    private static final String fullscreenVideoBannerAdId = "5450387";
    // 用户帖子信息流id
    private static final String userPostNativeBaiduAdId = "6668556";

    /**
     * Cache for getMineBottomBannerAdUtil keyed by source name alone. It is null until the first
     * call and again after destoryMineBottomBannerAdUtil.
     */
    private static Map<String, IADUtils> mineBottomBannerAdUtils;
    /**
     * Cache for getImageNativeAdUtil keyed by source and style, so PICBLOCK and non-PICBLOCK
     * requests for one source hold two separate objects.
     */
    private static Map<String, IADUtils> imageNativeAdUtils;
    // 腾讯广告，其中广告id有两套，按账号下标选用
    private static final String[] tencentAppIds = {"YOUR_TENCENT_APP_ID_0", "YOUR_TENCENT_APP_ID_1"};               // 平台的appId
    /**
     * Each tencent array holds one id per account. Element 0 is picked when gdt_id_account is
     * "hegs" and element 1 otherwise, matching the index getAccountIndex returns.
     */
    private static final String[] splashTencentAdIds = {"5060320244903551", "6080637696887039"};          // 开屏广告id
    private static final String[] spareTencentAdIds1 = {"6030023224003503", "8000532696985008"};    // 预留广告位id
    /**
     * Read by the non-PICBLOCK image feed branches for TENCENT, MELNODEX_MAGIC_TENCENT and
     * default, at the configured account index.
     */
    private static final String[] imageNativeTencentAdIds = {"4070515696149629", "6090037636480181"};    // 图片信息流广告id
    private static final String[] spareTencentAdIds2 = {"5020819616140678", "5090332696982114"};     // 预留广告位id
    /**
     * PICBLOCK counterpart of imageNativeTencentAdIds, read by getImageNativeAdUtil at the
     * configured account index.
     */
    private static final String[] imageNativePicTencentAdIds = {"6020628406535194", "4000536636388022"};    // 图片型广告id
    private static final String[] spareAdIds = {"8040726436530145", "9030134626481091"};    // 预留广告位id
    /**
     * getUserPostNativeAdUtil reads only element 1 of this array, whatever account is configured.
     */
    private static final String[] userPostNativeTencentAdIds = {"", "8030691056057999"};
    // 视频信息流广告id
    private static final String[] videoNativeTencentAdIds = {"9070025436733143", "3000637616085013"};
    // 图片型视频广告id
    private static final String[] videoNativePicTencentAdIds = {"8040529359061928", "2040632656083097"};
    /**
     * Read by getLoadingNativeAdUtil for TENCENT, MELNODEX_MAGIC_TENCENT and the default branch,
     * with the configured index.
     */
    private static final String[] loadingNativeTencentAdIds = {"1060737638476137", "8060038669623362"};

    /**
     * getQuitNativeAdUtil reads only element 1 of this array, since it fixes its index at 1.
     */
    private static final String[] quitNativeTencentAdIds = {"", "3070182763020796"};

    /**
     * Used by getFullscreenVideoBannerAdUtil for every tencent-side branch, including default; the
     * BAIDU branches use fullscreenVideoBannerAdId instead.
     */
    private static final String[] fullscreenTencentAdIds = {"1060827895458401", "9090567953708780"}; // 全屏视频广告id
    // 加载页banner广告位
    private static final String[] loadingBannerTencentAdIds = {"4090337842379460", "4010076541078374"};
    /**
     * Read only for the TENCENT and MELNODEX_MAGIC_TENCENT cases of getInterstitialAdUtil; that
     * method's default branch uses the baidu interstitial id instead.
     */
    private static final String[] interstitialTencentAdIds = {"2070432625971694", "6040537616775906"};

    // 我的-所有，banner广告位
    private static final String[] mineBottomTencentAdIds = {"", "9050584730217785"};

    // 按配置的广告账号返回腾讯广告id的下标
    private static int getAccountIndex() {
        // The account name is read again on every call. A config change therefore affects only
        // objects built afterwards, while cached objects keep the id pair they were built with.
        String accountName = ConvertUtil.convertToString(ConfigManager.getInstance().getConfig("gdt_id_account"), "tqlt");
        // Only a case-insensitive "hegs" gives 0. For example "HEGS" gives 0, "tqlt" gives 1, and
        // any other name also gives 1, so index 1 is the fallback.
        int index = 1;
        if (accountName.equalsIgnoreCase("hegs")) {
            index = 0;
        } else if (accountName.equalsIgnoreCase("tqlt")) {
            index = 1;
        }
        return index;
    }

    /**
     * Releases the single draw object and nulls the field so getDrawAdUtil builds a new one next
     * time; a second call in a row finds null and does nothing.
     */
    public static void destoryDrawAdUtil() {
        if (drawAdUtil != null) {
            drawAdUtil.destory();
            drawAdUtil = null;
        }
    }

    /**
     * Destroys every cached fullscreen banner object, whatever source key it was stored under,
     * then drops the whole map. getFullscreenVideoBannerAdUtil creates an empty map again on its
     * next call.
     */
    public static void destoryFullscreenVideoBannerAdUtil() {
        if (fullscreenVideoBannerAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : fullscreenVideoBannerAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                // The getters only put newly constructed objects, so no value here is null.
                adUtils.destory();
            }
            fullscreenVideoBannerAdUtils = null;
        }
    }

    /**
     * Image feed objects of every source and both style keys share this one map, so they are all
     * torn down together.
     */
    public static void destoryImageNativeAdUtil() {
        if (imageNativeAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : imageNativeAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                adUtils.destory();
            }
            imageNativeAdUtils = null;
        }
    }

    /**
     * Destroys loading banner objects. Its TOUTIAO entry wraps the same slot id as the mine-bottom
     * banner, but the objects are separate, so the mine-bottom one stays alive.
     */
    public static void destoryLoadingBannerAdUtil() {
        if (loadingBannerAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : loadingBannerAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                adUtils.destory();
            }
            loadingBannerAdUtils = null;
        }
    }

    /**
     * After this, getLoadingNativeAdUtil builds new objects on demand and reads the account index
     * again for the tencent-side ones.
     */
    public static void destoryLoadingNativeAdUtil() {
        if (loadingNativeAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : loadingNativeAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                adUtils.destory();
            }
            loadingNativeAdUtils = null;
        }
    }

    /**
     * Clears the mine-bottom banner cache. Rebuilt tencent-side objects still use index 1, because
     * that getter does not read the account config.
     */
    public static void destoryMineBottomBannerAdUtil() {
        if (mineBottomBannerAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : mineBottomBannerAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                adUtils.destory();
            }
            mineBottomBannerAdUtils = null;
        }
    }

    /**
     * Destroys every object built by getQuitNativeAdUtil and drops its map; rebuilt objects again
     * use account index 1.
     */
    public static void destoryQuitNativeAdUtil() {
        if (quitNativeAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : quitNativeAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                adUtils.destory();
            }
            quitNativeAdUtils = null;
        }
    }

    /**
     * A caller still holding a reference returned by getRewardAdUtil keeps the destroyed object;
     * only a fresh getter call yields a new one.
     */
    public static void destoryRewardAdUtil() {
        if (rewardAdUtil != null) {
            rewardAdUtil.destory();
            rewardAdUtil = null;
        }
    }

    /**
     * Same pattern as destoryRewardAdUtil, for the slide reward instance.
     */
    public static void destorySlideRewardAdUtil() {
        if (slideRewardAdUtil != null) {
            slideRewardAdUtil.destory();
            slideRewardAdUtil = null;
        }
    }

    /**
     * Same pattern as destoryRewardAdUtil, for the temporary reward instance.
     */
    public static void destoryTempRewardAdUtil() {
        if (tempRewardAdUtil != null) {
            tempRewardAdUtil.destory();
            tempRewardAdUtil = null;
        }
    }

    /**
     * Destroys all user-post feed objects, keyed by source, and drops the map so the next
     * getUserPostNativeAdUtil call starts empty.
     */
    public static void destoryUserPostNativeAdUtil() {
        if (userPostNativeAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : userPostNativeAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                adUtils.destory();
            }
            userPostNativeAdUtils = null;
        }
    }

    /**
     * Destroys all video feed objects for every source and style key. The image feed cache is
     * untouched even where both use the same TOUTIAO slot ids.
     */
    public static void destoryVideoNativeAdUtil() {
        if (videoNativeAdUtils != null) {
            for (Map.Entry<String, IADUtils> entry : videoNativeAdUtils.entrySet()) {
                IADUtils adUtils = entry.getValue();
                adUtils.destory();
            }
            videoNativeAdUtils = null;
        }
    }

    /*******************-------------开屏广告-----------************************/
    public static IADUtils getSplashAdUtil(EAdSource src) {
        // Splash objects are never cached, and no destory method here touches them, so each call
        // returns a new object that the caller is left to manage.
        int index = getAccountIndex();
        IADUtils adUtils = null;
        // Switching on a null src throws NullPointerException, so src must be non-null.
        switch (src) {
            case BAIDU: // 百度自己的
                DDLog.d(TAG, "getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = " + baiduAppId + "，adid = " + splashBaiduAdId);
                adUtils = new BaiduAdUtil(baiduAppId, splashBaiduAdId);
                break;
            case TENCENT: // 腾讯自己的
                DDLog.d(TAG, "getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = " + tencentAppIds[index] +
                        "，adid = " + splashTencentAdIds[index]);
                adUtils = new TencentAdUtil(tencentAppIds[index], splashTencentAdIds[index]);
                break;
            case TOUTIAO: // 抖音/头条的
                DDLog.d(TAG, "getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = " + toutiaoAppId +
                        "，adid = " + splashToutiaoAdId);
                adUtils = new ToutiaoAdUtils(toutiaoAppId, splashToutiaoAdId);
                break;
            // Same baidu app and slot ids as BAIDU, but wrapped in BaiduAdProvider instead of
            // BaiduAdUtil.
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                DDLog.d(TAG, "getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = " + baiduAppId + "，adid = " + splashBaiduAdId);
                adUtils = new BaiduAdProvider(baiduAppId, splashBaiduAdId);
                break;
            // Same tencent ids, at the configured index, as TENCENT, but wrapped in GdtAdUtils
            // instead of TencentAdUtil.
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                DDLog.d(TAG, "getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = " + tencentAppIds[index] +
                        "，adid = " + splashTencentAdIds[index]);
                adUtils = new GdtAdUtils(tencentAppIds[index], splashTencentAdIds[index]);
                break;
            default:
                // Any other source falls back to the baidu splash ids. hasInitDuoMobBaiduAd picks
                // BaiduAdProvider when true and BaiduAdUtil otherwise. Both branches log identical
                // text, so the log does not show which wrapper was built.
                if (AdManager.getInstance().hasInitDuoMobBaiduAd()) {
                    DDLog.d(TAG, "getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = " + baiduAppId + "，adid = " + splashBaiduAdId);
                    adUtils = new BaiduAdProvider(baiduAppId, splashBaiduAdId);
                } else {
                    DDLog.d(TAG, "getSplashAdUtil: 创建开屏广告 src = " + src.name() + "，appid = " + baiduAppId + "，adid = " + splashBaiduAdId);
                    adUtils = new BaiduAdUtil(baiduAppId, splashBaiduAdId);
                }
                break;
        }
        // Every branch assigns adUtils, so the result is never null.
        return adUtils;
    }

    /*******************-------------激励视频广告-----------************************/
    private static IADUtils rewardAdUtil;
    /**
     * Builds one ToutiaoAdUtils for the reward slot on first use and returns that same object
     * until destoryRewardAdUtil clears it; no source choice applies here.
     */
    public static IADUtils getRewardAdUtil() {
        if (rewardAdUtil == null) {
            rewardAdUtil = new ToutiaoAdUtils(toutiaoAppId, rewardToutiaoAdId);
        }
        return rewardAdUtil;
    }

    /*******************-------------瀑布流激励视频广告-----------************************/
    private static IADUtils slideRewardAdUtil;
    /**
     * Lazily built single instance on the slide reward slot id; released only by
     * destorySlideRewardAdUtil.
     */
    public static IADUtils getSlideRewardAdUtil() {
        if (slideRewardAdUtil == null) {
            slideRewardAdUtil = new ToutiaoAdUtils(toutiaoAppId, slideRewardToutiaoAdId);
        }
        return slideRewardAdUtil;
    }

    /*******************-------------临时激励视频广告-----------************************/
    private static IADUtils tempRewardAdUtil;
    /**
     * Lazily built single instance on the temporary reward slot id; released only by
     * destoryTempRewardAdUtil.
     */
    public static IADUtils getTempRewardAdUtil() {
        if (tempRewardAdUtil == null) {
            tempRewardAdUtil = new ToutiaoAdUtils(toutiaoAppId, tempRewardToutiaoAdId);
        }
        return tempRewardAdUtil;
    }

    /*******************-------------图片信息流广告-----------************************/
    public static IADUtils getImageNativeAdUtil(EAdSource src, EAdStyle style) {
        // The map is also recreated here after destoryImageNativeAdUtil has nulled the field.
        if (imageNativeAdUtils == null) {
            imageNativeAdUtils = new HashMap<>();
        }

        // For example, src TENCENT with style PICBLOCK gives key "TENCENT_PICBLOCK". A cache hit
        // returns before getAccountIndex runs, so later account changes do not reach it.
        String key = buildCacheKey(src, style);
        IADUtils adUtils = imageNativeAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        // Read only on a cache miss. It selects element 0 or 1 of every tencent array used below.
        int index = getAccountIndex();
        // A null src passes buildCacheKey and the map lookup but throws NullPointerException here.
        switch (src) {
            case BAIDU: // 百度自己的
                // Only PICBLOCK picks the pic slot; every other style takes the plain slot. A null
                // style fails this test and then throws in style.name() while logging.
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            imageNativeBaiduPicAdId + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new BaiduAdUtil(baiduAppId, imageNativeBaiduPicAdId));
                } else {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            imageNativeBaiduAdId + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new BaiduAdUtil(baiduAppId, imageNativeBaiduAdId));
                }
                break;
            case TENCENT: // 腾讯自己的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + imageNativePicTencentAdIds[index] + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], imageNativePicTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + imageNativeTencentAdIds[index] + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], imageNativeTencentAdIds[index]));
                }
                break;
            case TOUTIAO: // 抖音/头条的
                // The TOUTIAO PICBLOCK slot is videoNativeToutiaoPicAdId, the same id
                // getVideoNativeAdUtil uses for PICBLOCK. The objects stay distinct because each
                // getter has its own map.
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                            "，adid=" + videoNativeToutiaoPicAdId + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, videoNativeToutiaoPicAdId));
                } else {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                            "，adid=" + imageNativeToutiaoAdId + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, imageNativeToutiaoAdId));
                }
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            imageNativeBaiduPicAdId + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new BaiduAdProvider(baiduAppId, imageNativeBaiduPicAdId));
                } else {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            imageNativeBaiduAdId + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new BaiduAdProvider(baiduAppId, imageNativeBaiduAdId));
                }
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + imageNativePicTencentAdIds[index] + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], imageNativePicTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + imageNativeTencentAdIds[index] + "，style=" + style.name());
                    imageNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], imageNativeTencentAdIds[index]));
                }
                break;
            default:
                // This default checks hasInitDuoMobGdtAd, not the baidu flag the splash getter
                // checks, and always uses tencent ids: GdtAdUtils when the flag is true,
                // TencentAdUtil otherwise.
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    if (style == EAdStyle.PICBLOCK) {
                        DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + imageNativePicTencentAdIds[index] + "，style=" + style.name());
                        imageNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], imageNativePicTencentAdIds[index]));
                    } else {
                        DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + imageNativeTencentAdIds[index] + "，style=" + style.name());
                        imageNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], imageNativeTencentAdIds[index]));
                    }
                } else {
                    if (style == EAdStyle.PICBLOCK) {
                        DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + imageNativePicTencentAdIds[index] + "，style=" + style.name());
                        imageNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], imageNativePicTencentAdIds[index]));
                    } else {
                        DDLog.d(TAG, "getImageNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + imageNativeTencentAdIds[index] + "，style=" + style.name());
                        imageNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], imageNativeTencentAdIds[index]));
                    }
                }

                break;
        }

        // Every branch above stores an entry under key, so this returns the object just built.
        return imageNativeAdUtils.get(key);
    }

    /*******************-------------视频信息流广告-----------************************/
    private static Map<String, IADUtils> videoNativeAdUtils;
    /**
     * Uses the same lookup-then-build flow as getImageNativeAdUtil but its own map, so equal
     * source and style arguments yield different objects in the two getters.
     */
    public static IADUtils getVideoNativeAdUtil(EAdSource src, EAdStyle style) {
        if (videoNativeAdUtils == null) {
            videoNativeAdUtils = new HashMap<>();
        }

        // Keys follow the same source_style form, for example "BAIDU_PICBLOCK", or just the source
        // name when style is null.
        String key = buildCacheKey(src, style);
        IADUtils adUtils = videoNativeAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        // Account index is read only when the cache misses, at the moment the object is built.
        int index = getAccountIndex();
        switch (src) {
            // A null style here goes to the plain slot but throws in the log call on style.name();
            // null src already threw at the switch.
            case BAIDU: // 百度自己的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            videoNativeBaiduPicAdId + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new BaiduAdUtil(baiduAppId, videoNativeBaiduPicAdId));
                } else {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            videoNativeBaiduAdId + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new BaiduAdUtil(baiduAppId, videoNativeBaiduAdId));
                }
                break;
            case TENCENT: // 腾讯自己的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + videoNativePicTencentAdIds[index] + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], videoNativePicTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + videoNativeTencentAdIds[index] + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], videoNativeTencentAdIds[index]));
                }
                break;
            // TOUTIAO reuses the two toutiao feed ids of the image getter: the pic id for PICBLOCK
            // and imageNativeToutiaoAdId otherwise. Its log text matches the image-feed wording,
            // not the video-feed wording.
            case TOUTIAO: // 抖音/头条的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                            "，adid=" + videoNativeToutiaoPicAdId + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, videoNativeToutiaoPicAdId));
                } else {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建图片信息流广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                            "，adid=" + imageNativeToutiaoAdId + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, imageNativeToutiaoAdId));
                }
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            videoNativeBaiduPicAdId + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new BaiduAdProvider(baiduAppId, videoNativeBaiduPicAdId));
                } else {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                            videoNativeBaiduAdId + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new BaiduAdProvider(baiduAppId, videoNativeBaiduAdId));
                }
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                if (style == EAdStyle.PICBLOCK) {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + videoNativePicTencentAdIds[index] + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], videoNativePicTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + videoNativeTencentAdIds[index] + "，style=" + style.name());
                    videoNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], videoNativeTencentAdIds[index]));
                }
                break;
            default:
                // Like the image getter, the default branch uses tencent video ids and lets
                // hasInitDuoMobGdtAd choose between GdtAdUtils and TencentAdUtil.
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    if (style == EAdStyle.PICBLOCK) {
                        DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + videoNativePicTencentAdIds[index] + "，style=" + style.name());
                        videoNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], videoNativePicTencentAdIds[index]));
                    } else {
                        DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + videoNativeTencentAdIds[index] + "，style=" + style.name());
                        videoNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], videoNativeTencentAdIds[index]));
                    }
                } else {
                    if (style == EAdStyle.PICBLOCK) {
                        DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + videoNativePicTencentAdIds[index] + "，style=" + style.name());
                        videoNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], videoNativePicTencentAdIds[index]));
                    } else {
                        DDLog.d(TAG, "getVideoNativeAdUtil: 创建视频信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                                "，adid=" + videoNativeTencentAdIds[index] + "，style=" + style.name());
                        videoNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], videoNativeTencentAdIds[index]));
                    }
                }

                break;
        }
        // Never null here, because each case and both default branches put an entry under key.
        return videoNativeAdUtils.get(key);
    }

    /*******************-------------插屏广告-----------************************/
    private static Map<String, IADUtils> interstitialAdUtils;
    /**
     * Cached per source only, since style is passed as null. For example, TENCENT gives the key
     * "TENCENT".
     */
    public static IADUtils getInterstitialAdUtil(EAdSource src) {
        if (interstitialAdUtils == null) {
            interstitialAdUtils = new HashMap<>();
        }

        String key = buildCacheKey(src, null);
        IADUtils adUtils = interstitialAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        // Used only by the TENCENT and MELNODEX_MAGIC_TENCENT cases below.
        int index = getAccountIndex();
        switch (src) {
            case BAIDU: // 百度自己的
                DDLog.d(TAG, "getInterstitialAdUtil: 创建插屏广告 src=" + src.name() + "，appid=" + baiduAppId + "，adid=" +
                        interstitialBaiduAdId);
                interstitialAdUtils.put(key, new BaiduAdUtil(baiduAppId, interstitialBaiduAdId));
                break;
            case TENCENT: // 腾讯自己的
                DDLog.d(TAG, "getInterstitialAdUtil: 创建插屏广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + interstitialTencentAdIds[index]);
                interstitialAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], interstitialTencentAdIds[index]));
                break;
            case TOUTIAO: // 抖音/头条的
                DDLog.d(TAG, "getInterstitialAdUtil: 创建插屏广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                        "，adid=" + interstitialToutiaoAdId);
                interstitialAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, interstitialToutiaoAdId));
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                DDLog.d(TAG, "getInterstitialAdUtil: 创建插屏广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + interstitialBaiduAdId);
                interstitialAdUtils.put(key, new BaiduAdProvider(baiduAppId, interstitialBaiduAdId));
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                DDLog.d(TAG, "getInterstitialAdUtil: 创建插屏广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + interstitialTencentAdIds[index]);
                interstitialAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], interstitialTencentAdIds[index]));
                break;
            default:
                // As in getSplashAdUtil, the default branch keys off hasInitDuoMobBaiduAd and uses
                // the baidu interstitial id, picking BaiduAdProvider when that flag is true.
                if (AdManager.getInstance().hasInitDuoMobBaiduAd()) {
                    DDLog.d(TAG, "getInterstitialAdUtil: 创建插屏广告 src=" + src.name() + "，appid=" + baiduAppId +
                            "，adid=" + interstitialBaiduAdId);
                    interstitialAdUtils.put(key, new BaiduAdProvider(baiduAppId, interstitialBaiduAdId));
                } else {
                    DDLog.d(TAG, "getInterstitialAdUtil: 创建插屏广告 src=" + src.name() + "，appid=" + baiduAppId +
                            "，adid=" + interstitialBaiduAdId);
                    interstitialAdUtils.put(key, new BaiduAdUtil(baiduAppId, interstitialBaiduAdId));
                }
                break;
        }

        // Returns the stored object; every branch puts one under key.
        return interstitialAdUtils.get(key);
    }

    /*******************-------------Banner广告-----------************************/
    private static Map<String, IADUtils> loadingBannerAdUtils;
    /**
     * One loading banner object is cached per source name. The cache lives until
     * destoryLoadingBannerAdUtil runs.
     */
    public static IADUtils getLoadingBannerAdUtil(EAdSource src) {
        if (loadingBannerAdUtils == null) {
            loadingBannerAdUtils = new HashMap<>();
        }

        String key = buildCacheKey(src, null);
        IADUtils adUtils = loadingBannerAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        int index = getAccountIndex();
        switch (src) {
            case BAIDU: // 百度自己的
                DDLog.d(TAG, "getLoadingBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + loadingBannerBaiduAdId);
                loadingBannerAdUtils.put(key, new BaiduAdUtil(baiduAppId, loadingBannerBaiduAdId));
                break;
            case TENCENT: // 腾讯自己的
                DDLog.d(TAG, "getLoadingBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + loadingBannerTencentAdIds[index]);
                loadingBannerAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], loadingBannerTencentAdIds[index]));
                break;
            // loadingBannerToutiaoAdId is an alias of spareToutiaoAdId, the same id the
            // mine-bottom and fullscreen TOUTIAO branches end up using.
            case TOUTIAO: // 抖音/头条的
                DDLog.d(TAG, "getLoadingBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                        "，adid=" + loadingBannerToutiaoAdId);
                loadingBannerAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, loadingBannerToutiaoAdId));
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                DDLog.d(TAG, "getLoadingBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + loadingBannerBaiduAdId);
                loadingBannerAdUtils.put(key, new BaiduAdProvider(baiduAppId, loadingBannerBaiduAdId));
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                DDLog.d(TAG, "getLoadingBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + loadingBannerTencentAdIds[index]);
                loadingBannerAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], loadingBannerTencentAdIds[index]));
                break;

            default:
                // Sources without a case get tencent loading banner ids, at the configured index;
                // the GDT init flag picks the wrapper.
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    DDLog.d(TAG, "getLoadingBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + loadingBannerTencentAdIds[index]);
                    loadingBannerAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], loadingBannerTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "getLoadingBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + loadingBannerTencentAdIds[index]);
                    loadingBannerAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], loadingBannerTencentAdIds[index]));
                }
                break;
        }

        // Every branch stores an entry, so this is the object built above.
        return loadingBannerAdUtils.get(key);
    }

    /**
     * Cache for getLoadingNativeAdUtil, keyed by source name and dropped by
     * destoryLoadingNativeAdUtil.
     */
    private static Map<String, IADUtils> loadingNativeAdUtils;
    /**
     * Follows the same cache-then-build flow as the other keyed getters but writes no creation
     * log, so these objects do not show up in DDLog output.
     */
    public static IADUtils getLoadingNativeAdUtil(EAdSource src) {
        if (loadingNativeAdUtils == null) {
            loadingNativeAdUtils = new HashMap<>();
        }

        String key = buildCacheKey(src, null);
        IADUtils adUtils = loadingNativeAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        int index = getAccountIndex();
        // BAIDU and MELNODEX_MAGIC_BAIDU share loadingNativeAdId. The tencent-side branches take
        // loadingNativeTencentAdIds at the configured index.
        switch (src) {
            case BAIDU: // 百度自己的
                loadingNativeAdUtils.put(key, new BaiduAdUtil(baiduAppId, loadingNativeAdId));
                break;
            case TENCENT: // 腾讯自己的
                loadingNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], loadingNativeTencentAdIds[index]));
                break;
            case TOUTIAO: // 抖音/头条的
                loadingNativeAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, loadingNativeToutiaoAdId));
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                loadingNativeAdUtils.put(key, new BaiduAdProvider(baiduAppId, loadingNativeAdId));
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                loadingNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], loadingNativeTencentAdIds[index]));
                break;

            default:
                // The default branch uses tencent ids; the GDT init flag picks GdtAdUtils over
                // TencentAdUtil.
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    loadingNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], loadingNativeTencentAdIds[index]));
                } else {
                    loadingNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], loadingNativeTencentAdIds[index]));
                }
                break;
        }

        // Returns the entry just stored for key.
        return loadingNativeAdUtils.get(key);
    }

    /**
     * Single draw object; it is null before the first getDrawAdUtil call and after
     * destoryDrawAdUtil.
     */
    private static IADUtils drawAdUtil;
    /**
     * The early return keeps one shared object; with no source parameter it is always a
     * ToutiaoAdUtils on drawToutiaoAdId.
     */
    public static IADUtils getDrawAdUtil() {
        if (drawAdUtil != null) {
            return drawAdUtil;
        }

        drawAdUtil = new ToutiaoAdUtils(toutiaoAppId, drawToutiaoAdId);

        return drawAdUtil;
    }

    // 全屏视频banner广告
    private static Map<String, IADUtils> fullscreenVideoBannerAdUtils;
    /**
     * Cached per source name. The baidu branches use fullscreenVideoBannerAdId and the
     * tencent-side ones use fullscreenTencentAdIds at the configured index.
     */
    public static IADUtils getFullscreenVideoBannerAdUtil(EAdSource src) {
        if (fullscreenVideoBannerAdUtils == null) {
            fullscreenVideoBannerAdUtils = new HashMap<>();
        }

        String key = buildCacheKey(src, null);
        IADUtils adUtils = fullscreenVideoBannerAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        int index = getAccountIndex();
        switch (src) {
            case BAIDU: // 百度自己的
                DDLog.d(TAG, "getFullscreenVideoBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + fullscreenVideoBannerAdId);
                fullscreenVideoBannerAdUtils.put(key, new BaiduAdUtil(baiduAppId, fullscreenVideoBannerAdId));
                break;
            case TENCENT: // 腾讯自己的
                DDLog.d(TAG, "getFullscreenVideoBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + fullscreenTencentAdIds[index]);
                fullscreenVideoBannerAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], fullscreenTencentAdIds[index]));
                break;
            // The TOUTIAO case uses loadingBannerToutiaoAdId, the same id as the loading and
            // mine-bottom banners, but gets an object of its own in this map.
            case TOUTIAO: // 抖音/头条的
                DDLog.d(TAG, "getFullscreenVideoBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                        "，adid=" + loadingBannerToutiaoAdId);
                fullscreenVideoBannerAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, loadingBannerToutiaoAdId));
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                DDLog.d(TAG, "getFullscreenVideoBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + fullscreenVideoBannerAdId);
                fullscreenVideoBannerAdUtils.put(key, new BaiduAdProvider(baiduAppId, fullscreenVideoBannerAdId));
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                DDLog.d(TAG, "getFullscreenVideoBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + fullscreenTencentAdIds[index]);
                fullscreenVideoBannerAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], fullscreenTencentAdIds[index]));
                break;

            default:
                // The default branch checks hasInitDuoMobGdtAd and builds with tencent fullscreen
                // ids either way.
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    DDLog.d(TAG, "getFullscreenVideoBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + fullscreenTencentAdIds[index]);
                    fullscreenVideoBannerAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], fullscreenTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "getFullscreenVideoBannerAdUtil: 创建视频banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + fullscreenTencentAdIds[index]);
                    fullscreenVideoBannerAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], fullscreenTencentAdIds[index]));
                }
                break;
        }

        // Each branch put an object under key, so the result is non-null.
        return fullscreenVideoBannerAdUtils.get(key);
    }

    /**
     * Unlike most keyed getters here, this one never calls getAccountIndex. The gdt_id_account
     * config has no effect on these objects.
     */
    public static IADUtils getMineBottomBannerAdUtil(EAdSource src) {
        if (mineBottomBannerAdUtils == null) {
            mineBottomBannerAdUtils = new HashMap<>();
        }

        String key = buildCacheKey(src, null);
        IADUtils adUtils = mineBottomBannerAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        // The index is fixed at 1, so the tencent-side branches always read element 1 of
        // tencentAppIds and mineBottomTencentAdIds.
        int index = 1;
        switch (src) {
            case BAIDU: // 百度自己的
                DDLog.d(TAG, "getMineBottomBannerAdUtil: 创建我的banner广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + mineBottomBannerBaiduAdId);
                mineBottomBannerAdUtils.put(key, new BaiduAdUtil(baiduAppId, mineBottomBannerBaiduAdId));
                break;
            case TENCENT: // 腾讯自己的
                DDLog.d(TAG, "getMineBottomBannerAdUtil: 创建我的banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + mineBottomTencentAdIds[index]);
                mineBottomBannerAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], mineBottomTencentAdIds[index]));
                break;
            // mineBottomBannerToutiaoAdId is an alias of spareToutiaoAdId, the same id the loading
            // banner's TOUTIAO branch uses.
            case TOUTIAO: // 抖音/头条的
                DDLog.d(TAG, "getMineBottomBannerAdUtil: 创建我的banner广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                        "，adid=" + mineBottomBannerToutiaoAdId);
                mineBottomBannerAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, mineBottomBannerToutiaoAdId));
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                DDLog.d(TAG, "getMineBottomBannerAdUtil: 创建我的banner广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + mineBottomBannerBaiduAdId);
                mineBottomBannerAdUtils.put(key, new BaiduAdProvider(baiduAppId, mineBottomBannerBaiduAdId));
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                DDLog.d(TAG, "getMineBottomBannerAdUtil: 创建我的banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + mineBottomTencentAdIds[index]);
                mineBottomBannerAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], mineBottomTencentAdIds[index]));
                break;
            // The default branch uses tencent ids at index 1, with hasInitDuoMobGdtAd choosing
            // GdtAdUtils over TencentAdUtil.
            default:
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    DDLog.d(TAG, "getMineBottomBannerAdUtil: 创建我的banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + mineBottomTencentAdIds[index]);
                    mineBottomBannerAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], mineBottomTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "getMineBottomBannerAdUtil: 创建我的banner广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + mineBottomTencentAdIds[index]);
                    mineBottomBannerAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], mineBottomTencentAdIds[index]));
                }
                break;
        }

        // Returns the entry stored above for this source.
        return mineBottomBannerAdUtils.get(key);
    }

    /**
     * Cache for getUserPostNativeAdUtil keyed by source name; destoryUserPostNativeAdUtil destroys
     * its entries and nulls it.
     */
    private static Map<String, IADUtils> userPostNativeAdUtils;
    /**
     * Same cache-then-build flow as the other per-source getters, with the account index fixed at
     * 1.
     */
    public static IADUtils getUserPostNativeAdUtil(EAdSource src) {
        if (userPostNativeAdUtils == null) {
            userPostNativeAdUtils = new HashMap<>();
        }

        String key = buildCacheKey(src, null);
        IADUtils adUtils = userPostNativeAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        // Fixed at 1 as in getMineBottomBannerAdUtil, so only element 1 of
        // userPostNativeTencentAdIds is ever read.
        int index = 1;
        switch (src) {
            case BAIDU: // 百度自己的
                // Log lines from this method start with "mUserPostNativeAdUtil" rather than the
                // method name, so search the log by that prefix.
                DDLog.d(TAG, "mUserPostNativeAdUtil: 创建用户帖子信息流广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + userPostNativeBaiduAdId);
                userPostNativeAdUtils.put(key, new BaiduAdUtil(baiduAppId, userPostNativeBaiduAdId));
                break;
            case TENCENT: // 腾讯自己的
                DDLog.d(TAG, "mUserPostNativeAdUtil: 创建用户帖子信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + userPostNativeTencentAdIds[index]);
                userPostNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], userPostNativeTencentAdIds[index]));
                break;
            case TOUTIAO: // 抖音/头条的
                DDLog.d(TAG, "mUserPostNativeAdUtil: 创建用户帖子信息流广告 src=" + src.name() + "，appid=" + toutiaoAppId +
                        "，adid=" + userPostNativeToutiaoAdId);
                userPostNativeAdUtils.put(key, new ToutiaoAdUtils(toutiaoAppId, userPostNativeToutiaoAdId));
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                DDLog.d(TAG, "mUserPostNativeAdUtil: 创建用户帖子信息流广告 src=" + src.name() + "，appid=" + baiduAppId +
                        "，adid=" + userPostNativeBaiduAdId);
                userPostNativeAdUtils.put(key, new BaiduAdProvider(baiduAppId, userPostNativeBaiduAdId));
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                DDLog.d(TAG, "mUserPostNativeAdUtil: 创建用户帖子信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                        "，adid=" + userPostNativeTencentAdIds[index]);
                userPostNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], userPostNativeTencentAdIds[index]));
                break;
            // The default branch uses tencent ids at index 1, and hasInitDuoMobGdtAd picks the
            // wrapper.
            default:
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    DDLog.d(TAG, "mUserPostNativeAdUtil: 创建用户帖子信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + userPostNativeTencentAdIds[index]);
                    userPostNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], userPostNativeTencentAdIds[index]));
                } else {
                    DDLog.d(TAG, "mUserPostNativeAdUtil: 创建用户帖子信息流广告 src=" + src.name() + "，appid=" + tencentAppIds[index] +
                            "，adid=" + userPostNativeTencentAdIds[index]);
                    userPostNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], userPostNativeTencentAdIds[index]));
                }
                break;
        }

        // Returns the object stored for this source by the switch.
        return userPostNativeAdUtils.get(key);
    }

    /**
     * Cache for getQuitNativeAdUtil keyed by source name; it is cleared by
     * destoryQuitNativeAdUtil.
     */
    private static Map<String, IADUtils> quitNativeAdUtils;
    /**
     * Same cache-then-build flow as the other per-source getters, with index fixed at 1 and no
     * creation logging.
     */
    public static IADUtils getQuitNativeAdUtil(EAdSource src) {
        if (quitNativeAdUtils == null) {
            quitNativeAdUtils = new HashMap<>();
        }

        String key = buildCacheKey(src, null);
        IADUtils adUtils = quitNativeAdUtils.get(key);
        if (adUtils != null) {
            return adUtils;
        }

        // Fixed at 1 regardless of gdt_id_account, so only element 1 of quitNativeTencentAdIds is
        // used.
        int index = 1;
        // There is no TOUTIAO case, so a TOUTIAO source reaches default and gets a tencent-id
        // object, a GdtAdUtils or TencentAdUtil depending on hasInitDuoMobGdtAd.
        switch (src) {
            case BAIDU: // 百度自己的
                quitNativeAdUtils.put(key, new BaiduAdUtil(baiduAppId, ""));
                break;
            case TENCENT: // 腾讯自己的
                quitNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], quitNativeTencentAdIds[index]));
                break;
            case MELNODEX_MAGIC_BAIDU:    // 百度哆啦宝的
                quitNativeAdUtils.put(key, new BaiduAdProvider(baiduAppId, ""));
                break;
            case MELNODEX_MAGIC_TENCENT: // 腾讯哆啦宝的
                quitNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], quitNativeTencentAdIds[index]));
                break;
            default:
                // The same GDT init flag decides the wrapper as in the other tencent-side
                // defaults.
                if (AdManager.getInstance().hasInitDuoMobGdtAd()) {
                    quitNativeAdUtils.put(key, new GdtAdUtils(tencentAppIds[index], quitNativeTencentAdIds[index]));
                } else {
                    quitNativeAdUtils.put(key, new TencentAdUtil(tencentAppIds[index], quitNativeTencentAdIds[index]));
                }
                break;
        }

        // Every path through the switch stores an entry, so the lookup returns it.
        return quitNativeAdUtils.get(key);
    }


    /**
     * Joins enum names into a key. For example, (BAIDU, PICBLOCK) gives "BAIDU_PICBLOCK" and
     * (BAIDU, null) gives "BAIDU". Each getter uses its own map, so equal keys in different
     * getters never collide. Every caller then switches on src, which throws for null, so the
     * null-src branches only serve the lookup that comes first.
     */
    private static String buildCacheKey(EAdSource src, EAdStyle style) {
        if (src == null && style == null) {
            return "";
        } else if (src == null) {
            return style.name();
        } else if (style == null) {
            return src.name();
        } else {
            return src.name() + "_" + style.name();
        }
    }
}
