/*
 * Adapts the ads SDK's banner, native, unified native, interstitial and splash ads to the app's
 * IADUtils interface for one app id and ad slot id. Native and unified native ads sit in queues
 * that asynchronous batch loads fill. A getter pops the head of its queue and starts a refill once
 * fewer than PRELOAD_THRESHOLD remain, so it returns null until a first load has delivered.
 * Interstitials are kept in a list topped up to PRELOAD_THRESHOLD entries, and each entry loads on
 * its own. Banner and splash ads are created on demand, and their SDK callbacks are forwarded to
 * the app's listeners, while draw and reward ads are left empty.
 */
package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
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

import java.util.ArrayList;
import java.util.List;

// 广点通广告
class TencentAdUtil implements IADUtils {
	/**
	 * Log tag passed to every DDLog call in this class.
	 */
	private static final String TAG = "GDTAdUtil";

	/**
	 * A queue smaller than this triggers a refill when an ad is taken from it; it is also the
	 * number of interstitial entries kept ready.
	 */
	private static final int PRELOAD_THRESHOLD = 3;
	/**
	 * Native loads request twice this value, so each batch asks the SDK for 6 ads.
	 */
	private static final int PRELOAD_BATCH_SIZE = 3;

	private String appId;
	/**
	 * Application context from BaseApplicatoin, used to create both native loaders; destory sets
	 * it to null.
	 */
	private Context context;
	/**
	 * Only one banner view is live at a time; the IBannerAdData objects handed out read this
	 * field, so they always see whichever view is current.
	 */
	private UnifiedBannerView bannerView;
	private String adId;
	/**
	 * Set by loadNativeAd and loadNativeUnifiedAd and cleared in their SDK callbacks; both loaders
	 * share it, so while either request is in flight a call to the other returns without
	 * requesting anything.
	 */
	private boolean loading = false;
	private List<NativeADDataRef> nativeAdRefs;         // 广点通老版本的原生广告
	private NativeAD nativeAd;
	private NativeUnifiedAD nativeUnifiedAd;            // 广点通模版原生广告
	// 插屏广告
	private List<InterstitialAdData> interstitialAdDataList = null;

	/**
	 * Unified native ads waiting to be handed out; each onADLoaded replaces the whole list instead
	 * of appending to it, and it stays null until the first load callback.
	 */
	private List<NativeUnifiedADData> nativeUnifiedAdDataList;

	/**
	 * Captures the application context at construction, not an activity.
	 */
	TencentAdUtil(String appId, String adId) {
		context = BaseApplicatoin.getContext();
		this.appId = appId;
		this.adId = adId;
	}

	/**
	 * Destroys the banner view and drops both native loaders and queues, so hasInitNativeAd and
	 * hasInitNativeUnifiedAd report false afterwards; interstitial entries are left as they are.
	 */
	@Override
	public void destory() {
		context = null;
		nativeAd = null;
		nativeAdRefs = null;

		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}

