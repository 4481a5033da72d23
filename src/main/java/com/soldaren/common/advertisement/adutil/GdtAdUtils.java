/*
 * Adapts one ad placement, given by an app id and an ad id, from the wrapped ad SDK to the app's
 * IADUtils interface, covering banner, native, native self-rendered and splash ads, while the
 * draw, interstitial, reward and size methods do nothing or return null or false. The private
 * loaders fetch native and self-rendered ads in batches into cached lists. The getters take the
 * head of a list, wrap it in a NativeAdData, and start a refill when the cache runs low. Banner
 * and splash ads are created on each call and pass SDK callbacks on to the caller's listeners.
 */
package com.soldaren.common.advertisement.adutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerADListener;
import com.melnodex.mobads.gdt.banner2.IGdtUnifiedBannerView;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADEventListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeADUnifiedListener;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedAD;
import com.melnodex.mobads.gdt.nativ.IGdtNativeUnifiedADData;
import com.melnodex.mobads.gdt.splash.IGdtSplashAd;
import com.melnodex.mobads.gdt.splash.IGdtSplashAdListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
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

class GdtAdUtils implements IADUtils {

  private static final String TAG = "DuoMobGDTAdUtil";

  /**
   * Cache size below which a getter starts a refill before handing out an ad: with 2 cached, a
   * call starts a load and returns one, leaving 1; with 3 cached, no load starts.
   */
  private static final int PREFETCH_THRESHOLD = 3;

  private String appId;
  private String adId;

  private IGdtNativeAd nativeAd;
  /**
   * Cached native ads; null until the first load callback delivers a list, which is what
   * hasInitNativeAd reports. Each successful load replaces this list rather than adding to it.
   */
  private List<IGdtNativeAdDataRef> nativeAdRefs;

  private IGdtNativeUnifiedAD nativeUnifiedAd;
  /**
   * Cached self-rendered ads, with the same null-until-loaded and replace-on-load rules as the
   * native cache; hasInitNativeUnifiedAd reports whether it is set.
   */
  private List<IGdtNativeUnifiedADData> nativeUnifiedAdDataList;

  /**
   * Banner view from the most recent getBannerAdData call, shared by every banner data object that
   * call and earlier calls handed out.
   */
  private IGdtUnifiedBannerView bannerView;

  private Context context;

  /**
   * Set while a native or self-rendered request is pending and cleared by the load callbacks or a
   * thrown loadAD; both loaders use this one flag, so a pending request of one kind makes the
   * other loader return without requesting.
   */
  private boolean loading = false;

  GdtAdUtils(String appId, String adId) {
    // Application context, used only by the loaders when they create the SDK objects.
    context = BaseApplicatoin.getContext();
    this.appId = appId;
    this.adId = adId;
  }

  /**
   * 销毁
   */
  @Override
  public void destory() {
    // Releases the native caches and loaders but leaves bannerView and the loading flag as they
    // are; a later load would recreate the loaders with a null context.
    context = null;

    nativeAd = null;
    if (nativeAdRefs != null) {
      nativeAdRefs.clear();
      nativeAdRefs = null;
    }

    nativeUnifiedAd = null;
    if (nativeUnifiedAdDataList != null) {
      nativeUnifiedAdDataList.clear();
      nativeUnifiedAdDataList = null;
    }
  }

  /**
   * 获取广告位id
   *
   * @return 广告id
   */
  @Override
  public String getAdId() {
    return adId;
  }

