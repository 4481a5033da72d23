/*
 * Renders a line-style native feed ad whose media and clicks are handled through the ad SDK's
 * NativeAdContainer and MediaView widgets. When the data is null, a placeholder layout is shown.
 * Otherwise the container's child view is reused through its Gdt2AdViewHolder tag or inflated
 * anew. It is then filled with logo, media, title and description, swapped in, and registered for
 * click and show logging. For video ads it is also bound to the MediaView with fixed playback
 * options. Registration happens after the view is attached to parent and before the media view is
 * bound.
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdDataType;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.advertisement.utils.Utils;

import java.util.List;

public class NativeGdt2AdView {
    private static final String TAG = "NativeGdt2AdView";

    /**
     * Only the line layout is wired here, and autoHeight is passed as false, so the description
     * padding in the binder never runs from this entry point.
     */
    static void showFillLineAd(Activity activity, @NonNull ViewGroup parent, NativeAdData adData, AdSize adSize, String fromStat, boolean isTest) {
        bindGdtStreamAd(activity, parent, adData, adSize, R.layout.wallpaperdd_native_ad_fillline_empty, R.layout.wallpaperdd_native_ad_fillline_v3, false, fromStat, isTest);
    }

    private static void bindGdtStreamAd(Activity activity, @NonNull ViewGroup parent, NativeAdData adData, AdSize adSize, int emptyLayoutId, int layoutId, boolean autoHeight, String from, boolean isTest) {
        if (adData == null) {
            View emptyView = LayoutInflater.from(activity).inflate(emptyLayoutId, parent, false);
            parent.removeAllViews();
            parent.addView(emptyView);
        } else {
            Gdt2AdViewHolder holder;
            View adView = null;
            if (parent.getChildCount() > 0) {
                adView = parent.getChildAt(0);
            }
            // Reuse works only when parent's first child carries this holder type. NativeAdView's
            // holder does not match, so switching renderers on one container inflates a new view.
            if (adView != null && adView.getTag() instanceof Gdt2AdViewHolder) {
                holder = (Gdt2AdViewHolder) adView.getTag();
            } else {
                adView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
                holder = new Gdt2AdViewHolder();

                holder.container = adView.findViewById(R.id.mContainer);
                holder.root = adView.findViewById(R.id.root);
                holder.mediaView = adView.findViewById(R.id.gdt_media_view);
                holder.logoView = adView.findViewById(R.id.ad_logo_iv);
                holder.imageView = adView.findViewById(R.id.ad_image_iv);
                holder.titleView = adView.findViewById(R.id.ad_title_tv);
                holder.descView = adView.findViewById(R.id.ad_description_tv);

                // One AQuery bound to the ad view is kept in the holder and used for image loads
                // on later rebinds.
                holder.query = new AQuery(adView);

                // The media view takes its size from adSize only at inflation; a reused view keeps
                // the size from its first bind.
                ViewGroup.LayoutParams layoutParams = holder.mediaView.getLayoutParams();
                layoutParams.width = adSize.getWidth();
                layoutParams.height = adSize.getHeight();
                holder.mediaView.setLayoutParams(layoutParams);

                adView.setTag(holder);
            }

            NativeAdView.setAdLogo(holder.logoView, adData.getAdSource());
            if (adData.getAdDataType() == EAdDataType.VIDEO) {
                // Unlike NativeAdView, these views are not null-checked, so the layout must
                // contain the image and media ids.
                holder.imageView.setVisibility(View.GONE);
                holder.mediaView.setVisibility(View.VISIBLE);
            } else {
                holder.mediaView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                List<String> imgList = adData.getImageUrlList();
                if (imgList != null && imgList.size() > 0 && imgList.get(0) != null) {
                    // Loads the first URL with file caching but no memory caching, at full size,
                    // with a stub drawable on failure.
                    holder.query.id(R.id.ad_image_iv).image(imgList.get(0), false, true, 0, R.drawable.wallpaperdd_ic_stub, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            // The bitmap is applied only while the image view is visible, so a
                            // load that finishes after the holder was rebound to a video ad does
                            // not show a stale picture.
                            if (iv.getVisibility() == View.VISIBLE) {
                                iv.setImageBitmap(bm);
                            }
                        }
                    });
                }
            }

            if (holder.titleView != null) {
                holder.titleView.setText(adData.getTitle());
            }

            if (holder.descView != null) {
                StringBuilder descBuilder = new StringBuilder(adData.getDesc());
                // Same rule as NativeAdView: only with autoHeight is a non-empty description
                // padded until it is at least 40 characters long.
                if (autoHeight && !StringUtils.isEmpty(descBuilder.toString())) {
                    while(descBuilder.length() < 40) {
                        descBuilder.append("         ");
                        descBuilder.append(adData.getDesc());
                    }
                }
                holder.descView.setText(descBuilder.toString());
                holder.descView.setSelected(true);
            }

            parent.removeAllViews();
            parent.addView(adView);

            View finalAdView = adView;
            // Registers the SDK container and its root layout rather than parent. The logging
            // callbacks match NativeAdView's "stream" ones.
            adData.registerViewForInteraction(activity, holder.container, holder.root, new NativeAdData.AdInteractionListener() {
                @Override
                public void onAdClicked(View view) {
                    Utils.logAdStat(adData.getAdSource(), "click", finalAdView, adData.getAdPosId(), from, "stream");
                }

                @Override
                public void onAdCreativeClick(View view) {
                    Utils.logAdStat(adData.getAdSource(), "click", finalAdView, adData.getAdPosId(), from, "stream");
                }

                @Override
                public void onAdShow() {
                    Utils.logAdStat(adData.getAdSource(), "show", finalAdView, adData.getAdPosId(), from, "stream");
                }
            });
            // Runs after registration, so a second child present in the container at that point is
            // dropped before any video binding.
            if (holder.container.getChildCount() > 1) {
                holder.container.removeViewAt(1);
            }
            // Only video ads are bound to the MediaView; image ads rely on the AQuery load above.
            if (adData.getAdDataType() == EAdDataType.VIDEO) {
                // 设置视频播放选项，比如是否自动播放、是否显示进度条等
                VideoOption interactionVideoOption = new VideoOption.Builder()
                        .setAutoPlayPolicy(0) // 自动播放视频的网络条件
                        .setAutoPlayMuted(true) // 设置自动播放时是否静音
                        .setNeedCoverImage(true) // 设置是否需要自带的视频封面
                        .setNeedProgressBar(true) // 设置是否需要进度条
                        .setEnableDetailPage(true) // 设置是否允许视频详情页
                        .setEnableUserControl(false) // 设置是否允许用户操作控制视频的播放（开始、暂停、重新播放）
                        .build();

                // Every media callback only writes a debug log, and no playback state is kept
                // here.
                adData.bindMediaView(holder.mediaView, interactionVideoOption, new NativeADMediaListener() {
                    @Override
                    public void onVideoLoaded(int videoDuration) {
                        DDLog.d(TAG, "onVideoLoaded");
                    }

                    @Override
                    public void onVideoStop() {
                        DDLog.d(TAG, "onVideoStop");
                    }

                    @Override
                    public void onVideoError(AdError error) {
                        DDLog.d(TAG, "onVideoError");
                    }

                    @Override
                    public void onVideoPause() {
                        DDLog.d(TAG, "onVideoPause");
                    }

                    @Override
                    public void onVideoReady() {
                        DDLog.d(TAG, "onVideoReady");
                    }

                    @Override
                    public void onVideoStart() {
                        DDLog.d(TAG, "onVideoStart");
                    }

                    @Override
                    public void onVideoResume() {
                        DDLog.d(TAG, "onVideoResume");
                    }

                    @Override
                    public void onVideoLoading() {
                        DDLog.d(TAG, "onVideoLoading");
                    }

                    @Override
                    public void onVideoCompleted() {
                        DDLog.d(TAG, "onVideoCompleted");
                    }

                    @Override
                    public void onVideoInit() {
                        DDLog.d(TAG, "onVideoInit");
                    }

                    @Override
                    public void onVideoClicked() {
                        DDLog.d(TAG, "onVideoClicked");
                    }
                });
            }
        }
    }

    /**
     * Holds the views of one inflated layout plus its AQuery, and is stored in the ad view's tag
     * for reuse.
     */
    private static class Gdt2AdViewHolder {
        ImageView logoView;
        ImageView imageView;
        TextView titleView;
        TextView descView;
        RelativeLayout root;

        MediaView mediaView;
        NativeAdContainer container;

        AQuery query;
    }

}
