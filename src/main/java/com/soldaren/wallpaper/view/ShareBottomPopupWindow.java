/*
 * Shows a bottom-anchored full-screen popup with a four-column grid of share targets and passes
 * the tapped target, plus this popup, to the Builder's listener. Builder.show builds a window
 * whose private show inflates the layout and attaches a ShareMediaSelectAdapter over the Builder's
 * media list. A tap on a grid cell goes through the adapter's onMediaClick, which calls the
 * listener and then animatePanel to slide the grid down before closing. A tap on the dimmed area
 * outside the grid dismisses at once.
 */
package com.soldaren.wallpaper.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.view.BasePopupWindow;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 底部分享弹窗，以网格展示可选的分享平台
 */
public class ShareBottomPopupWindow extends BasePopupWindow {
    private static final int ANIMATION_DURATION = 200;
    /**
     * Start time of the last accepted panel animation, used to throttle animatePanel.
     */
    private long lastAnimTime = 0;
    Builder builder;
    RecyclerView mediaRecyclerView;
    View contentView;

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    public interface OnMediaSelectListener {
        void onMediaSelect(ShareBottomPopupWindow popupWindow, ShareMedia media);
    }

    public static class Builder {
        private Activity activity;
        OnMediaSelectListener listener;
        /**
         * The default four targets fill exactly one row of the four-column grid.
         */
        private ShareMedia[] mediaList = new ShareMedia[]{ShareMedia.QZONE, ShareMedia.QQ, ShareMedia.WEIXIN_CIRCLE, ShareMedia.WEIXIN};

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public ShareBottomPopupWindow build() {
            return new ShareBottomPopupWindow(this);
        }

        public Builder setMediaList(ShareMedia... mediaList) {
            this.mediaList = mediaList;
            return this;
        }

        public Builder setOnMediaSelectListener(OnMediaSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            build().show();
        }
    }

    /**
     * Reached only through Builder.show; a missing builder or activity quietly shows nothing.
     */
    private void show() {
        if (builder == null || builder.activity == null) {
            return;
        }
        contentView = View.inflate(builder.activity, R.layout.wallpaperdd_bottom_share_popupwindow, null);
        mediaRecyclerView = (RecyclerView) contentView.findViewById(R.id.media_rv);
        mediaRecyclerView.setLayoutManager(new GridLayoutManager(builder.activity, 4));
        mediaRecyclerView.setAdapter(new ShareMediaSelectAdapter(this, builder.activity, Arrays.asList(builder.mediaList)));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBottomPopupWindow.this.dismiss();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    private ShareBottomPopupWindow(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    /**
     * An inner, non-static class, so each subclass instance is bound to one
     * ShareBottomPopupWindow; subclasses decide what a tap does through onMediaClick.
     */
    abstract class ShareMediaAdapter extends RecyclerView.Adapter<ShareMediaAdapter.MediaViewHolder> {
        private Activity activity;
        private List<ShareMedia> mediaList;

        public ShareMediaAdapter(Activity activity, List<ShareMedia> mediaList) {
            this.activity = activity;
            this.mediaList = mediaList;
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            ShareMedia media = mediaList.get(position);
            // ShareMedia values other than these four get no title or icon here, so such a cell
            // shows whatever the item layout defines.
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
            // 分享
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
            View v = View.inflate(activity, R.layout.wallpaperdd_item_bottom_share_popupwindow, null);
            return new MediaViewHolder(v);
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
     * Slides child vertically by dip2px(160) over 200 ms; fullChild is only null-checked. A call
     * that comes less than 200 ms after the last accepted one is ignored, for example a call at
     * t=1000 and another at t=1150 (150 < 200), so double taps do not stack animations.
     */
    final void animatePanel(boolean animIn, final View child, final View fullChild) {
        if (child == null || fullChild == null) {
            return;
        }
        if (System.currentTimeMillis() - lastAnimTime < ANIMATION_DURATION) {
            return;
        }
        lastAnimTime = System.currentTimeMillis();

        if (animIn) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(child, "translationY", CommonUtils.dip2px(160), 0f);
            anim.setDuration(ANIMATION_DURATION);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    int targetHeight = CommonUtils.dip2px(160);
                }
            });
            anim.start();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(child, "translationY", 0f, CommonUtils.dip2px(160));
            anim.setDuration(ANIMATION_DURATION);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    int targetHeight = CommonUtils.dip2px(160);
                    // The exact float compare only passes on the final frame, when the
                    // interpolated value equals the end value; that frame closes the window
                    // through the superclass dismiss.
                    if(Float.compare(v, targetHeight) == 0) {
                        ShareBottomPopupWindow.super.dismiss();
                    }
                }
            });
            anim.start();
        }
    }
}
