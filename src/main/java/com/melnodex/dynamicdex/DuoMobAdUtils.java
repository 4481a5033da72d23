/*
 * Hands out ad objects and a plugin-prepare call, none of which ever yields an ad. prepareFmAssert
 * reports loadFailed synchronously with ERROR_ASSET_MISSING or ERROR_NO_LOADER. The BaiduAds and
 * GdtAds factories return objects whose load paths post a no-ad failure to the listener through a
 * main-looper Handler. Because failures are posted, they reach listeners on the main thread after
 * the factory or load call has returned, so callers can finish wiring views and listeners first.
 * Returned views are empty placeholders, and destroy and show calls do nothing.
 */
package com.melnodex.dynamicdex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.mobads.baidu.IAdView;
import com.melnodex.mobads.baidu.IAdViewListener;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.IInterstitialAd;
import com.melnodex.mobads.baidu.IInterstitialAdListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.ISplashAdListener;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerADListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerView;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADUnifiedListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedAD;
import com.melnodex.mobads.gdt.splash.IGdtSplashAd;
import com.melnodex.mobads.gdt.splash.IGdtSplashAdListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the DuoMob dynamic-dex ad plugin loader. The real plugin is a dex shipped in the
 * assets under a picture name and loaded at run time; it is not part of this project, so
 * prepareFmAssert always reports a failed load (the ad code then uses its plain SDK helpers).
 * The Baidu and GDT factories hand out ads that answer "no ad" on the main thread.
 */
public enum DuoMobAdUtils {
    /**
     * The single instance; callers reach the factories as DuoMobAdUtils.Ins.BaiduIns and
     * DuoMobAdUtils.Ins.GdtIns.
     */
    Ins;

    /** The asset named by prepareFmAssert is missing. */
    public static final int ERROR_ASSET_MISSING = -1;
    /** The asset exists but no plugin loader is available in this build. */
    public static final int ERROR_NO_LOADER = -2;

    /**
     * Reason text given to every string-based failure callback and used as the GDT_NO_AD message.
     */
    private static final String NO_AD = "no ad";

    /**
     * prepareFmAssert only ever calls loadFailed, with one of the ERROR_ codes; loaded is not
     * called here.
     */
    public interface DuoMobAdPrepareListener {
        void loadFailed(int code);

        void loaded();
    }

    /**
     * Created with the enum constant, so each factory exists once per process.
     */
    public final BaiduAds BaiduIns = new BaiduAds();
    public final GdtAds GdtIns = new GdtAds();

    /**
     * Bound to the main looper when the class initializes, so posted callbacks run on the main
     * thread whichever thread made the request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Prepares plugin type (1 Baidu, 2 GDT) from the asset assetName into the folder path.
     */
    public void prepareFmAssert(int type, String assetName, String path, DuoMobAdPrepareListener listener) {
        // Starts as ERROR_NO_LOADER and drops to ERROR_ASSET_MISSING when there is no application
        // or no such asset. For example, before DuoMobApp.init has run, getApplication returns
        // null and the listener gets -1.
        int code = ERROR_NO_LOADER;
        Context context = DuoMobApp.Ins.getApplication();
        if (context == null || !assetExists(context, assetName)) {
            code = ERROR_ASSET_MISSING;
        }
        // Called synchronously on the caller's thread, unlike the ad factories, which post their
        // failures; a null listener means nothing is reported.
        if (listener != null) {
            listener.loadFailed(code);
        }
    }

