/*
 * Shows a single banner ad at the bottom of the mine page, picking its ad SDK from server config
 * and hiding it by a server switch and the global ad strategy. The ad view and the page name live
 * in static fields shared by all instances, so creating a new instance also changes the page name
 * used in ad statistics. showBannerAd clears the shared view, rebuilds it through preloadBannerAd
 * and bindAdView using MainActivity's instance as the context, then moves it into the given
 * container. destroyBannerView detaches it again, and the listener tells the caller when an ad is
 * placed or dismissed.
 */
package com.soldaren.wallpaper.utils.advertisement.bannerad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.bannerad.IBannerAdData;
import com.soldaren.common.advertisement.bannerad.IBannerAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;
import com.soldaren.wallpaper.utils.advertisement.utils.Utils;

/**
 * 我的页底部 banner 广告，广告来源由服务端配置决定
 * 一个 view，显示的时候 add view，不显示的时候 remove view。
 */
public class WallpaperddMineBottomBannerAd {
    private static final String logTag = "WallpaperddMineBottomBannerAd";
    /**
     * Every constructor writes this and the show and click stats read it, so the most recently
     * created instance names the page for all of them.
     */
    private static String pageName = "";
    /**
     * Holds the inflated wrapper layout with the SDK view inside, and null means no ad is ready.
     * Pointing it at a new wrapper leaves any earlier wrapper in whatever container still holds
     * it.
     */
    private static ViewGroup bannerView;
    private ILoadingAdListener loadingListener = null;

    /**
     * onShow is called once the SDK view is added to the wrapper, and onDismiss is called when
     * nothing can be shown or the SDK reports a failure or dismissal.
     */
    public interface ILoadingAdListener{
        void onShow();
        void forceClosed();
        void onDismiss();
    }

    public WallpaperddMineBottomBannerAd(String page){
        pageName = page;
    }

    private static boolean shouldHideBannerAd() {
        Object isAdShow = ServerConfig.getInstance().getConfig("mine_bottom_banner_ad_enable");
        // Hidden when the switch is missing or 0, when the global strategy hides ads, or when a
        // MELNODEX_MAGIC source is chosen but that SDK is not initialised.
        boolean hideAd = ConvertUtil.convertToInt(isAdShow, 0) == 0 ||
                AdStrategy.shouldHideAd() ||
                (getAdSource() == EAdSource.MELNODEX_MAGIC_BAIDU || getAdSource() == EAdSource.MELNODEX_MAGIC_TENCENT)
                    && !AdStrategy.hasInitDuoMobAd();
        DDLog.d(logTag, "hideAd: hideAd = " + hideAd);
        return hideAd;
    }

    /**
     * 获取广告来源
     */
    public static EAdSource getAdSource() {
        // Config is read on every call, so later checks such as the close-button rule see the
        // current value, not the value the ad was built with.
        Object adSourceConfig = ServerConfig.getInstance().getConfig("mine_bottom_banner_ad_src");
        String adPlan = ConvertUtil.convertToString(adSourceConfig, "tx");
        EAdSource adSource;
        // Example: "BD" with ads prohibited gives MELNODEX_MAGIC_BAIDU, while "tt" gives TOUTIAO
        // because that branch ignores the prohibit flag. An unknown value such as "xyz" is treated
        // like "tx".
        if (adPlan.equalsIgnoreCase("gdt") || adPlan.equalsIgnoreCase("tx")) {
            if (AdStrategy.isAdProhibit()) {
                adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
            } else {
                adSource = EAdSource.TENCENT;
            }
        } else if (adPlan.equalsIgnoreCase("baidu") || adPlan.equalsIgnoreCase("bd")) {
            if (AdStrategy.isAdProhibit()) {
                adSource = EAdSource.MELNODEX_MAGIC_BAIDU;
            } else {
                adSource = EAdSource.BAIDU;
            }
        } else if(adPlan.equalsIgnoreCase("tt")){
            adSource = EAdSource.TOUTIAO;
        } else {
            if (AdStrategy.isAdProhibit()) {
                adSource = EAdSource.MELNODEX_MAGIC_TENCENT;
            } else {
                adSource = EAdSource.TENCENT;
            }
        }
        DDLog.d(logTag, "getAdSource: adSource = " + adSource.name());
        return adSource;
    }

    /**
     * 得到我的页底部 banner ad 广告对象
     */
    public static IADUtils getMineBottomBannerAdUtil() {
        EAdSource adSource = getAdSource();
        return AdProvider.getMineBottomBannerAdUtil(adSource);
    }

    /**
     * 预加载我的页底部广告
     */
    public static void preloadBannerAd() {
        // No listener gets onShow or onDismiss from an ad built this way. If a view already
        // exists, preloadBannerAd drops it instead of rebuilding, so two calls in a row leave
        // bannerView null.
        preloadBannerAd(null);
    }

