/*
 * Shows one native ad on a loading screen for a server-set number of seconds. It tells an
 * ILoadingAdListener when the ad is shown, dismissed, or closed by the user. The base class picks
 * the ad data and calls bindView. bindView reuses one inflated ViewHolder, fills in the image or
 * video, starts a text animation and a CountDownRunnable, and registers the view for show and
 * click statistics. The interval and start position overrides return zero, so the base getAdCount
 * always returns 0 for this ad. Calling destory stops the countdown and the animation.
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdDataType;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddLoadingBannerAd;
import com.soldaren.wallpaper.utils.advertisement.utils.CountDownRunnable;
import com.soldaren.wallpaper.utils.advertisement.utils.Utils;
import com.soldaren.wallpaper.view.jumpingbeans.JumpingBeans;

import java.util.List;

public class WallpaperddLoadingNativeAd extends WallpaperddNativeAd {
    private static final String TAG = "WallpaperddLoadingNativeAd";
    /**
     * Created on the first bind and reused afterwards. It is stopped when the user closes the ad
     * and in destory.
     */
    private CountDownRunnable countDownRunnable = null;
    private WallpaperddLoadingBannerAd.ILoadingAdListener loadingAdListener = null;
    /**
     * Computed on the first getAdSize call and returned unchanged after that.
     */
    private AdSize adSize = null;
    private JumpingBeans jumpingBeans = null;
    /**
     * Inflated once and reused across binds. destory clears it, so the next bind inflates a new
     * one.
     */
    private ViewHolder viewHolder = null;

    public WallpaperddLoadingNativeAd(String page) {
        super(page);
    }

    public void setLoadingNativeAdListener(WallpaperddLoadingBannerAd.ILoadingAdListener listener) {
        loadingAdListener = listener;
    }

    @Override
    protected void bindView(Activity activity, @NonNull ViewGroup container, NativeAdData nativeAdData) {
        // Display time comes from "loading_ad_duration" with a default of 5. A value of 0 or less
        // skips the ad entirely.
        int validTime = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_duration"), 5);
        // If any check fails, the loading ad ends at once through onDismiss, and nothing is added
        // to the container. A non-empty first image URL is required even for video ads.
        if (validTime <= 0 || nativeAdData == null || nativeAdData.getImageUrlList().size() == 0
            || StringUtils.isEmpty(nativeAdData.getImageUrlList().get(0)) || !isShowAd()) {
            if (loadingAdListener != null) {
                loadingAdListener.onDismiss();
            }
            return;
        }

        if (viewHolder == null) {
            viewHolder = ViewHolder.createViewHolder(activity, container, R.layout.wallpaperdd_loading_native_ad);
        }
        View convertView = viewHolder.getConvertView();
        ImageView adImageIv = (ImageView) viewHolder.getView(R.id.ad_image_iv);
        FrameLayout adVideoFl = (FrameLayout) viewHolder.getView(R.id.ad_video_fl);
        TextView detailTv = (TextView) viewHolder.getView(R.id.detail_tv);
        TextView countDownTv = (TextView) viewHolder.getView(R.id.count_down_tv);
        ImageView closeIv = (ImageView) viewHolder.getView(R.id.close_iv);
        TextView loadingTv = (TextView) viewHolder.getView(R.id.loading_tv);


        NativeAdView.setAdLogo((ImageView) viewHolder.getView(R.id.ad_logo_iv), nativeAdData.getAdSource());



        if (nativeAdData.getAdDataType() == EAdDataType.VIDEO) {
            adImageIv.setVisibility(View.GONE);
            adVideoFl.setVisibility(View.VISIBLE);
            View videoView = nativeAdData.getAdVideoView();
            // A view that already has a parent cannot be added again. A video view attached on an
            // earlier bind is therefore left where it is.
            if (videoView != null && videoView.getParent() == null) {
                adVideoFl.addView(videoView);
            }
        } else {
            adImageIv.setVisibility(View.VISIBLE);
            adVideoFl.setVisibility(View.GONE);

            List<String> imageUrlList = nativeAdData.getImageUrlList();
            if (imageUrlList != null && imageUrlList.size() > 0 && imageUrlList.get(0) != null) {
                ImageLoaderUtil.displayListImage(nativeAdData.getImageUrlList().get(0), adImageIv);
            }
        }

        detailTv.setVisibility(View.VISIBLE);
        detailTv.setText(nativeAdData.getDesc());

        // Animates every character of the loading text as a wave that loops every 1000 ms. The
        // reference is kept so destory can stop it.
        jumpingBeans = JumpingBeans.with(loadingTv)
            .makeTextJump(0, loadingTv.getText().length())
            .setIsWave(true)
            .setLoopDuration(1000)
            .build();
        closeIv.setVisibility(View.VISIBLE);
        // Closing removes the ad, stops the countdown and reports forceClosed, not onDismiss.
        closeIv.setOnClickListener(v -> {
            container.removeAllViews();
            if (countDownRunnable != null) {
                countDownRunnable.stop();
            }
            if (loadingAdListener != null) {
                loadingAdListener.forceClosed();
            }
        });

        if (countDownRunnable == null) {
            countDownRunnable = new CountDownRunnable();
        }
        countDownTv.setVisibility(View.GONE);
        // The same runnable is reused across binds, so any earlier countdown is stopped before it
        // is reset to validTime on this TextView.
        countDownRunnable.stop();
        countDownRunnable.reset(validTime, countDownTv);
        countDownRunnable.setCountDownListener(() -> {
            if (loadingAdListener != null) {
                loadingAdListener.onDismiss();
            }
        });
        // Clears earlier content from the container before the reused view is added, including
        // that same view from a previous bind.
        container.removeAllViews();
        container.addView(convertView);
        // The countdown starts only after the view is in the container, and onShow is reported
        // after that.
        countDownRunnable.start();
        if (loadingAdListener != null) {
            loadingAdListener.onShow();
        }
        // Registration uses MainActivity.getInstance(), not the activity passed in. All three
        // callbacks log statistics tagged "loading", and both click callbacks are logged as
        // "click".
        nativeAdData.registerViewForInteraction(MainActivity.getInstance(), container, convertView, new NativeAdData.AdInteractionListener() {
            @Override
            public void onAdShow() {
                Utils.logAdStat(nativeAdData.getAdSource(), "show", convertView, nativeAdData.getAdPosId(), mPage, "loading");
            }

            @Override
            public void onAdClicked(View view) {
                Utils.logAdStat(nativeAdData.getAdSource(), "click", convertView, nativeAdData.getAdPosId(), mPage, "loading");
            }

            @Override
            public void onAdCreativeClick(View view) {
                Utils.logAdStat(nativeAdData.getAdSource(), "click", convertView, nativeAdData.getAdPosId(), mPage, "loading");
            }
        });

    }

    @Override
    public IADUtils getADUtil(EAdSource source) {
        return AdProvider.getLoadingNativeAdUtil(source);
    }

    @Override
    public AdSize getAdSize() {
        //视频显示比例：宽高比为 16：9, 宽度为屏幕宽度的0.8
        if (adSize == null) {
            // Example: a screen width of 1080 gives a width of 864 and a video area of 864 × 720 /
            // 1280 = 486. The value of dip2pxF(60.5f) is added to that, and the +0.5 rounds the
            // sum before the int cast truncates it.
            int width = ScreenUtil.getScreenWidth() * 4 / 5;
            int height = (int) (width * 720.0f / 1280.0f + CommonUtils.dip2pxF(60.5f) + 0.5f);
            adSize = new AdSize(width, height);
        }
        return adSize;
    }

    @Override
    public boolean isShowAd() {
        // getAdStyleStr always returns "fullline", so super.isShowAd always returns true. In
        // practice, "loading_ad_enable" being 1 decides alone.
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("loading_ad_enable"), 0) == 1 && super.isShowAd();
    }

    @Override
    public void destory() {
        super.destory();
        if (countDownRunnable != null) {
            countDownRunnable.stop();
        }

        if (jumpingBeans != null) {
            jumpingBeans.stopJumping();
        }

        if (viewHolder != null) {

            viewHolder = null;
        }
    }

    @Override
    public int getAdInterval() {
        // A zero interval makes the base getAdCount and frontAdNumForListPos return 0, so this ad
        // adds no list slots.
        return 0;
    }

    @Override
    public int getAdStartPos() {
        return 0;
    }

    @Override
    public String getAdSourceStr() {
        // Falls back to "bd", which the base getAdSource maps to a Baidu source.
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("loading_ad_src"), "bd");
    }

    @Override
    protected int getAdValidTimes() {
        // Zero keeps reusing the ad cached for the position, except when the Baidu policy in
        // getNativeAd asks for a fresh one.
        return 0;
    }

    @Override
    protected String getAdStyleStr() {
        return "fullline";
    }

    @Override
    public String getVideoAdPlayVideo() {
        // Uses the same "streamad_ad_play_video" key as the image list ad, so both follow one play
        // mode.
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_ad_play_video"), "show");
    }
}
