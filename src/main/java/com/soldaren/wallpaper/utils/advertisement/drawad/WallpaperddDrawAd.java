/*
 * Supplies full-screen Draw ads for a feed, reusing the native-ad feed base class but replacing
 * its fetch and bind steps with Draw-specific ones. Server config sets whether ads show, the first
 * position, the interval and how many displays a cached ad serves. Toutiao is the only source, and
 * the Draw utility is used whatever source is passed. showDrawAd walks the sources, gets an ad
 * from a per-position cache or from the SDK through obtainDrawAd, and hands the result to
 * NativeAdView for binding.
 */
package com.soldaren.wallpaper.utils.advertisement.drawad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;
import com.soldaren.wallpaper.utils.advertisement.nativead.NativeAdView;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;

/**
 * 返回全部由 Draw 类型广告组成的信息流
 */
public class WallpaperddDrawAd extends WallpaperddNativeAd {
    private static final String logTag = "WallpaperddDrawAd";

    // 缓存的广告数据表
    protected SparseArray<DrawAdData> mDrawAdMap = new SparseArray<>();

    public WallpaperddDrawAd(String page) {
        super(page);
    }

    @Override
    public boolean isShowAd() {
        // The decision is cached after the first call, so later config or strategy changes have no
        // effect on this instance.
        if (isShowAd != null) {
            return isShowAd;
        }
        Object isAdShow = ServerConfig.getInstance().getConfig("drawad_enable");
        // A missing switch defaults to 1, so ads show unless the server sends 0.
        boolean isShow = ConvertUtil.convertToInt(isAdShow, 1) != 0;
        if (!isShow) {
            isShowAd = false;
            return false;
        }
        if (AdStrategy.shouldHideAd()) {
            isShowAd = false;
            return false;
        }
        isShowAd = true;
        return true;
    }

    @Override
    protected int getAdValidTimes() {
        Object validTimesObject = ServerConfig.getInstance().getConfig("drawad_ad_valid_times");
        // The default of 0, or any negative value, turns off the forced refetch in obtainDrawAd,
        // so a cached ad is reused for as long as it exists.
        return ConvertUtil.convertToInt(validTimesObject, 0);
    }

    @Override
    public EAdSource[] getAdSource() {
        if (mADSources != null) {
            return mADSources;
        }
        // Only Toutiao is listed, so showDrawAd's loop makes a single attempt.
        mADSources = new EAdSource[]{EAdSource.TOUTIAO};
        return mADSources;
    }

    @Override
    public int getAdInterval() {
        // Defaults to an interval of 6 when the server sends nothing, and getAdStartPos below
        // defaults to 3.
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("drawad_interval"), 6);
    }

    @Override
    public int getAdStartPos() {
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("drawad_startpos"), 3);
    }

    @Override
    public AdSize getAdSize() {
        // Full screen width and height, matching the FULLSCREEN style.
        return new AdSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
    }

    @Override
    public EAdStyle getAdStyle() {
        return EAdStyle.FULLSCREEN;
    }

    /**
     * 使用 getDrawAdUtil() 而不是 getNativeAdUtil()，与广告来源无关
     */
    @Override
    public IADUtils getADUtil(EAdSource source) {
        return AdProvider.getDrawAdUtil();
    }

    /**
     * 不再需要此方法！
     *
     * @deprecated
     */
    @Deprecated
    @Override
    public boolean showNativeAd(Activity activity, @NonNull ViewGroup parentView, int position) {
        // Always returns false, because showDrawAd is this class's entry point.
        return false;
    }

    /**
     * 展示 Draw 广告，返回是否取到了广告数据
     */
    public boolean showDrawAd(Activity activity, @NonNull ViewGroup nativeAdContainer, int startPos) {
        DrawAdData data = null;
        EAdSource source[] = getAdSource();
        boolean show = false;
        for (EAdSource eAdSource : source) {
            data = obtainDrawAd(eAdSource, startPos);
            if (data != null) {
                break;
            }
        }

        // Binding runs even when no source gave data, so in that case NativeAdView receives null.
        bindDrawView(activity, nativeAdContainer, data);
        if (data != null) {
            show = true;
            return show;
        }

        return show;
    }

    private void bindDrawView(Activity activity, @NonNull ViewGroup container, DrawAdData data) {
        NativeAdView.bindDrawAdView(activity, container, data, mPage);
    }

    /**
     * 获取一个 Draw 广告对象
     * 缓存规则：广告有效显示了 getAdValidTimes() 次后重新拉取广告，其余情况从缓存获取，缓存没有时再拉取。
     */
    private DrawAdData obtainDrawAd(EAdSource source, int startPos) {
        int drawValidTimes = getAdValidTimes();
        IADUtils adUtil = getADUtil(source);
        // hasInitDrawAd is checked before initDrawAd is called, as in hasInit below.
        if (!adUtil.hasInitDrawAd()) {
            adUtil.initDrawAd();
        }

        int displayNums = mAdDisplayNums.get(startPos);
        DrawAdData data = null;
        // Example with validTimes 3: the first display finds an empty cache and fetches, and the
        // second reuses that cached ad. On the third, displayNums is 2 and (2+1)%3 is 0, so a
        // fresh ad is fetched, and the sixth and ninth displays do the same.
        if (drawValidTimes > 0 && (displayNums + 1) % drawValidTimes == 0) {
            data = adUtil.getDrawAd();
        } else {
            data = mDrawAdMap.get(startPos);
        }
        // A forced fetch or a cache miss with no result falls back to one more SDK request.
        if (data == null) {
            data = adUtil.getDrawAd();
        }

        // The cache and the count change only on success, so a failed attempt does not advance the
        // refresh cycle.
        if (data != null) {
            mDrawAdMap.put(startPos, data);
            mAdDisplayNums.put(startPos, (displayNums + 1));
        }

        return data;
    }

    /**
     * @param startPos 没用
     * @deprecated
     */
    @Deprecated
    @Override
    protected NativeAdData getNativeAd(EAdSource source, int startPos) {
        return null;
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    protected void bindView(Activity activity, @NonNull ViewGroup nativeAdContainer, NativeAdData data) {
    }

    @Override
    protected String getAdSourceStr() {
        // Matches the Toutiao-only source list.
        return "tt";
    }

    @Override
    protected String getAdStyleStr() {
        return "fullscreen";
    }

    @Override
    public String getVideoAdPlayVideo() {
        return "show";
    }

    /**
     * Returns true only if the utility is already initialised. Otherwise it starts initialisation
     * and returns false, so a caller can poll until it gets true.
     */
    public boolean hasInit() {
        IADUtils adUtil = getADUtil(EAdSource.TOUTIAO);
        if (adUtil.hasInitDrawAd()) {
            return true;
        }
        adUtil.initDrawAd();
        return false;
    }
}
