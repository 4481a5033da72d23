/*
 * Adapts one ad SDK to the app's IADUtils interface for a single ad position (adId), turning SDK
 * banner, feed, draw-feed, reward-video and splash ads into the app's own ad data objects and
 * listener callbacks. The first instance constructed initialises the SDK, and a static flag makes
 * every later instance skip that step. Feed, draw and banner ads each sit in a per-instance queue:
 * an init or preload call creates the loader and request slot and starts an asynchronous load, the
 * load callbacks append to the queue, and the get methods take the head and start a refill when
 * the queue runs low. Reward and splash ads are requested and shown on each call, and their SDK
 * events are forwarded to the caller's listener. Interstitial and unified native requests return
 * null or do nothing.
 */
package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdDataType;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.bannerad.IBannerAdData;
import com.soldaren.common.advertisement.bannerad.IBannerAdListener;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.advertisement.interstitialad.InterstitialAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.advertisement.rewardad.WallpaperRewardAdListener;
import com.soldaren.common.advertisement.splashad.WallpaperSplashAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.AppUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves one position id. Only the appId of the instance that initialises the SDK
 * reaches the SDK config; other instances store their appId without using it.
 */
class ToutiaoAdUtils implements IADUtils {
    /**
     * Shared by all instances; it becomes true on the first construction and is never reset.
     */
    private static boolean sdkInited = false;
    private static final String TAG = "h";
    /**
     * Passed as the timeout argument of loadSplashAd in showSplashAd.
     */
    private static final int SPLASH_TIMEOUT = 5000;
    /**
     * Target number of loaded banners kept in bannerAds; preloadBannerAd requests only enough to
     * reach it.
     */
    private static final int BANNER_CACHE_SIZE = 3;
    /**
     * Applied to every banner accepted in onBannerAdLoad through setSlideIntervalTime.
     */
    private static final int BANNER_SLIDE_INTERVAL = 5000;
    private String adId;
    private String appId;
    private Context context;

    private TTAdNative feedAdNative = null;
    private AdSlot feedAdSlot = null;
    /**
     * Stays null until the first non-empty feed load arrives, and hasInitNativeAd reports on
     * exactly that.
     */
    private List<TTFeedAd> feedAds = null;
    private AdSize feedAdSize = null;
    /**
     * True while a feed request is in flight, so loadFeedAds never starts a second one at the same
     * time.
     */
    private boolean feedLoading = false;

    private TTAdNative bannerAdNative = null;
    private AdSlot bannerAdSlot = null;
    /**
     * Created lazily by preloadBannerAd; getBannerAdData relies on that call running first.
     */
    private List<TTBannerAd> bannerAds;

    private TTAdNative drawAdNative = null;
    private AdSlot drawAdSlot = null;
    /**
     * Stays null until the first non-empty draw load arrives, and hasInitDrawAd reports on exactly
     * that.
     */
    private List<TTDrawFeedAd> drawAds = null;
    private AdSize drawAdSize = null;
    /**
     * Same in-flight guard as feedLoading, used by loadDrawAds.
     */
    private boolean drawLoading = false;