		nativeUnifiedAd = null;
		if (nativeUnifiedAdDataList != null) {
			nativeUnifiedAdDataList.clear();
			nativeUnifiedAdDataList = null;
		}
	}

	@Override
	public String getAdId() {
		return adId;
	}

	/**
	 * Destroys any previous banner, then builds the wrapper before the view because the banner
	 * listener refers to it and Java requires the local to be assigned before the anonymous class
	 * captures it. The returned object does not load anything until the caller calls loadData.
	 * Each SDK event goes to both the listener passed in and the wrapper's own view listener,
	 * whichever are non-null.
	 */
	@Override
	public IBannerAdData getBannerAdData(Activity activity, IBannerAdListener listener) {
		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}

		IBannerAdData bannerAdData = new IBannerAdData() {
			@Override
			public View getView() {
				// Reads the field at call time, so after a later getBannerAdData or destory this
				// returns the newer view or null.
				return bannerView;
			}

			@Override
			public void loadData() {
				if (bannerView != null) {
					bannerView.loadAD();
				}
			}

			@Override
			public void destory() {
				if (bannerView != null) {
					bannerView.destroy();
					bannerView = null;
				}
			}

			@Override
			public EAdSource getAdSource() {
				return EAdSource.TENCENT;
			}

			@Override
			public String getAdId() {
				return adId;
			}
		};
		bannerView = new UnifiedBannerView(activity, appId, adId, new UnifiedBannerADListener() {
			@Override
			public void onADReceive() {
				DDLog.d(TAG, "onADReceive()");
			}

			@Override
			public void onNoAD(AdError adError) {
				String msg;
				// A null error is reported as an empty message.
				if (adError == null) {
					msg = "";
				} else {
					msg = adError.getErrorMsg();
				}

				if (null != listener) {
					listener.onAdFailed(msg);
				}

				if (null != bannerAdData.getAdViewListener()) {
					bannerAdData.getAdViewListener().onAdFailed(msg);
				}
			}

			@Override
			public void onADExposure() {
				if (null != listener) {
					listener.onAdPresent();
				}

				if (null != bannerAdData.getAdViewListener()) {
					bannerAdData.getAdViewListener().onAdPresent();
				}
			}

			@Override
			public void onADClosed() {
				if (null != listener) {
					listener.onAdDismissed();
				}

				if (null != bannerAdData.getAdViewListener()) {
					bannerAdData.getAdViewListener().onAdDismissed();
				}
			}

			@Override
			public void onADClicked() {
				if (null != listener) {
					listener.onAdClick();
				}

				if (null != bannerAdData.getAdViewListener()) {
					bannerAdData.getAdViewListener().onAdClick();
				}
			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADOpenOverlay() {

			}

			@Override
			public void onADCloseOverlay() {
			}
		});

		return bannerAdData;

	}

	/**
	 * Returns null when the queue has never been created, and in that case no load starts, so
	 * initNativeAd must run first. It also returns null when the queue is empty, but then starts a
	 * load so a later call can succeed. Example: with 2 refs queued, a refill of 6 is requested
	 * and the first ref is returned. When the batch arrives it replaces the queue, so the one ref
	 * still queued is dropped.
	 */
	@Override
	public NativeAdData getNativeAd() {
		NativeADDataRef adData = null;

		if (nativeAdRefs != null) {
			if (nativeAdRefs.size() > 0) {

				// 如果剩余的广告不够了，就加载一些广告，但是当前的广告还是要显示出来
				if (nativeAdRefs.size() < PRELOAD_THRESHOLD) {
					loadNativeAd();
				}

				adData = nativeAdRefs.get(0);
				nativeAdRefs.remove(0);
			} else {
				// 先加载广告，再通知处理。注意：当前预加载的那个广告可能还没加载好，要等到广告加载好了再展示。
				loadNativeAd();
			}
		}

		if (null != adData) {
			final NativeADDataRef adRef = adData;
			NativeAdData nativeAdData = new NativeAdData() {
				@Override
				public Bitmap getAdLogo() {
					return null;
				}

				@Override
				public void registerViewForInteraction(final Activity activity, @NonNull ViewGroup container,
													   @NonNull View renderView,
													   final AdInteractionListener listener) {
					// Exposure is reported to the SDK and to the listener as soon as the view is
					// registered, not when it actually becomes visible.
					adRef.onExposured(renderView);
					listener.onAdShow();

					// The whole render view is the click target; the container argument is not
					// used here.
					renderView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								adRef.onClicked(renderView);
								listener.onAdClicked(renderView);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener) {

				}

				@Override
				public void onResume() {

				}

			};

			// The image list holds at most the single image URL and is empty when the ad has none.
			List<String> imageList = new ArrayList<>();
			if (adData.getImgUrl() != null) {
				imageList.add(adData.getImgUrl());
			}
			nativeAdData.setImageUrlList(imageList);
			nativeAdData.setTitle(adData.getTitle());
			nativeAdData.setDownloadApp(adData.isAPP());
			nativeAdData.setDesc(adData.getDesc());
			nativeAdData.setAdPosId(adId);
			nativeAdData.setAdSource(EAdSource.TENCENT);

			return nativeAdData;
		}

		return null;
	}

	/**
	 * Uses the same queue and refill rule as getNativeAd, applied to unified native data; the
	 * wrapper also forwards media binding and resume to the SDK object.
	 */
	@Override
	public NativeAdData getNativeUnifiedAD() {
		NativeUnifiedADData adData = null;

		if (nativeUnifiedAdDataList != null) {
			if (nativeUnifiedAdDataList.size() > 0) {
				// 如果剩余的广告不够了，就加载一些广告，但是当前的广告还是要显示出来
				if (nativeUnifiedAdDataList.size() < PRELOAD_THRESHOLD) {
					loadNativeUnifiedAd();
				}

				adData = nativeUnifiedAdDataList.get(0);
				nativeUnifiedAdDataList.remove(0);
			} else {
				// 先加载广告，再通知处理。注意：当前预加载的那个广告可能还没加载好，要等到广告加载好了再展示。
				loadNativeUnifiedAd();
			}
		}

		if (null != adData) {
			final NativeUnifiedADData unifiedAdData = adData;
			NativeAdData data = new NativeAdData() {
				@Override
				public Bitmap getAdLogo() {
					return null;
				}

				@Override
				public void registerViewForInteraction(Activity activity, @NonNull ViewGroup container, @NonNull
						View renderView, AdInteractionListener listener) {
					List<View> clickableViews = new ArrayList<>();
					clickableViews.add(renderView);
					// Binding and event forwarding happen only when the container is the SDK's
					// NativeAdContainer; with any other container the ad is not bound and no show
					// or click callbacks arrive.
					if (container instanceof NativeAdContainer) {

						unifiedAdData
								.bindAdToView(activity, (NativeAdContainer)container, null, clickableViews);
						unifiedAdData.setNativeAdEventListener(new NativeADEventListener() {
							@Override
							public void onADExposed() {
								DDLog.d(TAG, "onADExposed: ");
								if (null != listener) {
									listener.onAdShow();
								}
							}

							@Override
							public void onADClicked() {
								DDLog.d(TAG, "onADClicked: ");
								if (null != listener) {
									listener.onAdClicked(renderView);
								}
							}

							@Override
							public void onADError(AdError error) {
								DDLog.d(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: " + error
										.getErrorMsg());
							}

							@Override
							public void onADStatusChanged() {
								DDLog.d(TAG, "onADStatusChanged: ");
							}
						});

					}
				}

				@Override
				public void bindMediaView(MediaView mediaView, VideoOption videoOption, NativeADMediaListener listener) {
					if (unifiedAdData != null) {
						unifiedAdData.bindMediaView(mediaView, videoOption, listener);
					}
				}

				@Override
				public void onResume() {
					if (unifiedAdData != null) {
						unifiedAdData.resume();
					}
				}

			};

			// Pattern type 2 marks the wrapper as VIDEO; other types leave the data type unset
			// here.
			if (adData.getAdPatternType() == 2) {
				data.setAdDataType(EAdDataType.VIDEO);
			}

			List<String> imageList = new ArrayList<>();
			if (adData.getImgUrl() != null) {
				imageList.add(adData.getImgUrl());
			}
			data.setImageUrlList(imageList);
			data.setTitle(adData.getTitle());
			data.setDesc(adData.getDesc());
			data.setIcon(adData.getIconUrl());
			data.setAdPosId(adId);
			data.setAdSource(EAdSource.TENCENT);
			return data;
		}

		return null;
	}

	@Override
	public DrawAdData getDrawAd() {
		// 广点通的draw 广告暂不支持
		return null;
	}

	/**
	 * True once a load callback has stored a non-null list, even if that list has since been
	 * emptied.
	 */
	@Override
	public boolean hasInitNativeAd() {
		if (nativeAdRefs == null) {
			return false;
		}
		return true;
	}

	/**
	 * onADLoaded assigns the list even when it is null, so this can stay false after a load
	 * completes.
	 */
	@Override
	public boolean hasInitNativeUnifiedAd() {
		if (nativeUnifiedAdDataList == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasInitDrawAd() {
		return false;
	}

	/**
	 * Starts a load on every call unless a load is already in flight.
	 */
	@Override
	public void initNativeAd() {
		loadNativeAd();
	}

	/**
	 * Loads only while the queue has not been created, so calls after the first delivery do
	 * nothing.
	 */
	@Override
	public void initNativeUnifiedAd() {
		if (!hasInitNativeUnifiedAd()) {
			loadNativeUnifiedAd();
		}
	}

	@Override
	public void initDrawAd() {

	}

	@Override
	public void preloadBannerAd(Activity activity) {
	}

	@Override
	public void setNativeAdSize(AdSize size) {
	}

	@Override
	public void setDrawAdSize(AdSize size) {

	}

	/**
	 * Tops the list up first so it holds at least PRELOAD_THRESHOLD entries, then removes and
	 * returns the oldest. The returned entry may still be loading, so callers check isAdReady or
	 * set a listener. After one call two entries remain, and the next call creates one more.
	 */
	@Override
	public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize size) {
		preloadInterstitialAd(activity, size);
		InterstitialAdData adData = interstitialAdDataList.get(0);
		interstitialAdDataList.remove(0);

		return adData;
	}

	/**
	 * Creates PRELOAD_THRESHOLD minus the current size new entries, each with its own
	 * InterstitialAD that starts loading at once; with 1 entry queued, 2 are added.
	 */
	@Override
	public void preloadInterstitialAd(Activity activity, @NonNull AdSize size) {
		if (null == interstitialAdDataList) {
			interstitialAdDataList = new ArrayList<>();
		}

		if (interstitialAdDataList.size() < PRELOAD_THRESHOLD) {
			int n = PRELOAD_THRESHOLD - interstitialAdDataList.size();
			for (int i = 0; i < n; i++) {
				final InterstitialAD interstitialAD = new InterstitialAD(activity, appId, adId);

				final InterstitialAdData adData = new InterstitialAdData() {
					@Override
					public boolean isAdReady() {
						return isReady;
					}

					@Override
					public void showAd(Activity activity, RelativeLayout layout) {
						// Skips showing the ad when the activity is finishing.
						if (!activity.isFinishing()) {
							interstitialAD.show(activity);
						}
					}
				};

				interstitialAD.setADListener(new InterstitialADListener() {
					@Override
					public void onADReceive() {
						// The ready flag is set before the listener is told, so isAdReady already
						// returns true inside onAdReady.
						adData.isReady = true;
						if (adData.getListener() != null) {
							adData.getListener().onAdReady();
						}
					}

					@Override
					public void onADClicked() {
						if (adData.getListener() != null) {
							adData.getListener().onAdClick();
						}
					}

					@Override
					public void onADOpened() {
					}

					@Override
					public void onADLeftApplication() {

					}

					@Override
					public void onADClosed() {
						if (adData.getListener() != null) {
							adData.getListener().onAdDismissed();
						}
					}

					@Override
					public void onADExposure() {
						if (adData.getListener() != null) {
							adData.getListener().onAdPresent();
						}
					}

					@Override
					public void onNoAD(AdError adError) {
						if (adData.getListener() != null) {
							adData.getListener().onAdFailed(adError == null ? "" : adError.getErrorMsg());
						}
					}
				});

				interstitialAD.loadAD();

				// The entry is queued right after its load starts, before onADReceive arrives.
				interstitialAdDataList.add(adData);
			}
		}
	}

	/**
	 * Creates a fresh splash ad on each call and fetches it straight into adContainer; size is not
	 * used. Failures from the SDK callback and exceptions thrown during creation or fetch are both
	 * reported through onAdFailed with fixed messages.
	 */
	@Override
	public void showSplashAd(Activity activity, ViewGroup adContainer, AdSize size,
							 WallpaperSplashAdListener splashAdListener) {
		SplashADListener listener = new SplashADListener() {
			@Override
			public void onADPresent() {
				DDLog.d(TAG, "onADPresent: ");
				if (null != splashAdListener) {
					splashAdListener.onAdPresent();
				}
			}

			@Override
			public void onADClicked() {
				DDLog.d(TAG, "onADClicked: ");
				if (null != splashAdListener) {
					splashAdListener.onAdClick();
				}
			}

			@Override
			public void onADTick(long millisUntilFinished) {
				DDLog.d(TAG, "onADTick: ");
			}

			@Override
			public void onADDismissed() {
				DDLog.d(TAG, "onADDismissed: ");
				if (null != splashAdListener) {
					splashAdListener.onAdDismissed();
				}
			}

			@Override
			public void onNoAD(AdError adError) {
				// The error code defaults to 0 when the SDK passes no error; it is only logged,
				// and the listener gets a fixed message instead.
				int i = 0;
				if (adError != null) {
					i = adError.getErrorCode();
				}
				DDLog.e(TAG, "onNoAD: i = " + i);
				if (null != splashAdListener) {
					splashAdListener.onAdFailed("no ad");
				}
			}

			@Override
			public void onADExposure() {
				DDLog.d(TAG, "onADExposure");

			}
		};
		try {
			SplashAD splashAd = new SplashAD(activity, appId, adId, listener, 0);
			splashAd.fetchAndShowIn(adContainer);
		} catch (Exception e) {
			if (null != splashAdListener) {
				splashAdListener.onAdFailed("show gdt native ad failed");
			}
		}


	}

	@Override
	public void loadRewardAd(Activity activity, String requestId, WallpaperRewardAdListener listener) {
		// 广点通暂不支持
	}

	/**
	 * Creates the SDK loader once and reuses it; each call requests PRELOAD_BATCH_SIZE * 2 = 6
	 * ads, and the video settings are applied again before every load.
	 */
	private void loadNativeUnifiedAd() {
		if (loading) {
			return;
		}

		loading = true;
		if (nativeUnifiedAd == null) {
			nativeUnifiedAd = new NativeUnifiedAD(context, appId, adId, new NativeADUnifiedListener() {
				@Override
				public void onADLoaded(List<NativeUnifiedADData> list) {
					if (list == null) {
						DDLog.d(TAG, "onAdLoaded list = null");
					}
					// Clearing the flag lets the next getter call start another refill.
					loading = false;
					nativeUnifiedAdDataList = list;
				}

				@Override
				public void onNoAD(AdError adError) {
					loading = false;
				}
			});
		}

		nativeUnifiedAd.setVideoPlayPolicy(1);
		nativeUnifiedAd.setVideoADContainerRender(1);
		nativeUnifiedAd.loadData(PRELOAD_BATCH_SIZE * 2);
	}

	/**
	 * Follows the same single-loader pattern for the older native API. A null result clears the
	 * flag but keeps the old queue, and an error on a single ad also clears the flag.
	 */
	private void loadNativeAd() {
		if (loading) {
			return;
		}

		loading = true;
		if (nativeAd == null) {
			nativeAd = new NativeAD(context, appId, adId, new NativeAD.NativeAdListener() {
				@Override
				public void onADLoaded(List<NativeADDataRef> list) {
					loading = false;

					if (list == null) {
						DDLog.d(TAG, "onADLoaded  refs == null");
						return;
					}
					nativeAdRefs = list;
				}

				@Override
				public void onNoAD(AdError adError) {
					loading = false;
				}

				@Override
				public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
				}

				@Override
				public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
					DDLog.d(TAG, "onGDTNativeAdFail");
					loading = false;
				}
			});
		}

		nativeAd.loadAD(PRELOAD_BATCH_SIZE * 2);
	}

}
