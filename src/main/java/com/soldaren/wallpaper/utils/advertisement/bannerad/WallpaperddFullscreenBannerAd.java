/*
 * Shows a banner ad on the wallpaper display page. Server config keys choose the ad network, turn
 * the ad on or off and space out how often it appears. The static state is shared by every
 * instance: one cached bannerView, the call and shown counters, and one CountDownRunnable.
 * showBannerAd counts each call and applies the start/interval/limit rule. It then clears
 * bannerView and calls preloadBannerAd, which builds a fresh wrapper through loadBannerView, and
 * moves that wrapper into the given parent. loadBannerView wires the close button and an ad
 * listener whose countdown hides the banner when it runs out.
 */
package com.soldaren.wallpaper.utils.advertisement.bannerad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.bannerad.IBannerAdData;
import com.soldaren.common.advertisement.bannerad.IBannerAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;
import com.soldaren.wallpaper.utils.advertisement.utils.CountDownRunnable;
import com.soldaren.wallpaper.utils.advertisement.utils.Utils;

public class WallpaperddFullscreenBannerAd {

    private static final String TAG = "WallpaperddFullscreenBannerAd";
    /**
     * Wrapper inflated by loadBannerView around the ad's own view. It stays null when loading was
     * skipped, and showBannerAd reads that as nothing to show.
     */
    private static ViewGroup bannerView;

    private static int showCount = 0;    // 被调用的次数
    private static int adShownCount = 0;        // 广告展示的次数

    /**
     * Shared by every banner built here. A new banner's onAdPresent resets the same timer, and the
     * close button or destoryBannerView stops whichever run is active.
     */
    private static CountDownRunnable countDown;

    //返回广告源
    public static EAdSource getAdSource(){
        String adSourceConfig = (String) ServerConfig.getInstance().getConfig("banner_ad_src");
        EAdSource adSource;
        // Matching ignores case, so "GDT" and "Tx" both select Tencent. When isAdProhibit is true,
        // the MELNODEX_MAGIC variant of the same network is chosen instead.
        if (adSourceConfig != null && (adSourceConfig.equalsIgnoreCase("gdt") || adSourceConfig.equalsIgnoreCase("tx"))){
            if (AdStrategy.isAdProhibit()) {
                adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
            } else {
                adSource = EAdSource.TENCENT;
            }
            DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());

            return adSource;
        }