    ToutiaoAdUtils(String appId, String adId) {
        this.appId = appId;
        this.adId = adId;
        // The application context, not an Activity, is what the feed, draw and reward loaders are
        // later created from.
        context = BaseApplicatoin.getContext();

        // 确保sdk只初始化一次
        if (!sdkInited) {
            // The flag is raised before the SDK is configured, so only this first constructor call
            // reaches TTAdSdk.init.
            sdkInited = true;
            String appName = AppUtil.getAppName(context);
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(true)
                    .appName(TextUtils.isEmpty(appName) ? "" : appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(false)
                    .debug(false)
                    .directDownloadNetworkType(4)
                    .supportMultiProcess(false)
                    .build();
            TTAdSdk.init(context, config);

            // Queried only after init, since the ad manager is read from the initialised SDK.
            String ttVersion = TTAdSdk.getAdManager().getSDKVersion();
            DDLog.d(TAG, "TTVersion = " + ttVersion);
        }
    }

    @Override
    public void destory() {
        // Only the context reference is released; queued ads, loaders and slots stay in place.
        context = null;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize adSize) {
        // Interstitial ads are not served by this source, so callers always get null.
        return null;
    }

    @Override
    public IBannerAdData getBannerAdData(Activity activity, IBannerAdListener listener) {
        // 在获取时预加载下一次的广告数据
        preloadBannerAd(activity);

        if (bannerAds.size() == 0) {
            return null;
        }

        // The head is taken and removed, so each cached banner is handed out once, oldest first.
        final TTBannerAd bannerAd = bannerAds.get(0);
        bannerAds.remove(0);

        final IBannerAdListener adListener = listener;
        // Wraps the SDK banner; destory and loadData have no work to do because the banner is
        // already loaded and its view comes straight from the SDK.
        IBannerAdData data = new IBannerAdData() {
            @Override
            public void destory() {

            }

            @Override
            public void loadData() {

            }

            @Override
            public String getAdId() {
                return ToutiaoAdUtils.this.adId;
            }

            @Override
            public EAdSource getAdSource() {
                return EAdSource.TOUTIAO;
            }

            @Override
            public View getView() {
                return bannerAd.getBannerView();
            }
        };

        // Click and show events go to the listener passed in and also to the data object's own
        // view listener. getAdViewListener is read when the event fires, so a listener set after
        // this method returns still receives them.
        bannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (adListener != null) {
                    adListener.onAdClick();
                }

                if (data.getAdViewListener()!=null) {
                    data.getAdViewListener().onAdClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (adListener != null) {
                    adListener.onAdPresent();
                }

                if (data.getAdViewListener()!=null) {
                    data.getAdViewListener().onAdPresent();
                }
            }
        });

        // Of the download events, only a failure is forwarded, and it is reported with the
        // downloaded file name as the message.
        bannerAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (adListener != null) {
                    adListener.onAdFailed(fileName);
                }