  /**
   * 获取横幅广告数据
   *
   * @param activity 上下文
   * @return IBannerAdData
   */
  @Override
  public IBannerAdData getBannerAdData(Activity activity, IBannerAdListener adListener) {
    // Destroys the banner from an earlier call before creating a new one, so only one banner view
    // is live per instance.
    if (bannerView != null) {
      bannerView.destroy();
      bannerView = null;
    }
    // One-slot array lets the data object, built before the view exists, learn which view belongs
    // to it once the array is filled in after creation.
    final IGdtUnifiedBannerView[] ownView = new IGdtUnifiedBannerView[1];
    IBannerAdData bannerAdData = new IBannerAdData() {
      @Override
      public EAdSource getAdSource() {
        return EAdSource.MELNODEX_MAGIC_TENCENT;
      }

      @Override
      public String getAdId() {
        return adId;
      }

      @Override
      public View getView() {
        // Reads the shared field, so a data object from an earlier call returns the latest call's
        // view, or null once that view was destroyed.
        if (bannerView == null) {
          return null;
        }
        return bannerView.getView();
      }

      @Override
      public void loadData() {
        if (bannerView != null) {
          bannerView.loadAD();
        }
      }

      @Override
      public void destory() {
        // Destroys only the view this object created; if a later getBannerAdData call has already
        // replaced the field, this does nothing and the newer banner survives.
        if (bannerView != null && bannerView == ownView[0]) {
          bannerView.destroy();
          bannerView = null;
        }
      }
    };
    // Each callback notifies both the caller's listener and whatever view listener was later set
    // on the data object; either may be null.
    bannerView = DuoMobAdUtils.Ins.GdtIns.getUnifiedBannerView(activity, appId, adId, new IGdtUnifiedBannerADListener() {
      @Override
      public void onADReceive() {
      }

      @Override
      public void onADExposure() {
        if (adListener != null) {
          adListener.onAdPresent();
        }
        if (bannerAdData.getAdViewListener() != null) {
          bannerAdData.getAdViewListener().onAdPresent();
        }
      }

      @Override
      public void onADClosed() {
        if (adListener != null) {
          adListener.onAdDismissed();
        }
        if (bannerAdData.getAdViewListener() != null) {
          bannerAdData.getAdViewListener().onAdDismissed();
        }
      }

      @Override
      public void onADClicked() {
        if (adListener != null) {
          adListener.onAdClick();
        }
        if (bannerAdData.getAdViewListener() != null) {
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

      @Override
      public void onNoAD(IGdtAdError error) {
        String errorMsg;
        // A null error still reports failure, with the message "unknown".
        if (error == null) {
          errorMsg = "unknown";
        } else {
          errorMsg = error.getErrorMsg();
        }
        if (adListener != null) {
          adListener.onAdFailed(errorMsg);
        }
        if (bannerAdData.getAdViewListener() != null) {
          bannerAdData.getAdViewListener().onAdFailed(errorMsg);
        }
      }
    });
    ownView[0] = bannerView;
    return bannerAdData;
  }

  /**
   * 获取原生广告数据
   *
   * @return NativeAdData
   */
  @Override
  public NativeAdData getNativeAd() {
    IGdtNativeAdDataRef ad = null;
    // Returns null without loading when the cache was never initialized, so initNativeAd must run
    // first; an empty cache starts a reload and also returns null.
    if (null != nativeAdRefs) {
      if (nativeAdRefs.size() > 0) {
        if (nativeAdRefs.size() < PREFETCH_THRESHOLD) {
          loadNativeAd();
        }
        // Ads are handed out oldest first and removed, so the same cached ad is not returned twice
        // from one list.
        ad = nativeAdRefs.get(0);
        nativeAdRefs.remove(0);
      } else {
        loadNativeAd();
      }
    }

    if (ad == null) {
      return null;
    }

    IGdtNativeAdDataRef adRef = ad;

    NativeAdData nativeAdData = new NativeAdData() {
      @Override
      public void registerViewForInteraction(
          Activity activity, @NonNull ViewGroup viewGroup,
          @NonNull View button, AdInteractionListener adInteractionListener) {
        // Exposure is reported to the SDK and the listener at registration time.
        adRef.onExposured(button);
        adInteractionListener.onAdShow();
        // Only the button is clickable; exceptions from the click report or the listener are
        // caught and printed.
        button.setOnClickListener((view) -> {
          try {
            adRef.onClicked(button);
            adInteractionListener.onAdClicked(button);
          } catch (Exception e) {
            e.printStackTrace();
          }
        });
      }

      @Override
      public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener adMediaListener) {

      }

      @Override
      public void onResume() {
      }

      @Override
      public Bitmap getAdLogo() {
        return null;
      }
    };
    // Holds at most the single main image URL, and is empty when the ad has none.
    List<String> imageUrlList = new ArrayList<>();
    if (ad.getImgUrl() != null) {
      imageUrlList.add(ad.getImgUrl());
    }
    nativeAdData.setImageUrlList(imageUrlList);
    nativeAdData.setTitle(ad.getTitle());
    nativeAdData.setDownloadApp(ad.isAPP());
    nativeAdData.setDesc(ad.getDesc());
    nativeAdData.setAdPosId(adId);
    nativeAdData.setAdSource(EAdSource.MELNODEX_MAGIC_TENCENT);
    return nativeAdData;
  }

  /**
   * 获取原生自渲染广告数据
   *
   * @return NativeAdData
   */
  @Override
  public NativeAdData getNativeUnifiedAD() {
    IGdtNativeUnifiedADData ad = null;
    if (null != nativeUnifiedAdDataList) {
      if (nativeUnifiedAdDataList.size() > 0) {
        if (nativeUnifiedAdDataList.size() < PREFETCH_THRESHOLD) {
          loadNativeUnifiedAd();
        }
        ad = nativeUnifiedAdDataList.get(0);
        nativeUnifiedAdDataList.remove(0);
      } else {
        loadNativeUnifiedAd();
      }
    }

    if (ad == null) {
      return null;
    }

    IGdtNativeUnifiedADData unifiedAd = ad;
    NativeAdData nativeAdData = new NativeAdData() {
      @Override
      public void registerViewForInteraction(
          Activity activity, @NonNull ViewGroup viewGroup,
          @NonNull View button, AdInteractionListener adInteractionListener) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(button);
        // Binding needs the SDK's NativeAdContainer; any other ViewGroup leaves the ad unbound
        // with no click view registered.
        if (viewGroup instanceof NativeAdContainer) {
          unifiedAd.bindAdToView(activity, (NativeAdContainer) viewGroup, null, clickViewList);
          // These events are only logged; the adInteractionListener passed in is not called for
          // this ad type.
          unifiedAd.setNativeAdEventListener(new IGdtNativeADEventListener() {
            @Override
            public void onADExposed() {
              DDLog.d(TAG, "onADExposed: ");
            }

            @Override
            public void onADClicked() {
              DDLog.d(TAG, "onADClicked: ");
            }

            @Override
            public void onADError(IGdtAdError error) {
              DDLog.d(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: "
                  + error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
              DDLog.d(TAG, "onADStatusChanged: ");
            }
          });
        }
      }

      @Override
      public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener adMediaListener) {

      }

      @Override
      public void onResume() {
      }

      @Override
      public Bitmap getAdLogo() {
        return null;
      }
    };

    // Pattern type 2 is treated as video; other types keep the data type's default.
    if (ad.getAdPatternType() == 2) {
      nativeAdData.setAdDataType(EAdDataType.VIDEO);
    }

    List<String> imageUrlList = new ArrayList<>();
    if (ad.getImgUrl() != null) {
      imageUrlList.add(ad.getImgUrl());
    }
    nativeAdData.setImageUrlList(imageUrlList);
    nativeAdData.setTitle(ad.getTitle());
    nativeAdData.setDesc(ad.getDesc());
    nativeAdData.setIcon(ad.getIconUrl());
    nativeAdData.setAdPosId(adId);
    nativeAdData.setAdSource(EAdSource.MELNODEX_MAGIC_TENCENT);
    return nativeAdData;
  }