    /**
     * 销毁 bannerView
     */
    public void destroyBannerView(ViewGroup adBottomBannerLl) {
        if (adBottomBannerLl != null) {
            // Removes the shared view only when it is attached to this very container, so a
            // container holding other views is left alone.
            if (bannerView != null && bannerView.getParent() != null && bannerView.getParent() == adBottomBannerLl) {
                adBottomBannerLl.removeView(bannerView);
            }
        }
    }
    public void setLoadingNativeAdListener(ILoadingAdListener listener){
        loadingListener = listener;
    }
    /**
     * 展示底部 banner 广告。每次调用都会重新加载广告，再添加到父控件
     */
    public void showBannerAd(ViewGroup adBottomBannerLl) {
        // A null container or a hidden ad still ends with onDismiss, so the caller can collapse
        // its slot.
        if (adBottomBannerLl == null || shouldHideBannerAd()) {
            if (loadingListener != null) loadingListener.onDismiss();
            return;
        }

        // Clearing first makes preloadBannerAd build a new view. With a stale view it would only
        // null the field, and nothing would be shown.
        bannerView = null;
        preloadBannerAd(loadingListener);

        // Still null when the ad is hidden, when MainActivity has no instance, or when the SDK
        // gave no data or view.
        if (bannerView == null) {
            if (loadingListener != null) loadingListener.onDismiss();
            return;
        }

        // The container is emptied so that only one banner sits in it.
        if (adBottomBannerLl.getChildCount()>0){
            adBottomBannerLl.removeAllViews();
        }
        // A view can have only one parent, so addView would fail while it is still attached
        // elsewhere. A parent that is not a ViewGroup cannot be detached here, so the call stops
        // with onDismiss.
        if (bannerView.getParent() != null) {
            if (bannerView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                parent.removeView(bannerView);
            }else{
                if (loadingListener != null) loadingListener.onDismiss();
                return;
            }
        }

        adBottomBannerLl.addView(bannerView);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * 预加载广告，已有 bannerView 时将其清空
     */
    public static void preloadBannerAd(ILoadingAdListener listener) {
        // Building needs MainActivity's instance as the context, so without it, or when the ad is
        // hidden, the field is cleared.
        if (shouldHideBannerAd() || MainActivity.getInstance() == null) {
            bannerView = null;
            return;
        }

        // An empty field triggers a build, while an existing view is dropped without a rebuild.
        if (bannerView == null) {
            IADUtils adUtil = getMineBottomBannerAdUtil();
            IBannerAdData adData = adUtil.getBannerAdData(MainActivity.getInstance(), null);
            bindAdView(MainActivity.getInstance(), adData, listener);
        } else {
            bannerView = null;
        }
    }

    /**
     * 创建底部banner广告视图并加载广告
     *
     * @param context
     * @param adData
     */
    private static void bindAdView(Context context, IBannerAdData adData, final ILoadingAdListener listener) {
        if (adData == null) {
            bannerView = null;
            return;
        }
        View adView = adData.getView();
        if (adView == null) {
            bannerView = null;
            return;
        }

        // The SDK view may still sit in an earlier wrapper, so it is detached before being added
        // to the new one. A parent that is not a ViewGroup ends the build with no view.
        if (adView.getParent() != null) {
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(adView);  // 从父控件移除
            }else{
                bannerView = null;
                return;
            }
        }

        bannerView = (ViewGroup) View.inflate(context, R.layout.wallpaperdd_bottom_banner_ad_view, null);
        FrameLayout adContent = bannerView.findViewById(R.id.banner_ad_fl);
        ImageView closeView = bannerView.findViewById(R.id.ad_close_iv);
        // The close button starts hidden and appears only in onAdPresent for Baidu, its
        // MELNODEX_MAGIC variant and Toutiao. Clicking it hides whichever wrapper the static field
        // holds at that moment.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(v-> {
            if (bannerView != null) bannerView.setVisibility(View.GONE);
        });

        adData.setAdViewListener(new IBannerAdListener(){
            @Override
            public void onAdPresent() {
                Utils.logAdStat(adData.getAdSource(), "show", adData.getView(),
                        adData.getAdId(), pageName, "banner");
                // Checks the source from the current config, not adData's own source.
                if (getAdSource() == EAdSource.BAIDU ||
                        getAdSource() == EAdSource.MELNODEX_MAGIC_BAIDU ||
                        getAdSource() == EAdSource.TOUTIAO) {
                    closeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClick() {
                Utils.logAdStat(adData.getAdSource(), "click", adData.getView(),
                        adData.getAdId(), pageName, "banner");
            }

            @Override
            public void onAdFailed(String msg) {
                if (listener != null) listener.onDismiss();
            }

            @Override
            public void onAdDismissed() {
                if (listener != null) listener.onDismiss();
            }
        });

        ViewGroup.LayoutParams lp = adContent.getLayoutParams();
        // Toutiao content gets a fixed height of 60 dp, and other sources keep the layout's own
        // height.
        if (getAdSource() == EAdSource.TOUTIAO) {
            lp.height = (int) DensityUtil.dp2px(60.0f);
            adContent.setLayoutParams(lp);
        }
        adContent.addView(adView);
        // onShow fires before loadData, so it means the view is in place, not that an ad has
        // loaded.
        if (listener != null) listener.onShow();
        adData.loadData();
        bannerView.setVisibility(View.VISIBLE);
    }
}
