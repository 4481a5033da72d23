/*
 * Wraps the Baidu ad SDK behind IADUtils, serving banner, interstitial, splash and native feed ads
 * for one app id and ad position. Banner and interstitial ads come from small lists that are
 * topped up to three entries, and each get call takes the front entry. Native ads follow a policy
 * read from remote config in the constructor. Under the normal and more-display policies, a
 * current list is drained while a background request fills a pending list. Under the less-display
 * policy, a fixed-size array pool is refilled through handler messages and a repeating timer, then
 * read round-robin. The unified native, draw and reward ad calls are empty or return false or null
 * here.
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

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.AdEvent;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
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

/**
 * 百度广告获取工具类。
 */

class BaiduAdUtil implements IADUtils, WeakHandler.IHandler {
	private static final String TAG = "BaiduAdUtil";

	private Context context;
	private String appSid;
	private String adPosId;

	/**
	 * Native responses handed out in order under the non-pool policies; a request result goes to
	 * pendingNativeAdList first and only moves here once this list is null or empty.
	 */
	private List<NativeResponse> nativeAdList = null;
	private List<NativeResponse> pendingNativeAdList = null;
	/**
	 * Set while a non-pool background request is running, so loadNativeAdInBackground starts at
	 * most one at a time; both listener callbacks clear it.
	 */
	private boolean isLoadingNativeAd = false;

	/**
	 * Chosen once in the constructor; decides whether native ads come from the array pool or from
	 * the two lists.
	 */
	private EAdPolicy policy;
	// 需要获取多少次广告都没有获取到广告时结束广告的获取线程。
	private int continuousFailCount = 0;
	/**
	 * The timer message empties and refills the pool; the other two ask for one more request, but
	 * only while fewer than three failures in a row have occurred.
	 */
	private static final int MSG_REQUEST_AD_TIMER = 5380;
	private static final int MSG_AD_FAILED = 5390;
	private static final int MSG_LOAD_MORE_AD = 5391;
	/**
	 * Created only by initNativeAd under the less-display policy. The pool request callbacks check
	 * it for null, so once destory clears it they neither fill the pool nor post messages.
	 */
	private WeakHandler handler = null;

	// 广告池相关变量
	private NativeResponse[] adPool = null;
	/**
	 * Fires MSG_REQUEST_AD_TIMER once every poolValidMinutes; with the default 30 the period is
	 * 1000 * 1800 = 1,800,000 ms.
	 */
	private Timer poolTimer = null;
	private int poolCapacity = 20;      // 广告池的容量。
	private int poolValidMinutes = 30;      // 广告池中广告的有效期。
	// 现在广告池中已经填充的广告数。
	private int poolFilledCount = 0;
	/** 广告池中从前向后读过的广告数。这个数字始终增长，
	 *  从广告池中的第 poolReadIndex%poolFilledCount 开始，读取广告。
	 *  填充广告时，将从广告池的第 poolFilledCount 个位置开始填充广告
	 */
	private int poolReadIndex = 0;

	// banner广告预加载池相关变量
	private static final int BANNER_PRELOAD_COUNT = 3;
	/**
	 * AdView objects created ahead of use; getBannerAdData tops this list up to
	 * BANNER_PRELOAD_COUNT and then takes the first one.
	 */
	private List<AdView> bannerAdPool = null;

	// 全屏广告预加载池相关变量
	private static final int INTERSTITIAL_PRELOAD_COUNT = 3;
	/**
	 * Same scheme as bannerAdPool, holding wrappers around interstitial ads that already started
	 * loading.
	 */
	private List<InterstitialAdData> interstitialAdPool = null;

	/**
	 * The constructor maps config codes 1, 2 and 3 to these in order. Only POLICY_LESS_DISPLAY
	 * changes behaviour in this class; NORMAL and MORE_DISPLAY take the same list-based path.
	 */
	public enum EAdPolicy {
		POLICY_NORMAL,
		POLICY_MORE_DISPLAY,
		POLICY_LESS_DISPLAY
	}

