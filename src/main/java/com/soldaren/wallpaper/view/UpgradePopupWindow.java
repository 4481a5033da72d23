/*
 * Shows a full-screen popup whose bottom grid of share targets slides up over a darkening
 * backdrop, then slides back down before dismissing. Builder collects the activity, the media list
 * and the select listener. show() builds the window and calls showPopup, which inflates the
 * layout, attaches a MediaAdapter, starts the slide-in and shows the window at the bottom of the
 * activity's content view. Tapping the backdrop, or a target through MediaAdapter, runs the
 * slide-out, and its final animation frame dismisses the window. BaseMediaAdapter is an inner
 * class, so its subclasses need this window as the enclosing instance.
 */
package com.soldaren.wallpaper.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

public class UpgradePopupWindow extends PopupWindow {
    /**
     * Package-visible so that MediaAdapter can read the select listener.
     */
    Builder builder;

    private UpgradePopupWindow(Builder builder) {
        this.builder = builder;
    }

    private void showPopup() {
        // Without an activity, nothing is inflated or shown.
        if (builder == null || builder.activity == null) {
            return;
        }
        View view = View.inflate(builder.activity, R.layout.wallpaperdd_bottom_share_popupwindow, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.media_rv);
        // Four columns, so the default four targets fill one row.
        recyclerView.setLayoutManager(new GridLayoutManager(builder.activity, 4));
        recyclerView.setAdapter(new MediaAdapter(this, builder.activity, Arrays.asList(builder.mediaList), recyclerView, view));
        animateSlide(true, recyclerView, view);

        // The root view is the backdrop; a tap there slides the grid out, and the window then
        // dismisses.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateSlide(false, recyclerView, view);
            }
        });

        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);

        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        // Gravity.BOTTOM with zero offsets places the match-parent window against the content
        // view's window.
        showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Moves slideView over a 160 dp offset in 400 ms and ties the backdrop's black alpha to that
     * offset. At an offset of 160 dp the factor is 1.0, giving argb alpha 0; at offset 0 it is
     * 0.4, giving 255 - 102 = 153. So sliding in darkens the backdrop and sliding out clears it.
     */
    final void animateSlide(boolean in, View slideView, View background) {
        if (in) {
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(slideView, "translationY", CommonUtils.dip2px(160), 0);
            animatorY.setDuration(400);
            animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animatorY) {
                    float animatorValue = (float) animatorY.getAnimatedValue();
                    float alpha = ((animatorValue / CommonUtils.dip2px(160)) * 0.6f) + 0.4f;
                    int rgba = (int) (255 - alpha * 255);
                    background.setBackgroundColor(Color.argb(rgba, 0, 0, 0));
                }
            });
            animatorY.start();
        } else {
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(slideView, "translationY", 0, CommonUtils.dip2px(160));
            animatorY.setDuration(400);
            animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animatorY) {
                    float animatorValue = (float) animatorY.getAnimatedValue();
                    float alpha = ((animatorValue / CommonUtils.dip2px(160)) * 0.6f) + 0.4f;
                    int rgba = (int) (255 - alpha * 255);
                    background.setBackgroundColor(Color.argb(rgba, 0, 0, 0));
                    // Dismisses only on the frame whose value equals the full offset, the
                    // animator's end value, so the window closes once the grid is fully down.
                    if (Float.compare(animatorValue, CommonUtils.dip2px(160)) == 0) {
                        dismiss();
                    }
                }
            });
            animatorY.start();
        }
    }


    public static class Builder {
        private Activity activity;
        /**
         * Default targets in grid order; setMediaList replaces the whole array.
         */
        private ShareMedia[] mediaList = new ShareMedia[]{ShareMedia.QZONE, ShareMedia.QQ, ShareMedia.WEIXIN_CIRCLE, ShareMedia.WEIXIN};

        OnMediaSelectListener mediaSelectListener;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public UpgradePopupWindow build() {
            return new UpgradePopupWindow(this);
        }

        public Builder setMediaList(ShareMedia... mediaList) {
            this.mediaList = mediaList;
            return this;
        }

        public Builder setOnMediaSelectListener(OnMediaSelectListener listener) {
            this.mediaSelectListener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new window, so repeated calls stack separate popups.
         */
        public void show() {
            build().showPopup();
        }
    }

    /**
     * Renders one grid cell per ShareMedia and leaves the click action to subclasses through
     * onMediaClick.
     */
    abstract class BaseMediaAdapter extends RecyclerView.Adapter<BaseMediaAdapter.MediaViewHolder> {

        private Activity activity;
        private List<ShareMedia> mediaList;

        public BaseMediaAdapter(Activity activity, List<ShareMedia> mediaList) {
            this.activity = activity;
            this.mediaList = mediaList;
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            final ShareMedia media = mediaList.get(position);
            // Only these four values set a title and icon; any other value leaves the views as
            // inflated, or as last bound on a recycled holder.
            switch (media) {
                case QQ:
                    holder.titleView.setText("QQ好友");
                    holder.iconView.setImageResource(R.drawable.wallpaperdd_share_qq);
                    break;
                case QZONE:
                    holder.titleView.setText("QQ空间");
                    holder.iconView.setImageResource(R.drawable.wallpaperdd_share_qzone);
                    break;
                case WEIXIN:
                    holder.titleView.setText("微信好友");
                    holder.iconView.setImageResource(R.drawable.wallpaperdd_share_weixin);
                    break;
                case WEIXIN_CIRCLE:
                    holder.titleView.setText("微信朋友圈");
                    holder.iconView.setImageResource(R.drawable.wallpaperdd_share_weixin_circle);
                    break;
            }
            // The listener captures this position's media, so rebinding a recycled holder replaces
            // it with the new target.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMediaClick(media);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout params from the item layout are not
            // applied.
            View view = View.inflate(activity, R.layout.wallpaperdd_item_bottom_share_popupwindow, null);
            return new MediaViewHolder(view);
        }

        protected abstract void onMediaClick(ShareMedia media);

        class MediaViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView iconView;

            public MediaViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title_tv);
                iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            }
        }
    }

    /**
     * Receives the window and the chosen target; MediaAdapter starts the slide-out after this
     * returns.
     */
    public interface OnMediaSelectListener {
        void onMediaSelect(UpgradePopupWindow popupWindow, ShareMedia media);
    }
}