    private static boolean assetExists(Context context, String name) {
        // open throws an IOException for a missing asset, which maps to false; try-with-resources
        // closes the stream when the asset exists.
        try (InputStream in = context.getAssets().open(name)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Single route for all failure callbacks, so they run after the current call returns.
     */
    private static void post(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Shared failure object for native requests; its code is the string LOAD_AD_FAILED.
     */
    private static final INativeErrorCode BAIDU_NO_AD = new INativeErrorCode() {
        @Override
        public String getErrorCode() {
            return "LOAD_AD_FAILED";
        }
    };

    /**
     * Shared by all GdtAds failures: a fixed code 5004 with the NO_AD message.
     */
    private static final IGdtAdError GDT_NO_AD = new IGdtAdError() {
        @Override
        public int getErrorCode() {
            return 5004;
        }

        @Override
        public String getErrorMsg() {
            return NO_AD;
        }
    };

    /**
     * Each method posts its failure when the ad is created or loaded; none of them calls onAdReady
     * or a present callback.
     */
    public static class BaiduAds {
        public IAdView getAdViewIns(final Activity activity, String appId, String adPosId, final IAdViewListener listener) {
            // An empty View, so the caller can add getAdView() to its layout before the posted
            // failure arrives.
            final View view = new View(activity);
            // The banner fails right after creation, with no separate load call.
            post(() -> {
                if (listener != null) listener.onAdFailed(NO_AD);
            });
            return new IAdView() {
                @Override
                public View getAdView() {
                    return view;
                }

                @Override
                public void destroy() {
                }
            };
        }

        /**
         * isAdReady stays false, and showAd does nothing.
         */
        public IInterstitialAd getInterstitialAdIns(Activity activity, String appId, String adPosId) {
            return new IInterstitialAd() {
                private IInterstitialAdListener listener;

                @Override
                public void setListener(IInterstitialAdListener listener) {
                    this.listener = listener;
                }

                @Override
                public void loadAd() {
                    // The listener field is read when the runnable runs, so setListener still
                    // takes effect if it is called after loadAd but before the post executes.
                    post(() -> {
                        if (listener != null) listener.onAdFailed(NO_AD);
                    });
                }

                @Override
                public boolean isAdReady() {
                    return false;
                }

                @Override
                public void showAd(Activity activity) {
                }
            };
        }

        /**
         * adContainer is left untouched; only the failure is posted.
         */
        public void getSplashAd(Activity activity, ViewGroup adContainer, final ISplashAdListener listener,
                                String appId, String adPosId, boolean canClick) {
            post(() -> {
                if (listener != null) listener.onAdFailed(NO_AD);
            });
        }

        /**
         * The lambda is makeRequest, so each request posts one onNativeFail with BAIDU_NO_AD.
         */
        public IBaiduNative getNativeAdIns(Context context, String appId, String adPosId, final IBaiduNativeNetworkListener listener) {
            return () -> post(() -> {
                if (listener != null) listener.onNativeFail(BAIDU_NO_AD);
            });
        }
    }

    public static class GdtAds {
        public IGdtUnifiedBannerView getUnifiedBannerView(final Activity activity, String appId, String adId,
                                                          final IGdtUnifiedBannerADListener listener) {
            // Placeholder view returned by getView, whether or not loadAD is called.
            final View view = new View(activity);
            return new IGdtUnifiedBannerView() {
                @Override
                public View getView() {
                    return view;
                }

                @Override
                public void loadAD() {
                    // Unlike the banner in BaiduAds, this one fails only when loadAD is called,
                    // once per call.
                    post(() -> {
                        if (listener != null) listener.onNoAD(GDT_NO_AD);
                    });
                }

                @Override
                public void destroy() {
                }
            };
        }

        public IGdtSplashAd getSplashAd(Activity activity, String appId, String adId, final IGdtSplashAdListener listener,
                                        int fetchDelay) {
            // The lambda is fetchAndShowIn; the container is ignored and each call posts onNoAD.
            return container -> post(() -> {
                if (listener != null) listener.onNoAD(GDT_NO_AD);
            });
        }

        public IGdtNativeUnifiedAD getNativeUnifiedAD(Context context, String appId, String adId,
                                                      final IGdtNativeADUnifiedListener listener) {
            // The lambda is loadData; the count is ignored and each call posts one onNoAD.
            return count -> post(() -> {
                if (listener != null) listener.onNoAD(GDT_NO_AD);
            });
        }

        public IGdtNativeAd getNativeAd(Context context, String appId, String adId, final IGdtNativeAdListener listener) {
            // The lambda is loadAD; the count is ignored and each call posts one onNoAD.
            return count -> post(() -> {
                if (listener != null) listener.onNoAD(GDT_NO_AD);
            });
        }
    }
}
