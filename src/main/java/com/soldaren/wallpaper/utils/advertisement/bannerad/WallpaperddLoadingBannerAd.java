/*
 * Shows a banner ad while content loads and reports its lifecycle to an ILoadingAdListener, so the
 * caller knows when the banner was built, ended or closed by the user. The static state is shared
 * by all instances: one cached bannerView, the counters and a CountDownRunnable. The listener, by
 * contrast, belongs to each instance. showBannerAd clears bannerView and calls preloadBannerAd
 * with its listener. loadBannerView then builds the wrapper, ties the close button, countdown and
 * ad callbacks to that listener, and sends onShow before loading. Each early return in
 * showBannerAd sends onDismiss.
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

public class WallpaperddLoadingBannerAd {
    private static final String TAG = "WallpaperddLoadingBannerAd";
    /**
     * Wrapper built by loadBannerView. Any failed load step sets it back to null, which
     * showBannerAd reads as nothing to show.
     */
    private static ViewGroup bannerView;

    private static int callCount = 0;    // 被调用的次数
    private static int adCount = 0;        // 广告展示的次数

    /**
     * One timer shared by all instances. onAdPresent resets it for the newest banner.
     */
    private static CountDownRunnable countDown;

    /**
     * Per-instance receiver of onShow, onDismiss and forceClosed. When it is null, no callbacks
     * are sent.
     */
    private ILoadingAdListener listener = null;

    //返回广告源
    public static EAdSource getAdSource(){
        // convertToString falls back to "bd", so a missing value selects Baidu, and the value is
        // used below without a null check.
        String adSourceConfig = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("loading_banner_ad_src"), "bd");
        EAdSource adSource;
        // Matching ignores case. When isAdProhibit is true, the MELNODEX_MAGIC variant of the
        // chosen network is used.
        if (adSourceConfig.equalsIgnoreCase("gdt") || adSourceConfig.equalsIgnoreCase("tx")){
            if (AdStrategy.isAdProhibit()) {
                adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
            } else {
                adSource = EAdSource.TENCENT;
            }
            DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());
            return adSource;
        }

        if (adSourceConfig.equalsIgnoreCase("baidu") || adSourceConfig.equalsIgnoreCase("bd")){
            if (AdStrategy.isAdProhibit()) {
                adSource = EAdSource.MELNODEX_MAGIC_BAIDU;
            } else {
                adSource = EAdSource.BAIDU;
            }

            DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());
            return adSource;
        }

        // There is no MELNODEX_MAGIC variant for "tt", so isAdProhibit is not consulted.
        if (adSourceConfig.equalsIgnoreCase("tt")) {
            adSource = EAdSource.TOUTIAO;
            DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());
            return adSource;
        }

        // Reached for any unrecognised value, for example "xyz", which gives Tencent.
        if (AdStrategy.isAdProhibit()) {
            adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
        } else {
            adSource = EAdSource.TENCENT;
        }
        DDLog.d(TAG, "getAdSource: adSource = " + adSource.name());

        return adSource;
    }

    public static IADUtils getLoadingBannerAdUtil() {
        return AdProvider.getLoadingBannerAdUtil(getAdSource());
    }

    public static boolean hideAd() {
        boolean hideAd = false;
        // The ad stays hidden unless loading_banner_ad_enable is non-zero.
        int enableBannerAd = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("loading_banner_ad_enable"), 0);
        if (enableBannerAd == 0 || AdStrategy.shouldHideAd()) { // 配置关闭了横幅广告，不显示广告
            hideAd = true;
        } else if ((getAdSource() == EAdSource.MELNODEX_MAGIC_BAIDU || getAdSource() == EAdSource.MELNODEX_MAGIC_TENCENT) && !AdStrategy.hasInitDuoMobAd()) {
            hideAd = true;
        }

        DDLog.d(TAG, "hideAd: hideAd = " + hideAd);
        return hideAd;
    }

    /**
     * Set this before showBannerAd, because the current listener is captured in the banner's
     * callbacks when the banner is built. A later change does not reach a banner that already
     * exists.
     */
    public void setLoadingNativeAdListener(ILoadingAdListener listener) {
        this.listener = listener;
    }

    /**
     * callCount为调用计数，如果达到展示要求，并且广告加载成功，将显示在parent view中
     */
    public void showBannerAd(ViewGroup parent) {
        // Whenever no banner will be placed, the caller is told to move on through onDismiss.
        if (parent == null || hideAd()) {
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }

        // Counted only after the hide check, so hidden calls do not advance the schedule.
        callCount++;

        // 未到起始次数、不在间隔位置上，或者超过了最大的广告数，不显示广告
        if (adCount >= getBannerAll() || callCount < getBannerStart() ||
                ((callCount - getBannerStart()) % (getBannerInterval() + 1) != 0)) {
            parent.removeAllViews();

            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }

        // Counted before the load, so failed loads also count.
        adCount++;

        // 重新开始预加载
        bannerView = null;
        preloadBannerAd(listener);

        // Null when ads are hidden, when MainActivity has no instance, or when the ad data or its
        // view is missing. onShow has not been sent in any of these cases.
        if (bannerView == null) {
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }

        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }

        // A view can have only one parent, so the banner is detached first. By this point
        // loadBannerView has already sent onShow.
        if (bannerView.getParent() != null) {
            if (! (bannerView.getParent() instanceof ViewGroup)) {
                if (listener != null) {
                    listener.onDismiss();
                }
                return;
            }
            ((ViewGroup)bannerView.getParent()).removeView(bannerView);
        }

        parent.addView(bannerView);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Preloads with no callbacks, so a banner built this way sends no listener events.
     */
    public static void preloadBannerAd() {
        preloadBannerAd(null);
    }

    public static void preloadBannerAd(final ILoadingAdListener listener) {

        // 必须要有activity的实例
        // 已有bannerview时不加载，并清空bannerview
        if (hideAd() || MainActivity.getInstance() == null || bannerView != null) {
            bannerView = null;
            return;
        }
        IBannerAdData bannerAdData = getLoadingBannerAdUtil().getBannerAdData(MainActivity.getInstance(), null);
        loadBannerView(MainActivity.getInstance(), bannerAdData, listener);
    }

    /**
     * Fixed schedule: show from the first call, with no limit and no gap. Server config is not
     * read for these values.
     */
    public static int getBannerStart() {
        return 1;
    }

    public static int getBannerAll() {
        return Integer.MAX_VALUE;
    }

    public static int getBannerInterval() {
        return 0;
    }

    private static void loadBannerView(final Context context, final IBannerAdData adData, final ILoadingAdListener listener) {
        // Each failed step resets bannerView to null, so showBannerAd sees the failure and sends
        // onDismiss.
        if (adData == null) {
            bannerView = null;
            return;
        }
        final View view = adData.getView();
        if (view == null) {
            bannerView = null;
            return;
        }

        if (view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            } else {
                bannerView = null;
                return;
            }
        }

        bannerView = (ViewGroup) View.inflate(context, R.layout.wallpaperdd_native_banner_ad_view, null);
        FrameLayout bannerAdFl = bannerView.findViewById(R.id.banner_ad_fl);
        final TextView countDownView = bannerView.findViewById(R.id.count_down_tv);
        final ImageView closeView = bannerView.findViewById(R.id.ad_close_iv);
        countDownView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        // A user close hides the banner, stops the timer and reports forceClosed rather than
        // onDismiss.
        closeView.setOnClickListener(v -> {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }

            if (countDown != null) {
                countDown.stop();
            }

            if (listener != null) {
                listener.forceClosed();
            }
        });

        adData.setAdViewListener(new IBannerAdListener() {
            @Override
            public void onAdPresent() {
                if (countDown == null) {
                    countDown = new CountDownRunnable();
                }

                closeView.setVisibility(View.VISIBLE);

                // Display time in seconds, 5 by default. When it runs out, the banner is hidden
                // and onDismiss fires. A value of 0 or less starts no timer, leaving dismissal to
                // the close button or the ad's own callbacks.
                int time = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("loading_banner_ad_duration"), 5);
                if (time > 0) {
                    countDownView.setVisibility(View.VISIBLE);
                    countDown.reset(time, countDownView);
                    countDown.setCountDownListener(() -> {
                        if (bannerView != null) {
                            bannerView.setVisibility(View.GONE);
                        }

                        if (listener != null) {
                            listener.onDismiss();
                        }
                    });
                    countDown.start();
                }
                Utils.logAdStat(adData.getAdSource(), "show",
                        adData.getView(), adData.getAdId(), "壁纸展示页面", "loading_banner");
            }

            // The ad's own dismissal stops the shared timer and reports onDismiss.
            @Override
            public void onAdDismissed() {
                if (countDown != null) {
                    countDown.stop();
                }

                if (listener != null) {
                    listener.onDismiss();
                }
            }

            // A load failure is reported as onDismiss, so the caller carries on as if the ad had
            // ended.
            @Override
            public void onAdFailed(String msg) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onAdClick() {
                Utils.logAdStat(adData.getAdSource(), "click",
                        adData.getView(), adData.getAdId(), "壁纸展示页面", "banner");
            }
        });

        // onShow fires once the ad view is placed and before loadData. It signals that a banner
        // was built, while onAdPresent marks the actual presentation.
        bannerAdFl.addView(view);
        if (listener != null) {
            listener.onShow();
        }

        adData.loadData();

        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the shared banner only from the parent that holds it, then stops the timer. No
     * listener callback is sent.
     */
    public void destoryBannerView(ViewGroup parent) {
        if (parent != null && bannerView != null && bannerView.getParent() == parent) {
            parent.removeView(bannerView);
        }

        if (countDown != null) {
            countDown.stop();
        }
    }

    /**
     * onShow means a banner was built. onDismiss covers no banner, a failed load, an ad dismissal
     * or the end of the timer. forceClosed means the user pressed close.
     */
    public interface ILoadingAdListener {
        void onShow();
        void onDismiss();
        void forceClosed();
    }

}
