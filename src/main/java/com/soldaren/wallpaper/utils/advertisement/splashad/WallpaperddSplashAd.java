/*
 * Chooses which ad network serves the splash ad, decides whether the splash is skipped and how
 * long it lasts, and shows it through the matching ad util. The source comes from the server's
 * ordered splashad_src list and is resolved again on each call rather than cached. hideSplashAd
 * depends on that choice, since the alternative Tencent and Baidu sources are skipped until
 * AdStrategy.hasInitDuoMobAd() is true, and getSplashDelayTime uses a short fixed time when the
 * splash is hidden. showSplashAd wraps the caller's listener to forward each event and log clicks
 * and displays.
 */
package com.soldaren.wallpaper.utils.advertisement.splashad;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.splashad.WallpaperSplashAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;
import com.soldaren.wallpaper.utils.advertisement.utils.Utils;

public class WallpaperddSplashAd {
    private static final String logTag = "WallpaperddSplashAd";

    public static EAdSource getSplashAdSource() {
        EAdSource adSource;
        String splashAdSrc = (String) ServerConfig.getInstance().getConfig("splashad_src");
        // Entries are tried in order and the first recognised one (tx, bd or tt, in any case)
        // wins; for "xx|bd|tx" the unknown xx is skipped and Baidu is chosen.
        String[] priorSrcList = splashAdSrc.split("\\|");
        for (String src : priorSrcList) {
            if (src == null) {
                continue;
            }
            if (src.equalsIgnoreCase("tx")) {
                // Under the ad prohibit strategy, Tencent and Baidu are swapped for their
                // MELNODEX_MAGIC versions; Toutiao has no such version.
                if (AdStrategy.isAdProhibit()) {
                    adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
                } else {
                    adSource = EAdSource.TENCENT;
                }
                DDLog.d(logTag, "getSplashAdSource: adSource = " + adSource.name());
                return adSource;
            }
            if (src.equalsIgnoreCase("bd")) {
                if (AdStrategy.isAdProhibit()) {
                    adSource = EAdSource.MELNODEX_MAGIC_BAIDU;
                } else {
                    adSource = EAdSource.BAIDU;
                }
                DDLog.d(logTag, "getSplashAdSource: adSource = " + adSource.name());
                return adSource;
            }
            if (src.equalsIgnoreCase("tt")) {
                adSource = EAdSource.TOUTIAO;
                DDLog.d(logTag, "getSplashAdSource: adSource = " + adSource.name());
                return adSource;
            }
        }
        // With no recognised entry the result falls back to Tencent, swapped under the prohibit
        // strategy just as in the loop.
        if (AdStrategy.isAdProhibit()) {
            adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
        } else {
            adSource = EAdSource.TENCENT;
        }
        DDLog.d(logTag, "getSplashAdSource: adSource = " + adSource.name());
        return adSource;
    }

    // 开屏广告展示时间
    public static int getSplashDelayTime() {
        if (hideSplashAd()) {
            // A hidden splash uses a fixed 3 instead of the configured time.
            return 3;
        }
        int delayTime = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("splashad_delaytime"), 7);
        // Zero or negative values fall back to 7, so "0" gives 7 while "5" gives 5.
        return (delayTime > 0) ? delayTime : 7;
    }

    /**
     * 是否不显示开屏广告
     */
    public static boolean hideSplashAd() {
        boolean ret = false;
        EAdSource adSource = getSplashAdSource();
        // Plain Tencent, Baidu and Toutiao sources depend only on the strategy check; the
        // alternative sources are also hidden until initialisation is reported.
        if (AdStrategy.shouldHideAd()
                || ((adSource == EAdSource.MELNODEX_MAGIC_BAIDU || adSource == EAdSource.MELNODEX_MAGIC_TENCENT) && !AdStrategy.hasInitDuoMobAd())) {
            ret = true;
        }
        DDLog.d(logTag, "hideSplashAd: hideSplashAd = " + ret);
        return ret;
    }

    public static void showSplashAd(Activity act, ViewGroup parentVg, AdSize viewSize,
                                    WallpaperSplashAdListener wallpaperSplashAdListener) {
        // Uses the source resolved from config at call time.
        showSplashAd(act, parentVg, viewSize, getSplashAdSource(), wallpaperSplashAdListener);
    }

    public static void showSplashAd(final Activity act, final ViewGroup parentVg, final AdSize viewSize, final EAdSource adSource,
                                    final WallpaperSplashAdListener wallpaperSplashAdListener) {
        final IADUtils adUtils = AdProvider.getSplashAdUtil(adSource);
        // Each event reaches the caller's listener when one is given; clicks and displays are also
        // logged with the source, the util's ad id and the splash labels.
        adUtils.showSplashAd(act, parentVg, viewSize, new WallpaperSplashAdListener() {
            @Override
            public void onAdClick() {
                if (wallpaperSplashAdListener != null) {
                    wallpaperSplashAdListener.onAdClick();
                }
                Utils.logAdStat(adSource, "click", parentVg, adUtils.getAdId(), "开屏", "start");
            }

            @Override
            public void onAdDismissed() {
                if (wallpaperSplashAdListener != null) {
                    wallpaperSplashAdListener.onAdDismissed();
                }
            }

            @Override
            public void onAdFailed(String error) {
                if (wallpaperSplashAdListener != null) {
                    wallpaperSplashAdListener.onAdFailed(error);
                }
            }

            @Override
            public void onAdPresent() {
                if (wallpaperSplashAdListener != null) {
                    wallpaperSplashAdListener.onAdPresent();
                }
                Utils.logAdStat(adSource, "show", parentVg, adUtils.getAdId(), "开屏", "start");
            }
        });
    }
}