  /**
   * 判断原生广告是否初始化
   *
   * @return boolean
   */
  @Override
  public boolean hasInitNativeAd() {
    return nativeAdRefs != null;
  }

  /**
   * 判断原生自渲染广告是否初始化
   *
   * @return boolean
   */
  @Override
  public boolean hasInitNativeUnifiedAd() {
    return nativeUnifiedAdDataList != null;
  }

  @Override
  public DrawAdData getDrawAd() {
    return null;
  }

  @Override
  public InterstitialAdData getInterstitialAd(Activity activity, @NonNull AdSize adSize) {
    return null;
  }

  @Override
  public boolean hasInitDrawAd() {
    return false;
  }

  @Override
  public void initDrawAd() {

  }

  /**
   * 初始化原生广告
   */
  @Override
  public void initNativeAd() {
    loadNativeAd();
  }

  /**
   * 预加载原生自渲染广告
   */
  @Override
  public void initNativeUnifiedAd() {
    // Skips the request once a list has been delivered, unlike initNativeAd, which always calls
    // the loader.
    if (hasInitNativeUnifiedAd()) {
      return;
    }
    loadNativeUnifiedAd();
  }

  @Override
  public void loadRewardAd(Activity activity, String scene, WallpaperRewardAdListener adListener) {

  }

  @Override
  public void preloadBannerAd(Activity activity) {

  }

  @Override
  public void preloadInterstitialAd(Activity activity, @NonNull AdSize adSize) {

  }

  @Override
  public void setDrawAdSize(AdSize drawAdSize) {

  }

  @Override
  public void setNativeAdSize(AdSize nativeAdSize) {

  }