                if (data.getAdViewListener()!=null) {
                    data.getAdViewListener().onAdFailed(fileName);
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });

        return data;
    }

    @Override
    public void preloadInterstitialAd(Activity activity, @NonNull AdSize adSize) {

    }

    @Override
    public NativeAdData getNativeAd() {
        // If feedAds is still null (no feed load has succeeded yet), nothing is taken and no
        // reload is started, so the result is null until initNativeAd's load arrives.
        TTFeedAd ttFeedAd = null;
        if (feedAds != null) {
            if (feedAds.size() > 0) {
                // Refill starts while ads remain. Example: with 2 queued, a load of 3 more is
                // requested (skipped if one is already in flight), the head is returned and 1 is
                // left. With 0 queued, a load starts and null is returned.
                if (feedAds.size() < 3) {
                    loadFeedAds();
                }
                ttFeedAd = feedAds.get(0);
                feedAds.remove(0);
            } else {
                loadFeedAds();
            }
        }
        if (ttFeedAd==null) {
            return null;
        }

        // Final copy so the anonymous NativeAdData below can capture the chosen ad.
        final TTFeedAd tempFeedAd = ttFeedAd;
        // bindMediaView and onResume stay empty because the SDK ad supplies its own video view
        // through getAdView.
        NativeAdData adData = new NativeAdData() {
            @Override
            public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener nativeADMediaListener) {
                // nothing
            }

            @Override
            public Bitmap getAdLogo() {
                return tempFeedAd.getAdLogo();
            }

            @Override
            public View getAdVideoView() {
                return tempFeedAd.getAdView();
            }

            @Override
            public void onResume() {
                // nothing
            }

            @Override
            public void registerViewForInteraction(Activity activity, @NonNull ViewGroup viewGroup, @NonNull View clickView, AdInteractionListener adInteractionListener) {
                // SDK interaction events are forwarded to the caller's listener. An exception from
                // the caller's click handler is caught and printed instead of being raised into
                // the SDK callback.
                tempFeedAd.registerViewForInteraction(viewGroup, clickView, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        try {
                            adInteractionListener.onAdClicked(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        adInteractionListener.onAdCreativeClick(view);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        adInteractionListener.onAdShow();
                    }
                });
            }
        };

        adData.setTitle(tempFeedAd.getTitle());
        // Marked as a download ad only when the SDK reports interaction type 4.
        adData.setDownloadApp(tempFeedAd.getInteractionType() == 4);

        adData.setDesc(tempFeedAd.getDescription());
        // The icon is optional; without one the icon field is left unset.
        if (tempFeedAd.getIcon() != null) {
            adData.setIcon(tempFeedAd.getIcon().getImageUrl());
        }
        adData.setSource(tempFeedAd.getSource());
        adData.setButtonText(tempFeedAd.getButtonText());

        // Image mode 5 maps to VIDEO, mode 4 to GROUP_IMAGE, and any other mode to IMAGE.
        if (tempFeedAd.getImageMode() == 5) {
            adData.setAdDataType(EAdDataType.VIDEO);
        } else if (tempFeedAd.getImageMode() == 4) {
            adData.setAdDataType(EAdDataType.GROUP_IMAGE);
        } else {
            adData.setAdDataType(EAdDataType.IMAGE);
        }

        List<String> imgList = new ArrayList<>();

        int width = 0;
        int height = 0;

        if (tempFeedAd.getImageList() != null) {
            for (TTImage ttImage : tempFeedAd.getImageList()) {
                // Null images, images the SDK reports as invalid, and images without a URL are
                // skipped.
                if (ttImage != null && ttImage.isValid() && ttImage.getImageUrl() != null) {
                    imgList.add(ttImage.getImageUrl());
                    // Size comes from the first accepted image whose width and height are both
                    // non-zero. Example: accepted images of 0x0, 640x320 and 800x400 give 640x320.
                    // With no accepted image the size stays 0x0.
                    if (width == 0 || height == 0) {
                        width = ttImage.getWidth();
                        height = ttImage.getHeight();
                    }
                }
            }
        }

        adData.setImageUrlList(imgList);
        adData.setImageWidth(width);
        adData.setImageHeight(height);
        adData.setAdPosId(adId);
        adData.setAdSource(EAdSource.TOUTIAO);

        return adData;
    }

    @Override
    public NativeAdData getNativeUnifiedAD() {
        // Unified native ads are not served by this source.
        return null;
    }

    @Override
    public DrawAdData getDrawAd() {
        // Same queue logic as getNativeAd, with a refill threshold of 2. A null drawAds means no
        // draw load has succeeded yet, and then no reload is started.
        TTDrawFeedAd ttDrawFeedAd = null;

        if (drawAds != null) {
            if (drawAds.size() > 0) {
                if (drawAds.size() < 2) {
                    loadDrawAds();
                }
                ttDrawFeedAd = drawAds.get(0);
                drawAds.remove(0);
            } else {
                loadDrawAds();
            }
        }

        if (ttDrawFeedAd==null) {
            return null;
        }

        final TTDrawFeedAd tempDrawFeedAd = ttDrawFeedAd;
        // Both registerViewForInteraction overloads forward SDK events the same way as the native
        // wrapper; onResume and bindMediaView have no work here.
        DrawAdData adData = new DrawAdData() {

            @Override
            public void onResume() {
                // nothing
            }

            @Override
            public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener nativeADMediaListener) {
                // nothing
            }

            @Override
            public void setCanInterruptVideoPlay(boolean canInterrupt) {
                // Passed straight through to the SDK draw ad; the wrapper keeps no state of its
                // own.
                tempDrawFeedAd.setCanInterruptVideoPlay(canInterrupt);
            }

            @Override
            public void setPauseIcon(Bitmap bitmap, int i) {
                tempDrawFeedAd.setPauseIcon(bitmap, i);
            }

            @Override
            public Bitmap getAdLogo() {
                return tempDrawFeedAd.getAdLogo();
            }

            @Override
            public View getAdVideoView() {
                return tempDrawFeedAd.getAdView();
            }

            @Override
            public void registerViewForInteraction(Activity activity, @NonNull ViewGroup viewGroup, @NonNull View clickView, AdInteractionListener adInteractionListener) {
                tempDrawFeedAd.registerViewForInteraction(viewGroup, clickView, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        try {
                            adInteractionListener.onAdClicked(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        adInteractionListener.onAdCreativeClick(view);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        adInteractionListener.onAdShow();
                    }
                });
            }

            // This overload lets the caller give separate click views and an optional list of
            // creative views, both handed to the SDK unchanged.
            @Override
            public void registerViewForInteraction(Activity activity, @NonNull ViewGroup viewGroup, @NonNull List<View> clickViewList, @Nullable List<View> creativeViewList, AdInteractionListener adInteractionListener) {
                tempDrawFeedAd.registerViewForInteraction(viewGroup, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        try {
                            adInteractionListener.onAdClicked(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        adInteractionListener.onAdCreativeClick(view);
                    }

                    @Override
                    public void onAdShow(TTNativeAd tTNativeAd) {
                        adInteractionListener.onAdShow();
                    }
                });
            }
        };

        // ttDrawFeedAd and tempDrawFeedAd refer to the same ad, so the metadata below matches the
        // wrapped one.
        adData.setTitle(ttDrawFeedAd.getTitle());
        adData.setDownloadApp(ttDrawFeedAd.getInteractionType() == 4);

        adData.setDesc(ttDrawFeedAd.getDescription());
        if (ttDrawFeedAd.getIcon() != null) {
            adData.setIcon(ttDrawFeedAd.getIcon().getImageUrl());
        }
        adData.setSource(ttDrawFeedAd.getSource());
        adData.setButtonText(ttDrawFeedAd.getButtonText());

        // Same mode mapping as the feed ad: 5 to VIDEO, 4 to GROUP_IMAGE, anything else to IMAGE.
        if (ttDrawFeedAd.getImageMode() == 5) {
            adData.setAdDataType(EAdDataType.VIDEO);
        } else if (ttDrawFeedAd.getImageMode() == 4) {
            adData.setAdDataType(EAdDataType.GROUP_IMAGE);
        } else {
            adData.setAdDataType(EAdDataType.IMAGE);
        }

        List<String> imgList = new ArrayList<>();

        int width = 0;
        int height = 0;

        if (tempDrawFeedAd.getImageList() != null) {
            for (TTImage ttImage : tempDrawFeedAd.getImageList()) {
                if (ttImage != null && ttImage.isValid() && ttImage.getImageUrl() != null) {
                    imgList.add(ttImage.getImageUrl());
                    // Size is taken from the first accepted image with non-zero width and height,
                    // exactly as for feed ads.
                    if (width == 0 || height == 0) {
                        width = ttImage.getWidth();
                        height = ttImage.getHeight();
                    }
                }
            }
        }

        adData.setImageUrlList(imgList);
        adData.setImageWidth(width);
        adData.setImageHeight(height);
        adData.setAdPosId(adId);
        adData.setAdSource(EAdSource.TOUTIAO);

        return adData;
    }

    @Override
    public boolean hasInitNativeAd() {
        // Calling initNativeAd is not enough for this to be true; it turns true only once a
        // non-empty feed load has arrived.
        return feedAds != null;
    }

    @Override
    public boolean hasInitDrawAd() {
        // True only once a non-empty draw load has arrived, not just after initDrawAd.
        return drawAds != null;
    }

    @Override
    public void initNativeUnifiedAd() {

    }

    @Override
    public boolean hasInitNativeUnifiedAd() {
        return false;
    }

    /**
     * Creates only the pieces still missing, so a slot built earlier by setNativeAdSize is kept.
     * The default is screen width by 180dp with 3 ads per request, and a load starts at once.
     */
    @Override
    public void initNativeAd() {
        if (feedAdNative == null) {
            feedAdNative = TTAdSdk.getAdManager().createAdNative(context);
        }
        if (feedAdSize == null) {
            feedAdSize = new AdSize(ScreenUtil.getScreenWidth(), (int) DensityUtil.dp2px(180));
        }
        if (feedAdSlot == null) {
            feedAdSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(feedAdSize.getWidth(), feedAdSize.getHeight())
                    .setAdCount(3)
                    .build();
        }
        loadFeedAds();
    }

    /**
     * The loader here comes from TTAdManagerFactory, unlike the other loaders, which come from
     * TTAdSdk.getAdManager. The default slot is full screen with 2 ads per request, and a load
     * starts at once.
     */
    @Override
    public void initDrawAd() {
        if (drawAdNative == null) {
            drawAdNative = TTAdManagerFactory.getInstance(context).createAdNative(context);
        }
        if (drawAdSize==null) {
            drawAdSize = new AdSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        }
        if (drawAdSlot == null) {
            drawAdSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(drawAdSize.getWidth(), drawAdSize.getHeight())
                    .setAdCount(2)
                    .build();
        }
        loadDrawAds();
    }

    /**
     * Builds a fresh loader and slot on every call, loads one reward video and shows it as soon as
     * it loads; nothing is cached between calls.
     */
    @Override
    public void loadRewardAd(Activity hostActivity, String emailAccount, WallpaperRewardAdListener listener) {
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // With no loader, the listener gets a failure with an empty message and no request is
        // made.
        if (ttAdNative == null) {
            if (listener != null) {
                listener.onAdFailed("");
            }
            return;
        }

        final WallpaperRewardAdListener rewardListener = listener;

        // 创建请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight())
                .setUserID(emailAccount)//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1) //期望视频的播放方向：竖屏
                .build();

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String reason) {
                DDLog.d(TAG, reason);
                if (rewardListener != null) {
                    rewardListener.onAdFailed(reason);
                }
            }

            @Override
            public void onRewardVideoCached() {
                DDLog.d(TAG, "rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ttRewardVideoAd) {
                DDLog.d(TAG, "rewardVideoAd loaded");
                // A null ad is reported as a failure with an empty message, and nothing is shown.
                if (ttRewardVideoAd == null) {
                    if (rewardListener != null) {
                        rewardListener.onAdFailed("");
                    }
                    return;
                }

                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        DDLog.d(TAG, "rewardVideoAd show");
                        if (rewardListener != null) {
                            rewardListener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        DDLog.d(TAG, "rewardVideoAd bar click");
                    }

                    // Only the verify flag reaches the listener; the amount and name are just
                    // logged.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        DDLog.d(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                        if (rewardListener != null) {
                            rewardListener.onRewardVerify(rewardVerify);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        // ignore
                    }

                    @Override
                    public void onVideoComplete() {
                        DDLog.d(TAG, "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        DDLog.d(TAG, "rewardVideoAd error");
                    }

                    @Override
                    public void onAdClose() {
                        DDLog.d(TAG, "rewardVideoAd close");
                        if (rewardListener != null) {
                            rewardListener.onAdClose();
                        }
                    }
                });
                // Showing is posted to the main-thread executor. If hostActivity is null, the
                // loaded ad is never shown and the listener receives no further call.
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (hostActivity != null) {
                            ttRewardVideoAd.showRewardVideoAd(hostActivity);
                        }
                    }
                });
            }
        });
    }

    /**
     * The loader is created from the activity of the first call and reused afterwards. The slot
     * asks for screen width by 60dp. Each call requests enough banners to refill the queue.
     * Example: with 1 cached, cnt is 2 and two requests are made. Only banners already delivered
     * are counted.
     */
    @Override
    public void preloadBannerAd(Activity activity) {
        if (bannerAdNative == null) {
            bannerAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        }

        if (bannerAdSlot == null) {
            bannerAdSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(ScreenUtil.getScreenWidth(), (int) DensityUtil.dp2px(60))
                    .build();
        }

        if (bannerAds == null) {
            bannerAds = new ArrayList<>();
        }

        if (bannerAds.size() >= BANNER_CACHE_SIZE) {
            return;
        }

        int cnt = BANNER_CACHE_SIZE - bannerAds.size();
        for (int index = 0; index < cnt; index++) {
            bannerAdNative.loadBannerAd(bannerAdSlot, new TTAdNative.BannerAdListener() {
                @Override
                public void onError(int code, String message) {
                    DDLog.e(TAG, "onError: " + message + "(" + code + ")");
                }

                @Override
                public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                    // A banner without a view cannot be displayed, so it is dropped instead of
                    // being queued.
                    if (ttBannerAd == null || ttBannerAd.getBannerView() == null) {
                        return;
                    }

                    bannerAds.add(ttBannerAd);
                    ttBannerAd.setSlideIntervalTime(BANNER_SLIDE_INTERVAL);
                }
            });
        }
    }

    @Override
    public void setDrawAdSize(AdSize adSize) {
        drawAdSize = adSize;
        if (drawAdSize==null) {
            drawAdSize = new AdSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        }
        drawAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(drawAdSize.getWidth(), drawAdSize.getHeight())
                .setAdCount(3)
                .build();
    }

    @Override
    public void setNativeAdSize(AdSize adSize) {
        feedAdSize = adSize;
        if (feedAdSize == null) {
            feedAdSize = new AdSize(ScreenUtil.getScreenWidth(), (int) DensityUtil.dp2px(180));
        }
        feedAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(feedAdSize.getWidth(), feedAdSize.getHeight())
                .setAdCount(3)
                .build();

    }

    /**
     * adSize and otherContainer must be non-null, since both are read before the request is made.
     * The loader is created from the given activity on every call.
     */
    @Override
    public void showSplashAd(Activity activity, final ViewGroup otherContainer,
                             AdSize adSize, final WallpaperSplashAdListener listener) {
        final ViewGroup container = otherContainer;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(adSize.getWidth(), adSize.getHeight())
                .build();

        DDLog.d(TAG, "showSplashAd: width = " + container.getWidth() + "  height = " + container.getHeight());
        final WallpaperSplashAdListener splashListener = listener;
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String reason) {
                DDLog.e(TAG, "onError: reason = " + reason);
                if (splashListener != null) {
                    splashListener.onAdFailed(reason);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout reaches the listener as a failure with the message "time out".
                DDLog.e(TAG, "onTimeout: reason = timeout");
                if (splashListener != null) {
                    splashListener.onAdFailed("time out");
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                // A null splash ad ends the flow here without notifying the listener.
                if (splashAd == null) {
                    return;
                }
                DDLog.d(TAG, "onSplashAdLoad: ");
                //获取SplashView
                View splashView = splashAd.getSplashView();

                //把SplashView 添加到ViewGroup中
                container.removeAllViews();
                // Existing children of the container are removed first, so the splash view
                // replaces whatever the container showed.
                container.addView(splashView);

                //设置SplashView的交互监听器
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        DDLog.d(TAG, "onAdClicked: i = " + i);
                        if (splashListener != null) {
                            splashListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        DDLog.d(TAG, "onAdShow: " + i);
                        if (splashListener != null) {
                            splashListener.onAdPresent();
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        DDLog.d(TAG, "onAdSkip: ");
                        // A skip and a natural end both report onAdDismissed, so the listener sees
                        // a single dismissal event for both.
                        if (splashListener != null) {
                            splashListener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        DDLog.d(TAG, "onAdTimeOver: ");
                        if (splashListener != null) {
                            splashListener.onAdDismissed();
                        }
                    }
                });
            }
        }, SPLASH_TIMEOUT);
    }


    /**
     * Needs drawAdNative and drawAdSlot. getDrawAd calls this only when drawAds is non-null, which
     * follows a load started by initDrawAd, so both already exist.
     */
    private void loadDrawAds() {
        if (drawLoading) {
            return;
        }

        drawLoading = true;
        drawAdNative.loadDrawFeedAd(drawAdSlot, new TTAdNative.DrawFeedAdListener() {

            @Override
            public void onError(int code, String message) {
                DDLog.e(TAG, "onError: " + message + "(" + code + ")");
                // The flag is cleared on error as well, so a later getDrawAd can try again.
                drawLoading = false;
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> list) {
                drawLoading = false;
                // An empty result leaves the queue unchanged; if it was null, it stays null and
                // hasInitDrawAd stays false.
                if (list == null || list.isEmpty()) {
                    DDLog.e(TAG, "onDrawAdLoad: ad is null");
                    return;
                }
                if (drawAds != null) {
                    drawAds.addAll(list);
                } else {
                    // The first non-empty list delivered becomes the queue itself, and later lists
                    // are appended to it.
                    drawAds = list;
                }
            }

        });

    }

    /**
     * Feed counterpart of loadDrawAds, with the same single in-flight guard; initNativeAd creates
     * the loader and slot it needs.
     */
    private void loadFeedAds() {
        if (feedLoading) {
            return;
        }

        feedLoading = true;
        feedAdNative.loadFeedAd(feedAdSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                DDLog.e(TAG, "onError: " + message + "(" + code + ")");
                // Cleared on error so the next getNativeAd can start another attempt.
                feedLoading = false;
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                feedLoading = false;
                // An empty result leaves the queue unchanged, and a null queue keeps
                // hasInitNativeAd false.
                if (list == null || list.isEmpty()) {
                    DDLog.e(TAG, "onFeedAdLoad: ad is null");
                    return;
                }

                if (feedAds != null) {
                    feedAds.addAll(list);
                } else {
                    // The first non-empty list delivered becomes the queue itself, and later lists
                    // are appended to it.
                    feedAds = list;
                }
            }

        });

    }

}