        if (adSourceConfig != null && (adSourceConfig.equalsIgnoreCase("baidu") || adSourceConfig.equalsIgnoreCase("bd"))){
            if (AdStrategy.isAdProhibit()) {
                adSource = EAdSource.MELNODEX_MAGIC_BAIDU;
            } else {
                adSource = EAdSource.BAIDU;
            }

            DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());
            return adSource;
        }

        // The "tt" source has no MELNODEX_MAGIC variant, so isAdProhibit is not consulted here.
        if (adSourceConfig != null && adSourceConfig.equalsIgnoreCase("tt")) {
            adSource = EAdSource.TOUTIAO;
            DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());
            return adSource;
        }

        // Any other value, for example "xyz" or a null config, ends up here with the same choice
        // that "gdt" gives.
        if (AdStrategy.isAdProhibit()) {
            adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
        } else {
            adSource = EAdSource.TENCENT;
        }
        DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());

        return adSource;
    }

    /**
     * The source is resolved again on each call, so a config change takes effect on the next load.
     */
    public static IADUtils getFullscreenVideoBannerAdUtil() {
        return AdProvider.getFullscreenVideoBannerAdUtil(getAdSource());
    }

    public static boolean hideAd() {
        boolean hideAd = false;
        // With the default of 0, the banner stays hidden unless banner_ad_enable is set to a
        // non-zero value.
        int enableBannerAd = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("banner_ad_enable"), 0);
        if (enableBannerAd == 0 || AdStrategy.shouldHideAd()) { // 配置关闭了横幅广告，不显示广告
            hideAd = true;
        } else if((getAdSource() == EAdSource.MELNODEX_MAGIC_BAIDU || getAdSource() == EAdSource.MELNODEX_MAGIC_TENCENT) && !AdStrategy.hasInitDuoMobAd()) {
            hideAd = true;
        }

        DDLog.d(TAG, "hideAd: hideAd = " + hideAd);
        return hideAd;
    }

    /**
     * showCount为调用计数，如果达到展示要求，并且广告加载成功，将显示在parent view中
     */
    public void showBannerAd(ViewGroup parent) {

        if (parent == null) {
            return;
        }

        if (hideAd()) {
            return;
        }

        // The counter advances only after the hide check passes, so calls made while ads are
        // hidden do not move the schedule.
        showCount++;

        // 未到起始次数、不在间隔位置上，或者超过了最大的广告数，不显示广告
        if (adShownCount >= getBannerAll() || showCount < getBannerStart() ||
                ((showCount - getBannerStart()) % (getBannerInterval() + 1) != 0)) {
            // Clearing the parent on a skipped slot removes a banner placed by an earlier call.
            parent.removeAllViews();
            return;
        }

        // Counted before loading, so a slot whose ad fails to load still counts toward
        // banner_ad_all.
        adShownCount++;

        // 重新开始预加载
        bannerView = null;
        preloadBannerAd();

        // Stays null when ads are hidden, when MainActivity has no instance, or when the ad data
        // or its view is missing.
        if (bannerView == null) {
            return;
        }

        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }

        // An Android view can have only one parent, so the banner is detached from its old parent
        // before addView. A parent that is not a ViewGroup cannot be detached from, and the show
        // is dropped.
        if (bannerView.getParent() != null) {
            if (! (bannerView.getParent() instanceof ViewGroup)) {
                return;
            }
            ((ViewGroup)bannerView.getParent()).removeView(bannerView);
        }

        parent.addView(bannerView);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the shared bannerView using MainActivity as the context. It does nothing while a
     * banner already exists, so repeated preloads do not stack loads.
     */
    public static void preloadBannerAd() {

        // 必须要有activity的实例
        // 已有bannerview时不再加载
        if (hideAd() || MainActivity.getInstance() == null || bannerView != null) {
            return;
        }

        IBannerAdData bannerAdData = getFullscreenVideoBannerAdUtil().getBannerAdData(MainActivity.getInstance(), null);

        loadBannerView(MainActivity.getInstance(), bannerAdData);
    }

    public static int getBannerStart() {
        // Defaults to 3. Zero or a negative value is raised to 1, so the schedule can still begin.
        int bannerStart = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("banner_ad_start"), 3);
        if (bannerStart <= 0) {
            bannerStart = 1;
        }
        return bannerStart;
    }

    public static int getBannerAll() {
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("banner_ad_all"), 5);
    }

    public static int getBannerInterval() {
        // This is the number of skipped calls between shows. Negative values are clamped to 0,
        // which keeps the modulus divisor in showBannerAd at 1 or more.
        int interval = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("banner_ad_interval"), 0);
        if (interval < 0) {
            interval = 0;
        }

        return interval;
    }

    private static void loadBannerView(final Context context, final IBannerAdData adData) {
        if (adData == null) {
            return;
        }
        final View view = adData.getView();
        if (view == null) {
            return;
        }

        // The ad view is detached from any earlier parent before it goes into banner_ad_fl,
        // because of the same one-parent rule.
        if (view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            } else {
                return;
            }
        }

        bannerView = (ViewGroup) View.inflate(context, R.layout.wallpaperdd_native_banner_ad_view, null);
        FrameLayout bannerAdFl = bannerView.findViewById(R.id.banner_ad_fl);
        final TextView countDownView = bannerView.findViewById(R.id.count_down_tv);
        final ImageView closeView = bannerView.findViewById(R.id.ad_close_iv);
        // The countdown and the close button stay hidden until the ad reports onAdPresent.
        countDownView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        // Closing only hides the wrapper and stops the timer. The wrapper stays in its parent
        // until destoryBannerView or the next showBannerAd removes it.
        closeView.setOnClickListener(v -> {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
            if (countDown != null) {
                countDown.stop();
            }
        });

        adData.setAdViewListener(new IBannerAdListener() {
            @Override
            public void onAdPresent() {
                if (countDown == null) {
                    countDown = new CountDownRunnable();
                }

                closeView.setVisibility(View.VISIBLE);

                // Seconds the banner stays before the countdown hides it, 5 by default. A value of
                // 0 or less starts no timer, and the banner stays until closed, while the close
                // button is still shown.
                int time = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("BANNER_AD_DURATION"), 5);
                if (time > 0) {
                    countDownView.setVisibility(View.VISIBLE);
                    countDown.reset(time, countDownView);
                    countDown.setCountDownListener(() -> {
                        if (bannerView != null) {
                            bannerView.setVisibility(View.GONE);
                        }
                    });
                    countDown.start();
                }
                Utils.logAdStat(adData.getAdSource(), "show",
                        adData.getView(), adData.getAdId(), "壁纸展示页面", "banner");
            }

            @Override
            public void onAdDismissed() {
                if (countDown != null) {
                    countDown.stop();
                }
            }

            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdClick() {
                Utils.logAdStat(adData.getAdSource(), "click",
                        adData.getView(), adData.getAdId(), "壁纸展示页面", "banner");
            }
        });

        // The listener is attached before loadData, so callbacks fired while loading reach it.
        bannerAdFl.addView(view);
        adData.loadData();

        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the shared banner only when it sits in this parent, so a call with a different
     * parent leaves it in place. The shared countdown is stopped in either case.
     */
    public void destoryBannerView(ViewGroup parent) {
        if (parent != null && bannerView != null && bannerView.getParent() == parent) {
            parent.removeView(bannerView);
        }

        if (countDown != null) {
            countDown.stop();
        }
    }
}
