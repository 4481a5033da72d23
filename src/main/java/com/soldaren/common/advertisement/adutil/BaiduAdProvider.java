/*
 * Adapts one ad-network app id and placement id to IADUtils, wrapping the network's banner,
 * interstitial, splash and native objects in the app's own ad data types and forwarding their
 * callbacks to the caller's listeners. Native ads follow one of two paths, picked from a remote
 * config value in the constructor. The list path serves ads from a current list and swaps in a
 * pending list fetched in the background. The pool path uses a timer and a WeakHandler to refill a
 * fixed-size array, then hands ads out round-robin. initNativeAd must run before getNativeAd can
 * return anything on either path.
 */
package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.baidu.IAdView;
import com.melnodex.mobads.baidu.IAdViewListener;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.IInterstitialAd;
import com.melnodex.mobads.baidu.IInterstitialAdListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.INativeResponse;
import com.melnodex.mobads.baidu.ISplashAdListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.AdEvent;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.BaiduAdUtil.EAdPolicy;
import com.soldaren.common.advertisement.bannerad.IBannerAdData;
import com.soldaren.common.advertisement.bannerad.IBannerAdListener;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.advertisement.interstitialad.InterstitialAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.advertisement.rewardad.WallpaperRewardAdListener;
import com.soldaren.common.advertisement.splashad.WallpaperSplashAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class BaiduAdProvider implements IADUtils, WeakHandler.IHandler{
	private static final String TAG = "DuoMobBaiduAdUtil";
	
	/**
	 * Message codes dispatched by handleMsg; destory removes all three from the handler queue.
	 */
	private final int requestAdMsg = 5380; // 请求广告
	private final int loadFailedMsg = 5390; // 请求广告失败
	private final int loadMoreMsg = 5391; // 需要获取更多的广告
	/**
	 * Compared with failCount in handleMsg: at 3 or more, retry messages are ignored until the
	 * next requestAdMsg resets failCount to 0.
	 */
	private final int maxContinuousFails = 3; // 最多连续失败3次就不再请求了，因为有timer，会定时请求缓存池中的广告

	/**
	 * adList is the list being served; pendingAdList holds the latest non-empty batch from
	 * requestNativeAds and replaces adList once adList runs empty.
	 */
	private List<INativeResponse> adList = null;// 用于缓存广告，以免在请求新广告前就没有广告返回了
	private List<INativeResponse> pendingAdList = null;
	/**
	 * Keeps requestNativeAds to one list-path request at a time; both of its callbacks clear it.
	 */
	private boolean isLoading = false;
	private String appId;
	private String adPosId;
	private Context context;
	private int failCount = 0;

	private WeakHandler handler = null;
	private EAdPolicy adPolicy; //策略
	private Timer timer = null;
	private int poolSize = 20; // 缓存池大小
	/**
	 * Minutes; initNativeAd multiplies by 60,000 for the timer period, so the default 30 refreshes
	 * the pool every 1,800,000 ms.
	 */
	private int validDuration = 30; // 有效时长
	/**
	 * Slots 0 to filledCount-1 of adPool hold ads; a refresh resets this to 0, so old entries are
	 * overwritten rather than cleared.
	 */
	private int filledCount = 0; // 缓存池中有效广告数
	/**
	 * Keeps growing past filledCount; nextPooledAd takes it modulo filledCount.
	 */
	private int adIndex = 0; // 当前取出的广告在缓存池中的索引
	private INativeResponse[] adPool;

	private List<InterstitialAdData> interstitialAds = null;

	/**
	 * The policy is read first because pool size, valid duration, the timer and the pool array are
	 * set up only for the less-display policy, with 20 and 30 as the convertToInt fallbacks; on
	 * other policies adPool and timer stay null.
	 */
	BaiduAdProvider(String appid, String adPosid){
		appId = appid;
		adPosId = adPosid;

		context  = BaseApplicatoin.getContext();
		checkAdPolicy();
		if(adPolicy == EAdPolicy.POLICY_LESS_DISPLAY){
			String strPoolSize = StatisticsHelper.getConfigParams(context, "baidu_ad_pool_size");
			poolSize = ConvertUtil.convertToInt(strPoolSize, 20);
			String strValidDuration = StatisticsHelper.getConfigParams(context, "baidu_ad_valid_duration");
			validDuration = ConvertUtil.convertToInt(strValidDuration, 30);

			timer = new Timer();
			adPool = new INativeResponse[poolSize];
		}
	}

	/**
	 * Maps config values 1, 2 and 3 to normal, more-display and less-display; the default label
	 * shares case 1, so any other number, and the fallback 1, gives POLICY_NORMAL.
	 */
	private void checkAdPolicy(){
		String policy = StatisticsHelper.getConfigParams(context, "baidu_ad_policy_new");
		int policyInt = ConvertUtil.convertToInt(policy, 1);
		switch (policyInt){
		default:
		case 1:
			adPolicy = EAdPolicy.POLICY_NORMAL;
			break;
		case 2:
			adPolicy = EAdPolicy.POLICY_MORE_DISPLAY;
			break;
		case 3:
			adPolicy = EAdPolicy.POLICY_LESS_DISPLAY;
			break;
		}
	}
	
	/**
	 * Cancel and purge stop further timer ticks, and removing the three message codes keeps queued
	 * messages from running handleMsg afterwards. A null handler also makes the pool load
	 * callbacks skip writing into the pool and sending follow-up messages.
	 */
	@Override
	public void destory() {
		context = null;
		adList = null;
		pendingAdList = null;
		adPool = null;
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (handler != null) {
			handler.removeMessages(requestAdMsg);
			handler.removeMessages(loadFailedMsg);
			handler.removeMessages(loadMoreMsg);
			handler = null;
		}
		
	}
	
	@Override
	public String getAdId() {
		return adPosId;
	}

	@Override
	public void loadRewardAd(Activity activity, String orientation, WallpaperRewardAdListener listener) {

	}

	@Override
	public void preloadBannerAd(Activity activity) {
	}

	/**
	 * The wrapper is built before the network view so the view's listener can reach it; the view
	 * is attached to adViewIns only after creation, so getView returns null and destory does
	 * nothing until then. Each event goes first to the listener passed in, then to the one set on
	 * the wrapper, each only when non-null.
	 */
	@Override
	public IBannerAdData getBannerAdData(Activity activity, final IBannerAdListener bannerListener) {
		final IBannerAdData bannerAd = new IBannerAdData() {
			@Override
			public View getView() {
				if(adViewIns != null){
					return adViewIns.getAdView();
				}

				return null;
			}

			@Override
			public String getAdId() {
				return adPosId;
			}

			@Override
			public EAdSource getAdSource() {
				return EAdSource.MELNODEX_MAGIC_BAIDU;
			}

			@Override
			public void destory() {
				if(adViewIns != null){
					adViewIns.destroy();
				}
			}

			@Override
			public void loadData() {

			}
		};

		// The wrapper's listener is read on each event, not captured, so one set on the returned
		// banner later still gets callbacks.
		IAdView adViewIns = DuoMobAdUtils.Ins.BaiduIns.getAdViewIns(activity, appId, adPosId, new IAdViewListener() {
			@Override
			public void onAdSwitch() {
				
			}
			
			@Override
			public void onAdShow(JSONObject info) {
				if(bannerListener != null){
					bannerListener.onAdPresent();
				}

				if(bannerAd.getAdViewListener() != null){
					bannerAd.getAdViewListener().onAdPresent();
				}
			}
			
			@Override
			public void onAdReady(IAdView adView) {
			}
			
			@Override
			public void onAdFailed(String reason) {
				if(bannerListener != null){
					bannerListener.onAdFailed(reason);
				}
				if(bannerAd.getAdViewListener() != null){
					bannerAd.getAdViewListener().onAdFailed(reason);
				}
			}
			
			@Override
			public void onAdClose(JSONObject info) {
				if(bannerListener != null){
					bannerListener.onAdDismissed();
				}
				
				if(bannerAd.getAdViewListener() != null){
					bannerAd.getAdViewListener().onAdDismissed();
				}
			}
			
			@Override
			public void onAdClick(JSONObject info) {
				if(bannerListener != null){
					bannerListener.onAdClick();
				}
				
				if(bannerAd.getAdViewListener() != null){
					bannerAd.getAdViewListener().onAdClick();
				}
			}
		});

		bannerAd.adViewIns = adViewIns;

		return bannerAd;
	}

	/**
	 * Tops the queue up to three ads: with one queued, loadNum is 2, so two new interstitials are
	 * created and start loading. Entries are queued at once, before they finish loading; readiness
	 * is reported through isAdReady.
	 */
	@Override
	public void preloadInterstitialAd(Activity activity, @NonNull AdSize adSize) {
		if(interstitialAds == null){
			interstitialAds = new ArrayList<>();
		}

		if(interstitialAds.size() < 3){
			int loadNum = 3 - interstitialAds.size();

			for(int i=0; i< loadNum; i++){
				IInterstitialAd interstitialAdIns = DuoMobAdUtils.Ins.BaiduIns.getInterstitialAdIns(activity, appId, adPosId);

				final InterstitialAdData interstitialAdData = new InterstitialAdData(){
					@Override
					public boolean isAdReady() {
						return interstitialAdIns.isAdReady();
					}

					@Override
					public void showAd(Activity activity, RelativeLayout rootContainer) {
						// Showing on a finishing activity is skipped without any listener
						// callback.
						if(!activity.isFinishing()){
							interstitialAdIns.showAd(activity);
						}
					}
				};
				// Callbacks read the data object's listener at event time, so a listener set after
				// loadAd began still receives them.
				interstitialAdIns.setListener(new IInterstitialAdListener() {
					@Override
					public void onAdReady() {
						if(interstitialAdData.getListener() != null){
							interstitialAdData.getListener().onAdReady();
						}
					}

					@Override
					public void onAdPresent() {
						if(interstitialAdData.getListener() != null){
							interstitialAdData.getListener().onAdPresent();
						}
					}

					@Override
					public void onAdFailed(String reason) {
						if(interstitialAdData.getListener() != null){
							interstitialAdData.getListener().onAdFailed(reason);
						}
					}

					@Override
					public void onAdDismissed() {
						if(interstitialAdData.getListener() != null){
							interstitialAdData.getListener().onAdDismissed();
						}
					}

					@Override
					public void onAdClick(IInterstitialAd iInterstitialAd) {
						if(interstitialAdData.getListener() != null){
							interstitialAdData.getListener().onAdClick();
						}
					}
				});
				interstitialAdIns.loadAd();
				interstitialAds.add(interstitialAdData);
			}
		}
	}

	/**
	 * Refilling first leaves at least one entry, so get(0) has an element; the oldest queued ad is
	 * removed and returned, ready or not.
	 */
	@Override
	public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize adSize) {
		preloadInterstitialAd(activity, adSize);
		InterstitialAdData ad = interstitialAds.get(0);
		interstitialAds.remove(0);
		return ad;
	}

	/**
	 * Returns null when the chosen path has no ad to give.
	 */
	@Override
	public NativeAdData getNativeAd() {
		INativeResponse response = null;
		if (adPolicy == EAdPolicy.POLICY_LESS_DISPLAY) {
			response = nextPooledAd();
		} else {
			response = nextAdFromList();
		}
		if (response == null) {
			return null;
		}
		final INativeResponse mNativeResponse = response;
		NativeAdData mNativeAdData = new NativeAdData() {
			@Override
			public void registerViewForInteraction(Activity mActivity, @NonNull ViewGroup container, @NonNull View view, AdInteractionListener listener) {
				// The impression is recorded and onAdShow fired as soon as the view is registered.
				// If handleClick throws, the exception is caught and onAdClicked is skipped.
				mNativeResponse.recordImpression(view);
				listener.onAdShow();
				view.setOnClickListener(v -> {
					try {
						mNativeResponse.handleClick(view);
						listener.onAdClicked(v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			}

			@Override
			public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener nativeADMediaListener) {

			}

			@Override
			public void onResume() {

			}

			@Override
			public Bitmap getAdLogo() {
				return null;
			}
		};

		// Only the single main image URL is copied; the list stays empty when the response has
		// none.
		List<String> imgUrlList = new ArrayList<>();
		if (response.getImageUrl() != null) {
			imgUrlList.add(response.getImageUrl());
		}
		mNativeAdData.setImageUrlList(imgUrlList);
		mNativeAdData.setImageWidth(response.getMainPicWidth());
		mNativeAdData.setImageHeight(response.getMainPicHeight());
		mNativeAdData.setTitle(response.getTitle());
		mNativeAdData.setDownloadApp(response.isDownloadApp());
		mNativeAdData.setDesc(response.getDesc());
		mNativeAdData.setAdPosId(adPosId);
		mNativeAdData.setAdSource(EAdSource.MELNODEX_MAGIC_BAIDU);

		return mNativeAdData;
	}

	// ===============================Draw Ad方法=================================================
	@Override
	public boolean hasInitDrawAd() {
		return false;
	}

	@Override
	public void initDrawAd() {

	}

	@Override
	public DrawAdData getDrawAd() {
		return null;
	}

	@Override
	public void setDrawAdSize(AdSize adSize) {

	}

	//====================================UnifiedNativeAd方法==============================================
	@Override
	public boolean hasInitNativeUnifiedAd() {
		return false;
	}

	@Override
	public void initNativeUnifiedAd() {

	}

	@Override
	public NativeAdData getNativeUnifiedAD() {
		return null;
	}
	//======================================================================================================

	@Override
	public boolean hasInitNativeAd() {
		if (adPolicy == EAdPolicy.POLICY_LESS_DISPLAY) {
			return filledCount > 0;
		} else {
			return adList != null || pendingAdList != null;
		}
	}

	@Override
	public void setNativeAdSize(AdSize adSize) {

	}

	/**
	 * The list path starts one request. The pool path posts a request message now and schedules
	 * the timer with no delay, repeating every validDuration minutes.
	 */
	@Override
	public void initNativeAd() {
		if (adPolicy != EAdPolicy.POLICY_LESS_DISPLAY) {
			requestNativeAds();
		} else {
			if (handler == null) {
				handler = new WeakHandler(this);
			}
			if (timer == null) {
				timer = new Timer();
			}
			handler.sendEmptyMessage(requestAdMsg);
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The timer thread only posts a message; the pool reset and refill run in
					// handleMsg.
					handler.sendEmptyMessage(requestAdMsg);
				}
			}, 0, 1000L * (validDuration * 60));
		}
	}

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
			// A refresh starts from an empty pool: count, index and failures are reset, then one
			// request fills slots again from index 0.
			case requestAdMsg: {
				DDLog.d(TAG, "request ad timer task begins! clear mAdFailedCount, ret_ad_pos");
				filledCount = 0;
				adIndex = 0;
				failCount = 0;
				if (handler != null) {
					requestPoolAds();
				}
			}
			break;
			// Failures and short batches share this retry path. Any non-empty batch zeroes
			// failCount, so only three failed or empty loads in a row stop the chain before the
			// next timer refresh.
			case loadFailedMsg:
			case loadMoreMsg:
				DDLog.d(TAG, "get message ad failed message or want more message.");
				if (failCount < maxContinuousFails) {
					if(handler != null) {
						DDLog.d(TAG, "continuous fail count less than " + maxContinuousFails +". try to get more ad.");
						requestPoolAds(); //重新请求广告
					}
				} else {
					DDLog.d(TAG, "continous fail count more than " + maxContinuousFails +". stop load ad.");
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void showSplashAd(Activity activity, ViewGroup adContainer, AdSize size, final WallpaperSplashAdListener splashListener) {
        ISplashAdListener splashAdListener = new ISplashAdListener() {
			@Override
			public void onAdPresent() {
				DDLog.d(TAG, "onAdPresent: ");
				if (splashListener != null) {
					splashListener.onAdPresent();
				}
			}

			@Override
			public void onAdFailed(String msg) {
				DDLog.e(TAG, "onAdFailed: reason = " + msg);
				if (splashListener != null) {
					splashListener.onAdFailed(msg);
				}
			}

			@Override
			public void onAdDismissed() {
				DDLog.d(TAG, "onAdDismissed: ");
				if (splashListener != null) {
					splashListener.onAdDismissed();
				}
			}

			@Override
			public void onAdClick() {
				DDLog.d(TAG, "onAdClick: ");
				if (splashListener != null) {
					splashListener.onAdClick();
				}
			}
		};
		// An exception thrown by the network call is reported to the caller as onAdFailed with a
		// fixed message.
		try {
		        DuoMobAdUtils.Ins.BaiduIns.getSplashAd(activity, adContainer, splashAdListener, appId, adPosId, true);
	    } catch (Exception e) {
	        if (splashListener != null) {
	            splashListener.onAdFailed("DuoMobAd show failed!");
	        }
	    }
	}

	/**
	 * Example: adList holds 3 ads and there is no pending list. The head ad is valid, and the size
	 * check sees 3, so no request is made. On the next call the size is 2, which is below 3, so
	 * requestNativeAds fetches in the background into pendingAdList. An unavailable head ad is
	 * logged and dropped, then the method falls through to discard the rest of adList, request
	 * again and return null.
	 */
	private INativeResponse nextAdFromList() {
		if (null == adList || 0 == adList.size()) {
			adList = pendingAdList;
			pendingAdList = null;
		}
		if (adList != null && adList.size() > 0) {
			INativeResponse response = adList.get(0);
			if (response != null && response.isAdAvailable(context)) {
				if (adList.size() < 3 && pendingAdList == null) {
					requestNativeAds();
				}

				adList.remove(0);

				return response;
			} else {
				AdEvent.logRequestBaiduAdInvalid();
				adList.remove(0);
			}

		}
		DDLog.d(TAG, "loadAd because of NULL current list");
		adList = null;
		requestNativeAds();
		return null;
	}

	/**
	 * Round-robin over filled slots: with filledCount 5 and adIndex 7, slot 7 % 5 = 2 is returned
	 * and adIndex becomes 8. Ads are never removed, so they repeat until the next refresh.
	 */
	private INativeResponse nextPooledAd() {
		DDLog.d(TAG, "nextAdInLessDisplayPolicy begins.");

		if (filledCount == 0) {
			DDLog.d(TAG, "no ad in pool now! nextAdInLessDisplayPolicy return null!");
			return null;
		}
		INativeResponse ad = adPool[adIndex % filledCount];
		DDLog.d(TAG, "get No." + adIndex + " ad, ad title = " + ad.getTitle());
		adIndex++;
		return ad;
	}

	private void requestPoolAds() {
		IBaiduNative baiduNative = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(context, appId, adPosId, new IBaiduNativeNetworkListener() {
			// A failure asks for a retry only while the pool still has room; handleMsg then
			// decides from failCount whether to request again.
			@Override
			public void onNativeFail(INativeErrorCode iNativeErrorCode) {
				AdEvent.logRequestBaiduAdFailed();
				failCount++;
				DDLog.d(TAG, "request ad failed! continuous fail count = " + failCount);
				if (filledCount < poolSize) {
					if (handler != null) {
						DDLog.d(TAG, "send failed message");
						handler.sendEmptyMessage(loadFailedMsg);
					}
				}
			}

			@Override
			public void onNativeLoad(List<INativeResponse> list) {
				AdEvent.logRequestBaiduAdSuccess();
				if (list == null || list.size() == 0) {
					failCount++;
					DDLog.d(TAG, "failed in onNativeLoad. continuous fail count = " + failCount);
				} else {
					failCount = 0;
					DDLog.d(TAG, "success request ad. clear continuous failed count. get ad count = " + list.size());
				}

				int count = 0;
				// Copying stops at poolSize: with poolSize 20, filledCount 15 and a batch of 10,
				// slots 15 to 19 are filled and the last 5 responses are not used.
				if (adPool != null && handler != null && list != null) {
					while (filledCount < poolSize && count < list.size()) {
						adPool[filledCount] = list.get(count);
						filledCount++;
						count++;
					}
				}
				DDLog.d(TAG, "finish copy ad to mAdList. now mAdFilledCount = " + filledCount);
				// A pool still short of poolSize asks for more even after an empty batch. This
				// loops through handleMsg until the pool is full or failCount reaches the limit.
				if (filledCount < poolSize){
					if (handler != null) {
						DDLog.d(TAG, "not enough! send get more ad message.");
						handler.sendEmptyMessage(loadMoreMsg);
					}
				} else {
					DDLog.d(TAG, "Attention*************get enough ad.*****************************************");
				}
			}
		});

		// No request is made once destory has cleared the handler.
		if (handler != null && baiduNative != null) {
			baiduNative.makeRequest();
			AdEvent.logRequestBaiduAd();
		}
	}

	private void requestNativeAds() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		IBaiduNative baiduNative = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(context, appId, adPosId, new IBaiduNativeNetworkListener() {
			@Override
			public void onNativeFail(INativeErrorCode iNativeErrorCode) {
				isLoading = false;
				if (iNativeErrorCode != null) {
					DDLog.d(TAG, "loadAd failed. onNativeFail reason: " + iNativeErrorCode.getErrorCode());
				}
				AdEvent.logRequestBaiduAdFailed();
			}

			// A null or empty batch leaves pendingAdList unchanged; a non-empty one replaces any
			// earlier pending batch.
			@Override
			public void onNativeLoad(List<INativeResponse> list) {
				if (list != null && list.size() > 0) {
					pendingAdList = list;
				}
				AdEvent.logRequestBaiduAdSuccess();
				isLoading = false;
			}
		});

		if (baiduNative != null) {
			baiduNative.makeRequest();
			AdEvent.logRequestBaiduAd();
		}
	}
}