  /**
   * 展示开屏广告
   *
   * @param activity 上下文
   */
  @Override
  public void showSplashAd(Activity activity, ViewGroup adContainer, AdSize adSize, WallpaperSplashAdListener splashAdListener) {
    IGdtSplashAdListener splashListener = new IGdtSplashAdListener() {
      @Override
      public void onADDismissed() {
        DDLog.d(TAG, "onADDismissed: ");
        if (splashAdListener != null) {
          splashAdListener.onAdDismissed();
        }
      }

      @Override
      public void onNoAD(IGdtAdError adError) {
        // A null error is logged as code 0; the caller gets the fixed message "no ad" whatever the
        // error.
        DDLog.e(TAG, "onNoAD: i = " + (adError == null ? 0 : adError.getErrorCode()));
        if (splashAdListener != null) {
          splashAdListener.onAdFailed("no ad");
        }
      }

      @Override
      public void onADPresent() {
        DDLog.d(TAG, "onADPresent: ");
        if (splashAdListener != null) {
          splashAdListener.onAdPresent();
        }
      }

      @Override
      public void onADClicked() {
        DDLog.d(TAG, "onADClicked: ");
        if (splashAdListener != null) {
          splashAdListener.onAdClick();
        }
      }

      @Override
      public void onADTick(long millisUntilFinished) {
        DDLog.d(TAG, "onADTick: ");
      }

      @Override
      public void onADExposure() {
        DDLog.d(TAG, "onADExposure: ");
      }
    };

    // An exception while creating or fetching the splash is turned into onAdFailed, and so is a
    // null splash object.
    try {
      IGdtSplashAd splashAd = DuoMobAdUtils.Ins.GdtIns.getSplashAd(activity, appId, adId, splashListener, 0);
      if (splashAd != null) {
        splashAd.fetchAndShowIn(adContainer);
      } else {
        if (splashAdListener != null) {
          splashAdListener.onAdFailed("show duo_mob_gdt ad splashAd null!");
        }
      }
    } catch (Exception e) {
      if (splashAdListener != null) {
        splashAdListener.onAdFailed("show duo_mob_gdt ad failed!");
      }
    }
  }

  /**
   * 请求原生自渲染广告
   */
  private void loadNativeUnifiedAd() {
    // Returns without requesting while any load is pending, including a native one.
    if (loading) {
      return;
    }
    loading = true;

    // The SDK loader and its listener are created once and reused for every refill.
    if (nativeUnifiedAd == null) {
      nativeUnifiedAd = DuoMobAdUtils.Ins.GdtIns.getNativeUnifiedAD(context, appId, adId, new IGdtNativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<IGdtNativeUnifiedADData> adDataList) {
          // A null list is only logged and then stored, which puts the cache back to
          // uninitialized.
          if (adDataList == null) {
            DDLog.d(TAG, "onAdLoaded list = null");
          }
          loading = false;
          // Replaces the cache, dropping any ads still left in it.
          nativeUnifiedAdDataList = adDataList;
        }

        @Override
        public void onNoAD(IGdtAdError adError) {
          // Clearing the flag lets the next getter call retry.
          loading = false;
        }
      });
    }
    nativeUnifiedAd.loadData(6);
  }

  /**
   * 请求原生广告
   */
  private void loadNativeAd() {
    if (loading) {
      return;
    }
    loading = true;
    if (nativeAd == null) {
      // Created once; the listener below stays attached for every later loadAD call.
      nativeAd = DuoMobAdUtils.Ins.GdtIns.getNativeAd(context, appId, adId, new IGdtNativeAdListener() {
        @Override
        public void onADLoaded(List<IGdtNativeAdDataRef> list) {
          loading = false;
          // Replaces the cache, dropping any unused ads, and a null list makes hasInitNativeAd
          // false again.
          nativeAdRefs = list;
        }

        @Override
        public void onADStatusChanged(IGdtNativeAdDataRef iGdtNativeAdDataRef) {

        }

        @Override
        public void onADError(IGdtNativeAdDataRef iGdtNativeAdDataRef, IGdtAdError adError) {
          DDLog.d(TAG, "onGDTNativeAdFail");
          loading = false;
        }

        @Override
        public void onNoAD(IGdtAdError adError) {
          loading = false;
        }
      });
    }

    // If loadAD throws, no callback will clear the flag, so it is reset here to allow later loads.
    try {
      nativeAd.loadAD(6);
    } catch (Exception e) {
      DDLog.d(TAG, "loadAd error!");
      loading = false;
    }
  }
}
