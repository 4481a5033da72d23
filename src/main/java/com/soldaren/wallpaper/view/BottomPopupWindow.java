/*
 * Shows a content view as a bottom popup over an activity. Builder gathers the activity, the
 * content view, a height and a floating flag. build() wraps them in the popup, and show() rebuilds
 * the view tree on every call: a root layout, a bottom-aligned container sized to the screen width
 * and the given or measured height, and the content inside it. Tapping the root closes the popup.
 * With floating on, the window fills the screen, so taps above the content reach the root. A
 * content view set on the popup itself is routed to the builder, where show() reads it.
 */
package com.soldaren.wallpaper.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.soldaren.common.ui.view.BasePopupWindow;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

public class BottomPopupWindow extends BasePopupWindow {
    private static final int ANIMATION_DURATION = 200;

    private RelativeLayout rootLayout;
    private FrameLayout contentParent;
    protected Builder builder;
    private long lastAnimTime = 0;

    protected BottomPopupWindow(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    /**
     * This only stores the view in the builder. The popup's real content is set in show() through
     * super.setContentView, so a new view takes effect on the next show().
     */
    @Override
    public void setContentView(View contentView) {
        if (builder != null) {
            builder.setContentView(contentView);
        }
    }

    /**
     * Needs builder.contentView to be set, since it is measured and added without a null check.
     */
    public void show() {
        if (builder == null || builder.activity == null) {
            return;
        }
        rootLayout = (RelativeLayout) View.inflate(builder.activity,
                R.layout.wallpaperdd_bottom_popupwindow, null);
        contentParent = rootLayout.findViewById(R.id.content_parent_fl);
        if (builder.height <= 0) {
            // 未指定高度时，先测量内容视图得到高度
            CommonUtils.advanceMeasureView(builder.contentView);
            // The measured height is written back into the builder, so later show() calls reuse it
            // instead of measuring again.
            builder.height = builder.contentView.getMeasuredHeight();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(), builder.height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentParent.setLayoutParams(params);
        // A view can have only one parent, so the content is detached first. This lets show() run
        // again with the same content view, which still sits in the previous container.
        if (builder.contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
        }
        contentParent.addView(builder.contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 点击弹框外的区域关闭弹框
        rootLayout.setOnClickListener(v -> dismiss());

        super.setContentView(rootLayout);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // With floating, the window matches the parent height and the root area above the
        // container catches dismiss taps. Otherwise the window is only builder.height tall, for
        // example 600 px, and holds just the content.
        if (builder.hasFloating) {
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setHeight(builder.height);
        }
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Showing is skipped without a window or decor view, and a failure to show is printed
        // rather than thrown.
        if (builder.activity.getWindow() != null && builder.activity.getWindow().getDecorView() != null) {
            try {
                showAtLocation(builder.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void animateSlide(boolean show, View view, int height, View centerView) {
        if (System.currentTimeMillis() - lastAnimTime < ANIMATION_DURATION) {
            return;
        }
        lastAnimTime = System.currentTimeMillis();
        if (show) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            if (builder.hasFloating) {
                animator.addUpdateListener(animation -> {
                    float value = (Float) animation.getAnimatedValue();
                });
            }
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, height);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                if (builder.hasFloating) {

                }

                // 滑出动画结束后关闭弹框
                if (Float.compare(value, height) == 0 && builder.activity != null && !builder.activity.isFinishing()) {
                    try {
                        super.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            animator.start();
        }
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    public static class Builder {
        protected Activity activity;
        protected int height;
        protected View contentView;
        protected boolean hasFloating;

        /**
         * Floating is on unless setFloating(false) is called.
         */
        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            hasFloating = true;
        }

        public BottomPopupWindow build() {
            return new BottomPopupWindow(this);
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setFloating(boolean floating) {
            this.hasFloating = floating;
            return this;
        }

        /**
         * A height of zero or less makes show() measure the content view instead.
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public void show() {
            build().show();
        }
    }
}
