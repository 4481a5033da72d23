/*
 * Decides where native ads go in a list, which ad networks to ask, and what ad data to show at
 * each slot. Subclasses supply the configuration values and the per-network ad utility. The
 * constructor caches the start position and interval. Style, source list, autoplay mode and the
 * show decision are cached on first use, and clearCache resets them together. Adapter code calls
 * getAdCount, isAdPos and the frontAdNum methods for layout. showNativeAd then tries the sources
 * in order: getNativeAd returns cached or fresh data for the position, and bindView draws it.
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;

public abstract class WallpaperddNativeAd implements IAdapterNativeAd {
    private static final String TAG = "WallpaperddNativeAd";
    /**
     * The ad data last returned for each ad position, reused on later binds of that position.
     */
    protected SparseArray<NativeAdData> mAdMap;
    /**
     * Counts the successful getNativeAd results for each position. This count drives the refresh
     * cycle.
     */
    protected SparseIntArray mAdDisplayNums;
    private EAdStyle adStyle;
    protected String mPage;
    private int adStartPos;
    private int adInterval;
    protected EAdSource[] mADSources;
    /**
     * Null until videoAdAutoPlay computes it, and reset to null by clearCache.
     */
    private Boolean autoPlayVideo;
    /**
     * Null until isShowAd computes it. It is public and is reset by clearCache.
     */
    public Boolean isShowAd;

    public abstract IADUtils getADUtil(EAdSource source);

    protected abstract String getAdSourceStr();

    protected abstract String getAdStyleStr();

    protected abstract int getAdValidTimes();

    public abstract String getVideoAdPlayVideo();

    public abstract AdSize getAdSize();

    public abstract int getAdInterval();

    public abstract int getAdStartPos();

    public WallpaperddNativeAd(String page) {
        mPage = page;
        // These calls run the subclass overrides before subclass field initializers have run, so
        // the overrides must not depend on subclass fields. The values stay fixed until
        // clearCache.
        adStartPos = getAdStartPos();
        adInterval = getAdInterval();
        mAdMap = new SparseArray<>();
        mAdDisplayNums = new SparseIntArray();
    }

    /**
     * 绑定数据与广告view
     *
     * @param activity
     * @param container
     * @param adData
     */
    protected void bindView(Activity activity, @NonNull ViewGroup container, NativeAdData adData) {
        // Only PICBLOCK uses the block layout; FULLLINE and FULLSCREEN both take the full-line
        // layout.
        if (getAdStyle() == EAdStyle.PICBLOCK) {
            NativeAdView.showPicBlockAd(activity, container, adData, mPage, videoAdAutoPlay());
        } else {
            NativeAdView.showFillLineAd(activity, container, adData, mPage, videoAdAutoPlay());
        }
    }

    /**
     * Rereads the start position and interval, and drops the lazy caches so the next calls read
     * server config again. Per-position ad data and display counts are kept.
     */
    public void clearCache() {
        adStartPos = getAdStartPos();
        adInterval = getAdInterval();
        adStyle = null;
        mADSources = null;
        autoPlayVideo = null;
        isShowAd = null;
    }

    public EAdStyle getAdStyle() {
        if (adStyle != null) {
            return adStyle;
        }

        adStyle = getAdStyle(getAdStyleStr());
        return adStyle;
    }

    @Override
    public int getAdCount(int listSize, int columnNum) {
        // A negative start or a non-positive interval turns ads off. This also keeps the division
        // below from dividing by zero.
        if (!isShowAd() || adStartPos < 0 || adInterval <= 0) {
            return 0;
        }
        int startPos = adStartPos;
        int interval = adInterval;
        if (getAdStyle() == EAdStyle.FULLLINE) {
            // 平铺广告，一行显示一个广告
            startPos *= columnNum;
            interval *= columnNum;
        }
        if (listSize < startPos + 1) {
            return 0;
        } else {
            // With start 6 and interval 10, listSize 30 gives (30-6-1)/10+1 = 3 and listSize 7
            // gives 1. listSize 6 gives 0, because an ad needs at least one item past the start.
            return (listSize - startPos - 1) / interval + 1;
        }
    }

    /**
     * 获取 pos 前的广告数量，包括pos
     * 注意：返回的数量包括了 pos 位置的广告
     * @param pos
     * @return
     */
    @Override
    public int frontAdNum(int pos, int columnNum) {
        if (!isShowAd()) {
            return 0;
        }

        /**returns the number of ads that's less or equal than pos
         * if pos is ad, then pos's ad is returned.
         * 由于pos可能是广告位置，所以在计算adStartPos 和adInterval 时需要 +1;
         */
        int startPos = adStartPos;
        int interval = adInterval;

        if (getAdStyle() == EAdStyle.FULLLINE) {
            // 平铺广告，一行显示一个广告
            startPos *= columnNum;
            interval *= columnNum;
        }

        if (pos < startPos) {
            return 0;
        } else {
            // Here pos counts ads as well, so each cycle spans interval+1 slots. With start 6 and
            // interval 10, pos 5 gives 0, pos 6 to 16 give 1, and pos 17 gives 2.
            return (pos - startPos)/(interval + 1) + 1;
        }
    }

    /**
     * pos是列表中的数组位置，所以在计算adStartPos 和adInterval 时不需要 +1;
     * @param pos
     * @param columnNum
     * @return
     */
    @Override
    public int frontAdNumForListPos(int pos, int columnNum) {
        if (!isShowAd() || adInterval <= 0) {
            return 0;
        }

        int startPos = adStartPos;
        int interval = adInterval;

        if (getAdStyle() == EAdStyle.FULLLINE) {
            // 平铺广告，一行显示一个广告
            startPos *= columnNum;
            interval *= columnNum;
        }

        if (pos < startPos) {
            return 0;
        } else {
            // Here pos counts only content items, so each cycle spans interval items. With start 6
            // and interval 10, pos 6 to 15 give 1, and pos 16 gives 2.
            return (pos - startPos)/interval + 1;
        }
    }

    /**
     * 判断广告位置，是否应该在pos处显示广告
     *
     * @param pos
     * @return
     */
    @Override
    public boolean isAdPos(int pos, int columnNum) {
        if (!isShowAd()) {
            return false;
        }
        int startPos = adStartPos;
        int interval = adInterval;
        if (getAdStyle() == EAdStyle.FULLLINE) {
            // 平铺广告，一行显示一个广告
            startPos *= columnNum;
            interval *= columnNum;
        }
        if (pos < startPos) {
            return false;
        }

        // Uses the same interval+1 stride as frontAdNum. With start 6 and interval 10, the ad
        // slots are 6, 17 and 28.
        return (pos - startPos) % (interval + 1) == 0;
    }

    public boolean isShowAd() {
        // For full-line style the field is never set here. getNativeAd applies the hide and
        // prohibit checks on each request instead.
        if (getAdStyle() == EAdStyle.FULLLINE) {
            // 平铺广告，广告是否展示，在获取广告时决定
            return true;
        }
        if (isShowAd != null) {
            return isShowAd;
        }
        isShowAd = !AdStrategy.shouldHideAd();

        // 禁止广告版本，未初始化多盟时延迟初始化，isShowAd 置为 false
        if (isShowAd && AdStrategy.isAdProhibit() && !AdStrategy.hasInitDuoMobAd()) {
            isShowAd = false;
            AdStrategy.initDDMagicSDK();
        }

        // Walks the sources in order, initialising each SDK it passes, and stops at the first one
        // already initialised. A Tencent source without storage permission sets false but the loop
        // goes on, so the last source examined decides. [TENCENT, BAIDU] without permission ends
        // true, while [BAIDU, TENCENT] with Baidu not yet initialised ends false.
        if (isShowAd) {
            EAdSource[] allSources = getAdSource();
            for (EAdSource source : allSources) {
                IADUtils adUtil = getADUtil(source);
                // 使用广点通需要存储权限，如果无该权限则不显示广点通的广告
                if ((source == EAdSource.TENCENT || source == EAdSource.MELNODEX_MAGIC_TENCENT) && !PermissionUtil.hasStoragePermissions()) {
                    isShowAd = false;
                } else {
                    isShowAd = true;
                    //同时初始化没有初始化的广告sdk
                    if ((source == EAdSource.TENCENT || source == EAdSource.MELNODEX_MAGIC_TENCENT) && isGDTUnifiedAd2()) {
                        if (!adUtil.hasInitNativeUnifiedAd()) {
                            adUtil.initNativeUnifiedAd();
                        } else {
                            break;
                        }
                    } else {
                        if (!adUtil.hasInitNativeAd()) {
                            adUtil.initNativeAd();
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        DDLog.d(TAG, "isShowAd: isShowAd = " + isShowAd);
        return isShowAd;
    }

    /**
     * 是否广点通使用2.0接口，默认不使用
     *
     * @return
     */
    public boolean isGDTUnifiedAd2() {
        return false;
    }

    /**
     * 在广告位上，展示广告
     *
     * @param activity 容器view所在的activity
     * @param container 广告容器
     * @param position 广告位置
     * @return true: 显示广告成功；
     *         false: 显示广告失败；
     */
    @Override
    public boolean showNativeAd(Activity activity, @NonNull ViewGroup container, int position) {
        EAdSource[] allSources = getAdSource();
        NativeAdData nativeAdData = null;
        // Uses the first source that returns data. bindView is called even when every source
        // returns null, so overrides must accept null data; the loading subclass handles it by
        // dismissing.
        for (EAdSource source : allSources) {
            nativeAdData = getNativeAd(source, position);
            if (nativeAdData != null) {
                break;
            }
        }
        bindView(activity, container, nativeAdData);

        return nativeAdData != null;
    }

    /**
     * 广告位置 pos 处获取广告
     * @param source
     * @param pos
     * @return
     */
    protected NativeAdData getNativeAd(EAdSource source, int pos) {
        //平铺广告需要隐藏时，直接返回
        if (getAdStyle() == EAdStyle.FULLLINE && AdStrategy.shouldHideAd()) {
            return null;
        }

        //当用户在禁止广告版本，且未初始化多盟时，平铺广告直接返回，不显示广告
        if (getAdStyle() == EAdStyle.FULLLINE && AdStrategy.isAdProhibit() && !AdStrategy.hasInitDuoMobAd()) {
            return null;
        }

        NativeAdData bannerAdData;

        //第有效次，创建新的广告
        int validNum = 0;
        if (source == EAdSource.BAIDU || source == EAdSource.MELNODEX_MAGIC_BAIDU) {
            int adIntervalNum = ConvertUtil.convertToInt(StatisticsHelper.getConfigParams(CommonUtils.getAppContext(), "baidu_ad_policy_new"), 1);
            if (adIntervalNum == 2) {
                validNum = 1;
            } else {
                validNum = 0;
            }
        } else {
            validNum = getAdValidTimes();
        }

        IADUtils adUtil = getADUtil(source);
        //初始化广告
        if ((source == EAdSource.TENCENT || source == EAdSource.MELNODEX_MAGIC_TENCENT) && isGDTUnifiedAd2()) {
            if (!adUtil.hasInitNativeUnifiedAd()) {
                adUtil.initNativeUnifiedAd();
            }
        } else {
            if (!adUtil.hasInitNativeAd()) {
                adUtil.initNativeAd();
            }
        }
        // SparseIntArray.get returns 0 for a position that has never been shown.
        int showNum = mAdDisplayNums.get(pos);
        //第几次创建新的广告
        if (validNum > 0 && ((showNum + 1) % validNum == 0)) {
            if ((source == EAdSource.TENCENT || source == EAdSource.MELNODEX_MAGIC_TENCENT) && isGDTUnifiedAd2()) {
                bannerAdData = adUtil.getNativeUnifiedAD();
            } else {
                bannerAdData = adUtil.getNativeAd();
            }
        } else {
            bannerAdData = mAdMap.get(pos);
        }

        //没有广告则创建
        if (bannerAdData == null) {
            if ((source == EAdSource.TENCENT || source == EAdSource.MELNODEX_MAGIC_TENCENT) && isGDTUnifiedAd2()) {
                bannerAdData = adUtil.getNativeUnifiedAD();
            } else {
                bannerAdData = adUtil.getNativeAd();
            }
        }

        // Only successful results are cached and counted, so a failed fetch does not move the
        // refresh cycle forward.
        if (bannerAdData != null) {
            mAdMap.put(pos, bannerAdData);
            mAdDisplayNums.put(pos, showNum + 1);
        }
        return bannerAdData;
    }

    public EAdSource[] getAdSource() {
        if (mADSources != null) {
            return mADSources;
        }

        // This default replaces any entry that is unknown or empty.
        EAdSource defaultAdSource = EAdSource.BAIDU;
        if (AdStrategy.isAdProhibit()) {
            defaultAdSource = EAdSource.MELNODEX_MAGIC_BAIDU;
        }

        String imageNativeAdSource = getAdSourceStr();
        if (imageNativeAdSource == null) {
            imageNativeAdSource = "";
        }

        // The pipe is escaped because split takes a regex. "tt|bd" yields TOUTIAO then a Baidu
        // source. An empty string yields one empty entry and so one default source. A string of
        // only pipes yields an empty array, which is replaced below.
        String[] allSources = imageNativeAdSource.split("\\|");
        if (allSources.length == 0) {
            allSources = new String[1];
            allSources[0] = "";
        }
        mADSources = new EAdSource[allSources.length];

        for (int i = 0; i < mADSources.length; i++) {
            String sourceStr = allSources[i];
            if (sourceStr == null) {
                mADSources[i] = defaultAdSource;
                continue;
            }

            // When ads are prohibited, Tencent and Baidu map to their MELNODEX_MAGIC versions.
            // Toutiao and melnodex are never remapped.
            if (sourceStr.equalsIgnoreCase("tx")) {
                EAdSource adsource = EAdSource.TENCENT;
                if (AdStrategy.isAdProhibit()) {
                    adsource = EAdSource.MELNODEX_MAGIC_TENCENT;
                }
                mADSources[i] = adsource;
            } else if (sourceStr.equalsIgnoreCase("bd")) {
                EAdSource adsource = EAdSource.BAIDU;
                if (AdStrategy.isAdProhibit()) {
                    adsource = EAdSource.MELNODEX_MAGIC_BAIDU;
                }
                mADSources[i] = adsource;
            } else if (sourceStr.equalsIgnoreCase("qh")) {
                // qh 替换为广点通
                EAdSource adsource = EAdSource.TENCENT;
                if (AdStrategy.isAdProhibit()) {
                    adsource = EAdSource.MELNODEX_MAGIC_TENCENT;
                }
                mADSources[i] = adsource;
            } else if (sourceStr.equalsIgnoreCase("tt")) {
                EAdSource adsource = EAdSource.TOUTIAO;
                mADSources[i] = adsource;
            } else if (sourceStr.equalsIgnoreCase("melnodex")) { //多多的广告
                EAdSource adsource = EAdSource.MELNODEX;
                mADSources[i] = adsource;
            } else {
                mADSources[i] = defaultAdSource;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (EAdSource source : mADSources) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(source.name());
        }
        DDLog.d(TAG, "getAdSource: " + sb.toString());

        return mADSources;
    }

    /**
     * A switch on a null String throws NullPointerException. Any value not matched below gives
     * PICBLOCK.
     */
    public EAdStyle getAdStyle(@NonNull String adStyleStr) {
        DDLog.d(TAG, "getAdStyle: adStyleStr = " + adStyleStr);
        EAdStyle adStyle;
        switch (adStyleStr) {
            case "picblock":
                adStyle = EAdStyle.PICBLOCK;
                break;
            case "fullline":
                adStyle = EAdStyle.FULLLINE;
                break;
            case "fullscreen":
                adStyle = EAdStyle.FULLSCREEN;
                break;
            default:
                adStyle = EAdStyle.PICBLOCK;
                break;
        }
        return adStyle;
    }

    /**
     * 视频自动播放
     * @return true: 自动播放
     *         false: 点击播放
     */
    public boolean videoAdAutoPlay() {
        if (autoPlayVideo != null) {
            return autoPlayVideo;
        }

        // Only the exact value "click" turns autoplay off; null or any other text autoplays.
        autoPlayVideo = true;
        String playMode = getVideoAdPlayVideo();
        if (playMode != null && playMode.equals("click")) {
            autoPlayVideo = false;
        }
        return autoPlayVideo;
    }

    /**
     * Empty in the base class. The loading subclass overrides it to stop its countdown and
     * animation, after calling super.
     */
    public void destory() {

    }
}
