/*
 * Declares the operations each ad source provides, so callers can fetch banner, interstitial,
 * splash, native, unified native, draw and reward ads without touching the SDK behind them.
 */
package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.bannerad.IBannerAdData;
import com.soldaren.common.advertisement.bannerad.IBannerAdListener;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.advertisement.interstitialad.InterstitialAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.advertisement.rewardad.WallpaperRewardAdListener;
import com.soldaren.common.advertisement.splashad.WallpaperSplashAdListener;

/**
 * 广告获取工具类的接口
 */

public interface IADUtils {
	String getAdId();

	void loadRewardAd(Activity context, String userId, WallpaperRewardAdListener listener);

	/**
	 * Tells callers whether getNativeAd has anything to draw from yet, after initNativeAd has been
	 * called.
	 */
	boolean hasInitNativeAd();

	void initNativeAd();

	/**
	 * 在展示广告之前，调用预加载，广告获取能更快。之前没有预加载过，广告获取会同步进行。
	 */
	void preloadBannerAd(Activity context);

	/**
	 * 获取banner广告
	 */
	IBannerAdData getBannerAdData(Activity context, IBannerAdListener listener);

	/**
	 * 在展示广告之前，调用预加载，广告获取能更快。之前没有预加载过，广告获取会同步进行。
	 */
	void preloadInterstitialAd(Activity activity, @NonNull AdSize adSize);

	/**
	 * 获取全屏广告
	 */
	InterstitialAdData getInterstitialAd(Activity context, @NonNull AdSize adSize);

	/**
	 * Setting sizes before the matching init or get call lets sources that use them request
	 * fitting ads.
	 */
	void setNativeAdSize(AdSize size);

	void initNativeUnifiedAd();

	boolean hasInitNativeUnifiedAd();

	NativeAdData getNativeUnifiedAD();

	void initDrawAd();

	boolean hasInitDrawAd();

	void setDrawAdSize(AdSize size);

	DrawAdData getDrawAd();

	void showSplashAd(Activity context, final ViewGroup container, AdSize adSize,
					  final WallpaperSplashAdListener splashListener);

	/**
	 * May return null when no native ad is available, so callers must check the result.
	 */
	NativeAdData getNativeAd();

	/**
	 * Ends use of this source, releasing what it holds and stopping further loading.
	 */
	void destory();
}
