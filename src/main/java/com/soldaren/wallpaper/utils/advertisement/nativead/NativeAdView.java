/*
 * Renders native ads into a container the caller passes in. The two feed layouts, a thin line and
 * a picture block, share bindStreamAd, while full-screen draw ads go through bindDrawAdView. When
 * the ad data is null, each path shows a placeholder layout. Otherwise it inflates or reuses an ad
 * view, fills in the logo, media, title and description, makes that view the container's only
 * child, and then registers it with the ad data so clicks and impressions are logged through
 * Utils.logAdStat. State between calls for the same container lives in a tag: on the container for
 * draw ads, and on its child view for feed ads.
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.advertisement.EAdDataType;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.drawad.DrawAdData;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.advertisement.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView {

    /**
     * Line-style feed ad: autoHeight is false, so the view keeps its layout height and the
     * description is never padded.
     */
    static void showFillLineAd(Activity activity, @NonNull ViewGroup parent, NativeAdData adData, String fromStat, boolean isTest) {
        bindStreamAd(activity, parent, adData, R.layout.wallpaperdd_native_ad_fillline_empty, R.layout.wallpaperdd_native_ad_fillline_v2, false, fromStat, isTest);
    }

    /**
     * Picture-block feed ad: autoHeight is true, so the view height is recomputed on each bind and
     * short descriptions are padded for scrolling.
     */
    static void showPicBlockAd(Activity activity, @NonNull ViewGroup parent, NativeAdData adData, String fromStat, boolean isTest) {
        bindStreamAd(activity, parent, adData, R.layout.wallpaperdd_native_ad_picblock_empty, R.layout.wallpaperdd_native_ad_picblock, true, fromStat, isTest);
    }

    /**
     * Binds a draw ad into parent. The last bound data object is kept in parent's tag, and binding
     * that same instance again does nothing, so repeated calls with unchanged data are cheap.
     */
    public static void bindDrawAdView(Activity activity, @NonNull ViewGroup parent, DrawAdData adData, String from) {
        if (adData == null) {
            View emptyView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_draw_ad_empty, parent, false);
            // Clearing the tag makes the next non-null ad bind fully, even if it is the instance
            // that was shown before the placeholder.
            parent.setTag(null);
            parent.removeAllViews();
            parent.addView(emptyView);
        } else {
            // This is a reference comparison, not equals(): only the very same object counts as
            // already shown.
            if (parent.getTag() == adData) {
                return;
            } else {
                parent.setTag(adData);
            }

            View adView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_draw_ad, parent, false);
            FrameLayout videoLayout = adView.findViewById(R.id.ad_video_fl);
            TextView titleView = adView.findViewById(R.id.ad_title_tv);
            TextView descView = adView.findViewById(R.id.ad_description_tv);
            TextView clickBtn = adView.findViewById(R.id.click_btn);

            ImageView adLogoIv = adView.findViewById(R.id.ad_logo_iv);
            setAdLogo(adLogoIv, adData.getAdSource());

            // Playback settings are applied to the ad data before its video view is fetched, and
            // the pause icon is scaled to 20dp.
            adData.setCanInterruptVideoPlay(true);
            adData.setPauseIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.wallpaperdd_draw_ad_pause), CommonUtils.dip2px(20));

            if (videoLayout != null) {
                videoLayout.removeAllViews();

                View adViewView = adData.getAdVideoView();
                // A video view that is already attached elsewhere is not added, because an Android
                // View can have only one parent and addView would throw for it.
                if (adViewView != null && adViewView.getParent() == null) {
                    videoLayout.addView(adViewView);
                }
            }
            if (titleView != null) {
                titleView.setText(adData.getTitle());
            }
            if (descView != null) {
                descView.setText(adData.getDesc());
                // Marking the text view selected is what lets a marquee-ellipsized TextView scroll
                // its text.
                descView.setSelected(true);
            }
            // clickBtn is used here and below without a null check, so the draw layout must
            // contain R.id.click_btn.
            if (adData.getButtonText() != null) {
                clickBtn.setText(adData.getButtonText());
            } else {
                clickBtn.setText("立即下载");
            }

            parent.removeAllViews();
            // The old children are removed and the new ad view is added before registration
            // below.
            parent.addView(adView);

            // The whole ad view and the button both count as clickable, but only the button is
            // passed as the creative-click target.
            List<View> allClickableViews = new ArrayList<>();
            allClickableViews.add(adView);
            allClickableViews.add(clickBtn);

            List<View> creativeClickableViews = new ArrayList<>();
            creativeClickableViews.add(clickBtn);

            adData.registerViewForInteraction(activity, parent, allClickableViews, creativeClickableViews, new NativeAdData.AdInteractionListener() {
                @Override
                public void onAdClicked(View view) {
                    // Both click callbacks log the same "click" event tagged "draw", so the two
                    // click paths are not told apart in the stats.
                    Utils.logAdStat(adData.getAdSource(), "click", adView, adData.getAdPosId(), from, "draw");
                }

                @Override
                public void onAdCreativeClick(View view) {
                    Utils.logAdStat(adData.getAdSource(), "click", adView, adData.getAdPosId(), from, "draw");
                }

                @Override
                public void onAdShow() {
                    Utils.logAdStat(adData.getAdSource(), "show", adView, adData.getAdPosId(), from, "draw");
                }
            });
        }
    }

    /**
     * Shows a logo drawable matched to three groups of EAdSource values and hides the view for any
     * other source, including null. A null view is ignored.
     */
    public static void setAdLogo(ImageView logoView, EAdSource adSource) {
        if (logoView != null) {
            if (adSource == EAdSource.TENCENT || adSource == EAdSource.MELNODEX_MAGIC_TENCENT) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_gdt_logo);
            } else if (adSource == EAdSource.BAIDU || adSource == EAdSource.MELNODEX_MAGIC_BAIDU) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_baidu_logo);
            } else if (adSource == EAdSource.TOUTIAO) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.wallpaperdd_tt_logo);
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared feed-ad binder. emptyLayoutId is shown for null data. layoutId is inflated only when
     * parent's first child does not already carry an AdViewHolder tag, so rebinding the same
     * container reuses its views instead of inflating again.
     */
    private static void bindStreamAd(Activity activity, @NonNull ViewGroup parent, NativeAdData adData, int emptyLayoutId, int layoutId, boolean autoHeight, String from, boolean isTest) {
        if (adData == null) {
            View emptyView = LayoutInflater.from(activity).inflate(emptyLayoutId, parent, false);
            parent.removeAllViews();
            parent.addView(emptyView);
        } else {
            AdViewHolder holder;
            View adView = null;
            // Only child 0 is checked. A placeholder view has no holder tag, so it always forces a
            // fresh inflate.
            if (parent.getChildCount() > 0) {
                adView = parent.getChildAt(0);
            }
            if (adView != null && adView.getTag() instanceof AdViewHolder) {
                holder = (AdViewHolder) adView.getTag();
            } else {
                adView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
                holder = new AdViewHolder();
                holder.logoView = adView.findViewById(R.id.ad_logo_iv);
                holder.imageView = adView.findViewById(R.id.ad_image_iv);
                holder.aboveImageView = adView.findViewById(R.id.ad_above_image_iv);
                holder.belowImageView = adView.findViewById(R.id.ad_below_image_iv);

                holder.videoLayout = adView.findViewById(R.id.ad_video_fl);
                holder.titleView = adView.findViewById(R.id.ad_title_tv);
                holder.descView = adView.findViewById(R.id.ad_description_tv);
                holder.detailView = adView.findViewById(R.id.ad_detail_tv);
                holder.closeView = adView.findViewById(R.id.ad_close_iv);

                adView.setTag(holder);
            }

            // Height rule: a positive height on parent wins; otherwise the image height plus 30dp
            // is used; otherwise 200dp. For example, a parent with wrap_content (a negative
            // height) and an image height of 400px, on a screen where 30dp is 90px, gives 490px.
            if (autoHeight) {
                ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                // Nothing is resized unless both parent and the ad view have layout params.
                if (layoutParams != null) {
                    layoutParams = adView.getLayoutParams();
                    if (layoutParams != null) {
                        if (parent.getLayoutParams().height > 0) {
                            layoutParams.height = parent.getLayoutParams().height;
                        } else {
                            if (adData.getImageHeight() > 0) {
                                layoutParams.height = adData.getImageHeight() + CommonUtils.dip2px(30);
                            } else {
                                layoutParams.height = CommonUtils.dip2px(200);
                            }
                        }
                        adView.setLayoutParams(layoutParams);
                    }
                }
            }

            setAdLogo(holder.logoView, adData.getAdSource());
            // A video ad hides all three image views and shows only the video frame. A group image
            // shows three images and hides the video. Any other type shows only the main image.
            if (adData.getAdDataType() == EAdDataType.VIDEO) {
                if (holder.videoLayout != null) {
                    if (holder.imageView != null) {
                        holder.imageView.setVisibility(View.GONE);
                    }
                    if (holder.aboveImageView != null) {
                        holder.aboveImageView.setVisibility(View.GONE);
                    }
                    if (holder.belowImageView != null) {
                        holder.belowImageView.setVisibility(View.GONE);
                    }
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    holder.videoLayout.removeAllViews();
                    View adViewView = adData.getAdVideoView();
                    if (adViewView != null && adViewView.getParent() == null) {
                        holder.videoLayout.addView(adViewView);
                    }
                }
            } else if (adData.getAdDataType() == EAdDataType.GROUP_IMAGE) {
                // All three image views and a non-null URL list are required. If any of them is
                // missing, the views keep whatever visibility and images the previous bind left.
                if (holder.imageView != null
                        && holder.aboveImageView != null
                        && holder.belowImageView != null
                        && adData.getImageUrlList() != null) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.aboveImageView.setVisibility(View.VISIBLE);
                    holder.belowImageView.setVisibility(View.VISIBLE);
                    if (holder.videoLayout != null) {
                        holder.videoLayout.setVisibility(View.GONE);
                        holder.videoLayout.removeAllViews();
                    }
                    List<String> imgList = adData.getImageUrlList();
                    // URLs map by index to the main, above and below images. A missing or null
                    // entry leaves that view's previous image in place.
                    if (imgList.size() > 0 && imgList.get(0) != null) {
                        ImageLoaderUtil.displayListImage(adData.getImageUrlList().get(0), holder.imageView);
                    }
                    if (imgList.size() > 1 && imgList.get(1) != null) {
                        ImageLoaderUtil.displayListImage(adData.getImageUrlList().get(1), holder.aboveImageView);
                    }
                    if (imgList.size() > 2 && imgList.get(2) != null) {
                        ImageLoaderUtil.displayListImage(adData.getImageUrlList().get(2), holder.belowImageView);
                    }
                }
            } else {
                if (holder.imageView != null) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    if (holder.aboveImageView != null) {
                        holder.aboveImageView.setVisibility(View.GONE);
                    }
                    if (holder.belowImageView != null) {
                        holder.belowImageView.setVisibility(View.GONE);
                    }
                    if (holder.videoLayout != null) {
                        holder.videoLayout.setVisibility(View.GONE);
                        // Emptying the frame detaches the previous ad's video view, so that view
                        // has no parent and passes the getParent() check on a later video bind.
                        holder.videoLayout.removeAllViews();
                    }
                    List<String> imgList = adData.getImageUrlList();
                    if (imgList != null && imgList.size() > 0 && imgList.get(0) != null) {
                        ImageLoaderUtil.displayListImage(adData.getImageUrlList().get(0), holder.imageView);
                    }
                }
            }

            if (holder.titleView != null) {
                holder.titleView.setText(adData.getTitle());
            }

            if (holder.descView != null) {
                // A null description becomes empty text.
                StringBuilder descView = new StringBuilder(adData.getDesc() == null ? "" : adData.getDesc());
                // Only picture blocks pad the text: nine spaces plus the description are appended
                // until the length reaches 40. For example, a 10-character description grows 10 →
                // 29 → 48 and stops after two rounds.
                if (autoHeight && !StringUtils.isEmpty(descView.toString())) {
                    while(descView.length() < 40) {
                        descView.append("         ");
                        descView.append(adData.getDesc());
                    }
                }
                holder.descView.setText(descView.toString());
                holder.descView.setSelected(true);
            }

            if (holder.closeView != null) {
                // Close removes every child of parent, so the next bind into it inflates a fresh
                // view.
                holder.closeView.setOnClickListener(v -> parent.removeAllViews());
            }

            // Video ads always get the details label, even when the ad is an app download.
            if (adData.isDownloadApp() && adData.getAdDataType() != EAdDataType.VIDEO) {
                if (holder.detailView != null) {
                    holder.detailView.setText("点击下载");
                }
            } else {
                if (holder.detailView != null) {
                    holder.detailView.setText("查看详情");
                }
            }

            // removeAllViews also detaches a reused adView, so adding it back works. Without the
            // removal, addView would throw for a view that already has this parent.
            parent.removeAllViews();
            parent.addView(adView);

            // adView is reassigned above and so cannot be captured by the anonymous listener; this
            // local is never reassigned and can be.
            View finalAdView = adView;
            adData.registerViewForInteraction(activity, parent, adView, new NativeAdData.AdInteractionListener() {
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
        }
    }

    /**
     * Caches the child views found in one inflated layout. Any field is null when the layout lacks
     * that id, which is why most uses are null-checked.
     */
    private static class AdViewHolder {
        ImageView logoView;
        ImageView closeView;

        ImageView imageView;
        ImageView aboveImageView;
        ImageView belowImageView;
        FrameLayout videoLayout;

        TextView titleView;
        TextView descView;
        TextView detailView;
    }

}