	/**
	 * Registers the app id with the Baidu native SDK, then reads the policy. For less-display it
	 * also reads the pool size and validity minutes, and allocates the pool array and timer.
	 */
	BaiduAdUtil(String appId, String adPosId) {
		this.appSid = appId;
		this.adPosId = adPosId;

		context = BaseApplicatoin.getContext();
		// 设置百度广告的APPID
		BaiduNative.setAppSid(context, appSid);

		// 1 is passed as the conversion fallback, and any code outside 1 to 3 drops through the
		// default label to POLICY_NORMAL.
		int policy_code = ConvertUtil.convertToInt(StatisticsHelper.getConfigParams(context, "baidu_ad_policy_new"),1);
		switch (policy_code) {
			default:
			case 1:
				policy = EAdPolicy.POLICY_NORMAL;
				break;
			case 2:
				policy = EAdPolicy.POLICY_MORE_DISPLAY;
				break;
			case 3:
				policy = EAdPolicy.POLICY_LESS_DISPLAY;
				break;
		}
		if (policy == EAdPolicy.POLICY_LESS_DISPLAY) {
			// Only this policy uses the pool, so size and validity are read just here; a config
			// size of 10, for example, gives a ten-slot array, and poolFilledCount can never pass
			// 10.
			poolCapacity = ConvertUtil.convertToInt(StatisticsHelper.getConfigParams(context, "baidu_ad_pool_size"), 20);
			poolValidMinutes = ConvertUtil.convertToInt(StatisticsHelper.getConfigParams(context, "baidu_ad_valid_duration"), 30);
			poolTimer = new Timer();
			adPool = new NativeResponse[poolCapacity];
		}
	}

	/**
	 * Drops context, native lists and pool, cancels the timer and removes queued handler messages.
	 * Clearing handler also stops callbacks of requests still in flight from filling the pool or
	 * posting more messages.
	 */
	@Override
	public void destory() {
		context = null;
		nativeAdList = null;
		pendingNativeAdList = null;
		adPool = null;
		if (poolTimer != null) {
			poolTimer.cancel();
			poolTimer.purge();
			poolTimer = null;
		}

		if (handler != null) {
			handler.removeMessages(MSG_REQUEST_AD_TIMER);
			handler.removeMessages(MSG_AD_FAILED);
			handler.removeMessages(MSG_LOAD_MORE_AD);
			handler = null;
		}
	}

	@Override
	public String getAdId() {
		return adPosId;
	}

	@Override
	public IBannerAdData getBannerAdData(Activity activity, final IBannerAdListener listener) {
		preloadBannerAd(activity);
		// Index 0 is the oldest entry, so views are handed out in the order they were created.
		final AdView bannerAdView = bannerAdPool.get(0);
		bannerAdPool.remove(0);
		final IBannerAdData bannerAdData = new IBannerAdData() {
			@Override
			public void destory() {
				if (bannerAdView != null) {
					bannerAdView.destroy();
				}
			}

			@Override
			public String getAdId() {
				return BaiduAdUtil.this.adPosId;
			}

			@Override
			public EAdSource getAdSource() {
				return EAdSource.BAIDU;
			}

			@Override
			public View getView() {
				return bannerAdView;
			}

			@Override
			public void loadData() {

			}
		};

		bannerAdView.setListener(new AdViewListener() {
			@Override
			public void onAdClick(JSONObject jsonObject) {
				if (listener != null) {
					listener.onAdClick();
				}
				if (bannerAdData.getAdViewListener() != null) {
					bannerAdData.getAdViewListener().onAdClick();
				}
			}

			@Override
			public void onAdClose(JSONObject jsonObject) {
				if (listener != null) {
					listener.onAdDismissed();
				}
				if (bannerAdData.getAdViewListener() != null) {
					bannerAdData.getAdViewListener().onAdDismissed();
				}
			}

			@Override
			public void onAdFailed(String reason) {
				if (listener != null) {
					listener.onAdFailed(reason);
				}
				if (bannerAdData.getAdViewListener() != null) {
					bannerAdData.getAdViewListener().onAdFailed(reason);
				}
			}

			@Override
			public void onAdShow(JSONObject jsonObject) {
				if (listener != null) {
					listener.onAdPresent();
				}
				if (bannerAdData.getAdViewListener() != null) {
					bannerAdData.getAdViewListener().onAdPresent();
				}
			}

			@Override
			public void onAdReady(AdView adView) {

			}

			@Override
			public void onAdSwitch() {

			}
		});
		return bannerAdData;
	}

	@Override
	public boolean hasInitNativeAd() {
		if (policy == EAdPolicy.POLICY_LESS_DISPLAY) {  // 需要在广告池中获取广告
			return poolFilledCount > 0;
		} else { // 正常情况
			return nativeAdList != null || pendingNativeAdList != null;
		}
	}

	@Override
	public void loadRewardAd(Activity context, String userId, WallpaperRewardAdListener listener) {

	}

	@Override
	public void initNativeAd() {
		if (policy != EAdPolicy.POLICY_LESS_DISPLAY) {
			loadNativeAdInBackground();
		} else {
			if (handler == null) {
				handler = new WeakHandler(this);
			}
			if (poolTimer == null) {
				poolTimer = new Timer();
			}
			handler.sendEmptyMessage(MSG_REQUEST_AD_TIMER);   // 立即获取广告
			// With delay 0, the first timer run follows the message just sent. Each later run
			// comes one validity period after, for example 30 minutes = 1,800,000 ms, and clears
			// and refills the pool.
			poolTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_REQUEST_AD_TIMER);
				}
			}, 0, 1000L * (poolValidMinutes * 60));
		}
	}

	@Override
	public void preloadBannerAd(Activity activity) {
		if (bannerAdPool == null) {
			bannerAdPool = new ArrayList<>();
		}

		if (bannerAdPool.size() < BANNER_PRELOAD_COUNT) {
			// 预加载baidu的banner广告
			int need = BANNER_PRELOAD_COUNT - bannerAdPool.size();
			for (int i = 0; i < need; ++i) {
				AdView bannerAdView = new AdView(activity, adPosId);
				bannerAdPool.add(bannerAdView);
			}
		}
	}

	@Override
	public void preloadInterstitialAd(Activity activity, @NonNull AdSize adSize) {
		if (interstitialAdPool == null) {
			interstitialAdPool = new ArrayList<>();
		}

		if (interstitialAdPool.size() < INTERSTITIAL_PRELOAD_COUNT) {
			// 预加载baidu的全屏广告
			int need = INTERSTITIAL_PRELOAD_COUNT - interstitialAdPool.size();
			for (int i = 0; i < need; ++i) {
				InterstitialAd baiduInterstitialAd = new InterstitialAd(activity, com.baidu.mobads.AdSize.InterstitialForVideoBeforePlay, adPosId);
				final InterstitialAdData interstitialAdData = new InterstitialAdData() {
					@Override
					public boolean isAdReady() {
						return baiduInterstitialAd.isAdReady();
					}

					@Override
					public void showAd(Activity activity, RelativeLayout container) {
						// Showing is skipped when the activity is finishing.
						if (!activity.isFinishing()) {
							baiduInterstitialAd.showAdInParentForVideoApp(activity, container);
						}
					}
				};

				// Callbacks read the listener from the data object when each event fires, so a
				// listener set after preload still receives them; with none set, events are
				// dropped.
				baiduInterstitialAd.setListener(new com.baidu.mobads.InterstitialAdListener() {
					@Override
					public void onAdReady() {
						if (interstitialAdData.getListener() != null) {
							interstitialAdData.getListener().onAdReady();
						}
					}

					@Override
					public void onAdPresent() {
						if (interstitialAdData.getListener() != null) {
							interstitialAdData.getListener().onAdPresent();
						}
					}

					@Override
					public void onAdClick(InterstitialAd interstitialAd) {
						if (interstitialAdData.getListener() != null) {
							interstitialAdData.getListener().onAdClick();
						}
					}

					@Override
					public void onAdDismissed() {
						if (interstitialAdData.getListener() != null) {
							interstitialAdData.getListener().onAdDismissed();
						}
					}

					@Override
					public void onAdFailed(String reason) {
						if (interstitialAdData.getListener() != null) {
							interstitialAdData.getListener().onAdFailed(reason);
						}
					}
				});

				baiduInterstitialAd.loadAdForVideoApp(adSize.getWidth(), adSize.getHeight());
				interstitialAdPool.add(interstitialAdData);
			}
		}
	}

	@Override
	public void setNativeAdSize(AdSize size) {

	}

	@Override
	public void initNativeUnifiedAd() {

	}

	@Override
	public boolean hasInitNativeUnifiedAd() {
		return false;
	}

	@Override
	public NativeAdData getNativeUnifiedAD() {
		return null;
	}

	@Override
	public void initDrawAd() {

	}

	@Override
	public boolean hasInitDrawAd() {
		return false;
	}

	@Override
	public void setDrawAdSize(AdSize size) {

	}

	@Override
	public DrawAdData getDrawAd() {
		return null;
	}

	/**
	 * Builds a splash ad directly, with no pooling. SDK callbacks are logged and passed on, and an
	 * exception from the constructor is reported as a failure with a fixed message.
	 */
	@Override
	public void showSplashAd(Activity activity, final ViewGroup container, AdSize adSize,
							 final WallpaperSplashAdListener splashListener) {
		SplashAdListener baiduSplashListener = new SplashAdListener() {
			@Override
			public void onAdDismissed() {
				DDLog.d(TAG, "onAdDismissed: ");
				if (splashListener != null) {
					splashListener.onAdDismissed();
				}
			}

			@Override
			public void onAdPresent() {
				DDLog.d(TAG, "onAdPresent: ");
				if (splashListener != null) {
					splashListener.onAdPresent();
				}
			}

			@Override
			public void onAdFailed(String reason) {
				DDLog.e(TAG,"onAdFailed: reason = " + reason);
				if (splashListener != null) {
					splashListener.onAdFailed(reason);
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
		try {
			new SplashAd(activity, container, baiduSplashListener, adPosId, true);
		} catch (Exception ex) {
			if (splashListener != null) {
				splashListener.onAdFailed("show baidu native ad failed!");
			}
		}
	}

	@Override
	public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize adSize) {
		preloadInterstitialAd(activity, adSize);
		InterstitialAdData data = interstitialAdPool.get(0);
		interstitialAdPool.remove(0);
		return data;
	}

	@Override
	public NativeAdData getNativeAd() {
		NativeResponse response;

		if (policy == EAdPolicy.POLICY_LESS_DISPLAY) {
			response = nextAdInLessDisplayPolicy();
		} else {
			response = nextAdInNormalPolicy();
		}

		if (response == null) {     // 获取不到广告
			return null;
		}

		final NativeResponse nativeResponse = response;
		NativeAdData nativeAdData = new NativeAdData() {
			@Override
			public void registerViewForInteraction(Activity activity,
												   @NonNull ViewGroup mNativeAdContainer,
												   @NonNull final View clickView,
												   final AdInteractionListener interListener) {
				// The impression and onAdShow happen at registration, not when the view becomes
				// visible.
				nativeResponse.recordImpression(clickView);
				interListener.onAdShow();
				clickView.setOnClickListener(view -> {
					// If handleClick throws, the stack trace is printed and onAdClicked is not
					// called.
					try {
						nativeResponse.handleClick(clickView);
						interListener.onAdClicked(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			}

			@Override
			public void bindMediaView(MediaView adMediaView, VideoOption option, NativeADMediaListener nativeADMediaListener) {

			}

			@Override
			public void onResume() {

			}

			@Override
			public Bitmap getAdLogo() {
				return null;
			}
		};

		// At most one image URL, the main image, is passed on.
		List<String> urlList = new ArrayList<>();
		if (response.getImageUrl() != null) {
			urlList.add(response.getImageUrl());
		}
		nativeAdData.setImageUrlList(urlList);
		nativeAdData.setImageWidth(response.getMainPicWidth());
		nativeAdData.setImageHeight(response.getMainPicHeight());
		nativeAdData.setTitle(response.getTitle());
		nativeAdData.setDownloadApp(response.isDownloadApp());
		nativeAdData.setDesc(response.getDesc());
		nativeAdData.setAdPosId(adPosId);
		nativeAdData.setAdSource(EAdSource.BAIDU);
		nativeAdData.setIcon(response.getIconUrl());

		return nativeAdData;
	}

	@Override
	public void handleMsg(Message message) {
		switch (message.what) {
			default:
				break;
			case MSG_REQUEST_AD_TIMER:
				DDLog.d(TAG, "request ad timer task begins! clear mAdFailedCount, ret_ad_pos");
				// 广告池中的广告已过有效期，需要重新请求广告
				poolFilledCount = 0;
				poolReadIndex = 0;
				// 需要重新重试
				continuousFailCount = 0;

				if (handler != null) {
					requestAdIntoPool();
				}

				break;

			case MSG_AD_FAILED:
			case MSG_LOAD_MORE_AD:
				DDLog.d(TAG, "get message ad failed message or want more message.");
				// Stops the request chain after three failures in a row; the counter resets on a
				// non-empty load or on the next timer tick.
				if (continuousFailCount < 3) {
					if (handler != null) {
						DDLog.d(TAG, "continuous fail count less than 3. try to get more ad.");
						requestAdIntoPool();
					}
				} else {
					DDLog.d(TAG, "continous fail count more than 3. stop load ad.");
				}
				break;
		}
	}

	/**
	 * Reads round-robin without removing anything. With 5 filled slots and poolReadIndex 7 it
	 * returns slot 2 and moves the index to 8, so ads repeat until the next refill.
	 */
	private NativeResponse nextAdInLessDisplayPolicy() {
		DDLog.d(TAG, "nextAdInLessDisplayPolicy begins.");
		if (poolFilledCount == 0) {
			// 广告池已经为空，不返回广告。
			DDLog.d(TAG, "no ad in pool now! nextAdInLessDisplayPolicy return null!");
			return null;
		} else {
			NativeResponse ret = adPool[poolReadIndex%poolFilledCount];
			DDLog.d(TAG, "get No." + poolReadIndex + " ad, ad title = " + ret.getTitle());
			poolReadIndex += 1;
			return ret;
		}
	}

	/**
	 * Makes one SDK request whose callbacks append results to the pool up to poolCapacity. While
	 * the pool is not full, they post a message that leads handleMsg to request again, so the loop
	 * ends when the pool is full or after three failures in a row.
	 */
	private void requestAdIntoPool() {
		BaiduNative.BaiduNativeNetworkListener listener = new BaiduNative.BaiduNativeNetworkListener() {
			@Override
			public void onNativeFail(NativeErrorCode nativeErrorCode) {
				AdEvent.logRequestBaiduAdFailed();
				continuousFailCount += 1;
				DDLog.d(TAG, "request ad failed! continuous fail count = " + continuousFailCount);
				if (poolFilledCount < poolCapacity && handler != null) {
					DDLog.d(TAG, "send failed message");
					handler.sendEmptyMessage(MSG_AD_FAILED);
				}
			}

			@Override
			public void onNativeLoad(List<NativeResponse> list) {
				AdEvent.logRequestBaiduAdSuccess();
				// A null or empty list counts as a failure but still falls through, so a follow-up
				// message is sent while the pool is not full.
				if (list == null || list.size() == 0) {
					continuousFailCount += 1;
					DDLog.d(TAG, "failed in onNativeLoad. continuous fail count = " + continuousFailCount);
				} else {
					continuousFailCount = 0; // 成功之后需要清零重试次数。
					DDLog.d(TAG, "success request ad. clear continuous failed count. get ad count = " + list.size());
				}
				if (adPool != null && handler != null && list != null) {
					int index = 0;
					// Responses beyond capacity are dropped; with capacity 20, 18 filled and 5
					// returned, the pool ends with 20 filled and three responses unused.
					while (poolFilledCount < poolCapacity && index < list.size()) {
						adPool[poolFilledCount] = list.get(index);
						poolFilledCount += 1;
						index += 1;
					}
				}
				DDLog.d(TAG, "finish copy ad to mAdList. now mAdFilledCount = " + poolFilledCount);
				if (poolFilledCount < poolCapacity) {
					if (handler != null) {
						DDLog.d(TAG, "not enough! send get more ad message.");
						handler.sendEmptyMessage(MSG_LOAD_MORE_AD);
					}
				} else {
					DDLog.d(TAG, "Attention*************get enough ad.*****************************************");
				}
			}
		};
		BaiduNative baiduNative = new BaiduNative(context, adPosId, listener);
		RequestParameters requestParameters = new RequestParameters.Builder()
				.downloadAppConfirmPolicy(3)
				.build();
		if (handler != null) {
			baiduNative.makeRequest(requestParameters);
			AdEvent.logRequestBaiduAd();
		}
	}

	/**
	 * Swaps in the pending list when the current one is empty, then returns the head if the SDK
	 * reports it still available. An unavailable head is removed and the call falls through,
	 * clearing the rest of the current list, starting a request and returning null.
	 */
	private NativeResponse nextAdInNormalPolicy() {
		if (nativeAdList == null || nativeAdList.size() == 0) {
			nativeAdList = pendingNativeAdList;
			pendingNativeAdList = null;
		}

		if (nativeAdList != null && nativeAdList.size() > 0) {
			NativeResponse nativeAd = nativeAdList.get(0);
			if (nativeAd.isAdAvailable(context)) {
				// The size is checked before removal, so a size of 2 here leaves one ad after this
				// call; a refill starts only if nothing is pending.
				if (nativeAdList.size() < 3 && pendingNativeAdList == null) {
					loadNativeAdInBackground();
				}
				nativeAdList.remove(0);
				return nativeAd;
			} else {
				AdEvent.logRequestBaiduAdInvalid();
				nativeAdList.remove(0);
			}
		}

		DDLog.d(TAG, "loadAd because of NULL current list");
		nativeAdList = null;
		loadNativeAdInBackground();
		return null;
	}

	/**
	 * Starts a request unless one is already running. A non-empty result becomes
	 * pendingNativeAdList, replacing any earlier pending list, and is used only once the current
	 * list runs out.
	 */
	private void loadNativeAdInBackground() {
		if (isLoadingNativeAd) {
			return;
		}

		isLoadingNativeAd = true;
		BaiduNative.BaiduNativeNetworkListener listener = new BaiduNative.BaiduNativeNetworkListener() {
			@Override
			public void onNativeFail(NativeErrorCode nativeErrorCode) {
				isLoadingNativeAd = false;

				if (nativeErrorCode != null) {
					DDLog.d(TAG, "loadAd failed. onNativeFail reason: " + nativeErrorCode.name());
				}
				AdEvent.logRequestBaiduAdFailed();
			}

			@Override
			public void onNativeLoad(List<NativeResponse> list) {
				if (list != null && list.size() > 0) {
					pendingNativeAdList = list;
				}
				AdEvent.logRequestBaiduAdSuccess();
				isLoadingNativeAd = false;
			}
		};
		BaiduNative baiduNative = new BaiduNative(context, adPosId, listener);
		RequestParameters requestParameters = new RequestParameters.Builder()
				.downloadAppConfirmPolicy(3)
				.build();
		baiduNative.makeRequest(requestParameters);
		AdEvent.logRequestBaiduAd();
	}
}
