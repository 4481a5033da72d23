/*
 * Builds and shows a full-screen bottom popup with upload, slide and AE template entries. Builder
 * collects the activity, the entry listeners, a dismiss listener and the showAETemp flag, and each
 * window keeps that builder rather than copies of its values. show() inflates the layout, sets
 * which entries are visible and the top padding, binds the clicks, and places the window at the
 * top of the activity's decor view. animatePanel slides the content and the close button over
 * SLIDE_DISTANCE and recolours the close views on each frame. When hiding, it dismisses the window
 * once the offset reaches the full distance.
 */
package com.soldaren.wallpaper.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.ui.view.BasePopupWindow;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;

/**
 * 上传界面底部弹出窗口
 */
public class UploadBottomPopupWindow extends BasePopupWindow {

    /**
     * Used both as the length of each animation and as the minimum gap between two accepted
     * animatePanel calls.
     */
    private static final int ANIMATION_DURATION_MS = 400;
    /**
     * Computed once, when the class is initialised. It is the start or end offset of the slide and
     * the divisor that turns an offset into a 0 to 1 fraction.
     */
    private static final int SLIDE_DISTANCE = CommonUtils.dip2px(230);

    /**
     * 上传点击监听器
     */
    public interface OnUploadClickListener {
        void onUploadClick(UploadBottomPopupWindow window);
    }

    /**
     * 幻灯片点击监听器
     */
    public interface OnSlideClickListener {
        void onSlideClick(UploadBottomPopupWindow window);
    }

    /**
     * AE模板点击监听器
     */
    public interface OnAETempClickListener {
        void onAETempClick(UploadBottomPopupWindow window);
    }

    /**
     * Read by show() and, at click time, by the click handlers. Builder setters called after
     * show() therefore still change which listener a click reaches.
     */
    private Builder builder;
    private RelativeLayout rootView;
    private View uploadView;    // 上传视图
    private View slideView;     // 幻灯片视图
    private View aetempView;   // AE模板视图
    private LinearLayout contentLayout; // 内容布局
    private View closeView;             // 关闭视图
    private View closeHorizontalView;   // 关闭横线视图
    private View closeVerticalView;     // 关闭竖线视图
    private View closeIconView;         // 关闭图标视图
    /**
     * Time in milliseconds of the last animatePanel call that was not ignored; 0 until the first
     * one.
     */
    private long lastAnimTime = 0;  // 上次动画的时间
    /**
     * Reached only through Builder.build().
     */
    private UploadBottomPopupWindow(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    /**
     * Returns silently without a builder or activity. Each call inflates a fresh layout and
     * rebinds every view field, so the fields always point at the latest inflation.
     */
    public void show() {
        if (builder == null || builder.activity == null) {
            return;
        }
        rootView = (RelativeLayout) View.inflate(builder.activity,
                R.layout.wallpaperdd_upload_bottom_popupwindow, null);
        contentLayout = rootView.findViewById(R.id.content_ll);
        uploadView = rootView.findViewById(R.id.upload_fl);
        slideView = rootView.findViewById(R.id.slide_fl);
        aetempView = rootView.findViewById(R.id.aetemp_fl);
        closeView = rootView.findViewById(R.id.close_fl);
        closeHorizontalView = rootView.findViewById(R.id.close_horizontal_view);
        closeVerticalView = rootView.findViewById(R.id.close_vertical_view);
        closeIconView = rootView.findViewById(R.id.colse_iv);


        // The slide entry is shown only when isWallpaperApp() returns true.
        if (BaseApplicatoin.isWallpaperApp()) {
            slideView.setVisibility(View.VISIBLE);
        } else {
            slideView.setVisibility(View.GONE);
        }

        // Top padding is 20dp with the AE template entry and 32dp without it; left, right and
        // bottom padding are kept. The padding is changed only when contentLayout has layout
        // params.
        if (builder.showAETemp) {
            aetempView.setVisibility(View.VISIBLE);
            if (contentLayout.getLayoutParams() != null) {
                contentLayout.setPadding(contentLayout.getPaddingLeft(), CommonUtils.dip2px(20),
                        contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            }
        } else {
            aetempView.setVisibility(View.GONE);
            if (contentLayout.getLayoutParams() != null) {
                contentLayout.setPadding(contentLayout.getPaddingLeft(), CommonUtils.dip2px(32),
                        contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            }
        }

        bindClickListeners();
        // Taps that no child view consumes reach the full-screen root and dismiss the window.
        rootView.setOnClickListener(v -> dismiss());

        setContentView(rootView);
        setOnDismissListener(builder.dismissListener);

        // 显示参数
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        // 显示动画
        setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Anchored at the top of the decor view with no offset, so together with the full size it
        // covers the activity window.
        showAtLocation(builder.activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    /**
     * Each entry passes this window to its builder listener, and a null listener makes the click
     * do nothing. The close area and the close icon both dismiss.
     */
    private void bindClickListeners() {
        uploadView.setOnClickListener(v -> {
                    if (builder.uploadListener != null) {
                        builder.uploadListener.onUploadClick(this);
                    }
                }
        );

        slideView.setOnClickListener(v -> {
                    if (builder.slideListener != null) {
                        builder.slideListener.onSlideClick(this);
                    }
                }
        );

        aetempView.setOnClickListener(v -> {
                    if (builder.aetempListener != null) {
                        builder.aetempListener.onAETempClick(this);
                    }
                }
        );

        closeView.setOnClickListener(v -> dismiss());
        closeIconView.setOnClickListener(v -> dismiss());
    }

    /**
     * 动画展开/收起面板
     *
     * @param show true 展开，false 收起
     */
    private void animatePanel(boolean show) {
        // The view fields stay null until show() has run, so this returns before the first show().
        if (uploadView == null || slideView == null
                || closeHorizontalView == null || closeVerticalView == null
                || closeView == null || contentLayout == null || rootView == null) {
            return;
        }

        // Calls closer than 400 ms to the last accepted one are ignored. With an accepted call at
        // t=1000, a call at 1300 is dropped and one at 1400 runs, since 400 is not below 400.
        if ((System.currentTimeMillis() - lastAnimTime) < ANIMATION_DURATION_MS) {
            return;
        }
        lastAnimTime = System.currentTimeMillis();

        if (show) {
            // Opening moves the content and close button from SLIDE_DISTANCE below up to their
            // place, while the close button turns from 0 to 135 degrees.
            ObjectAnimator marginAnim = ObjectAnimator.ofFloat(contentLayout,
                    "translationY", SLIDE_DISTANCE, 0);
            ObjectAnimator closeTransAnim = ObjectAnimator.ofFloat(closeView,
                    "translationY", SLIDE_DISTANCE, 0);
            ObjectAnimator closeRotAnim = ObjectAnimator.ofFloat(closeView,
                    "rotation", 0, 135);

            marginAnim.setDuration(ANIMATION_DURATION_MS);
            closeTransAnim.setDuration(ANIMATION_DURATION_MS);
            closeRotAnim.setDuration(ANIMATION_DURATION_MS);

            marginAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            closeTransAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            closeRotAnim.setInterpolator(new AccelerateDecelerateInterpolator());

            // The offset falls from SLIDE_DISTANCE to 0, so the fraction goes from 1 to 0. The
            // close background fades from alpha 255 to 0, and its lines move from
            // createCloseDrawable(0) to createCloseDrawable(1). Halfway, the fraction is 0.5 and
            // the alpha is 127.
            marginAnim.addUpdateListener(valueAnimator -> {
                float margin = ConvertUtil.convertToFloat(valueAnimator.getAnimatedValue(), 0.0f);
                float deltaPercentage = margin / SLIDE_DISTANCE;

                // 根据动画距离底部的百分比动态算出背景颜色的变化
                closeView.setBackground(createUploadDrawable(deltaPercentage));
                closeHorizontalView.setBackground(createCloseDrawable(1 - deltaPercentage));
                closeVerticalView.setBackground(createCloseDrawable(1 - deltaPercentage));
            });

            marginAnim.start();
            closeTransAnim.start();
            closeRotAnim.start();
        } else {
            ObjectAnimator marginAnim = ObjectAnimator.ofFloat(contentLayout,
                    "translationY", 0, SLIDE_DISTANCE);
            ObjectAnimator closeTransAnim = ObjectAnimator.ofFloat(closeView,
                    "translationY", 0, SLIDE_DISTANCE);
            ObjectAnimator closeRotAnim = ObjectAnimator.ofFloat(closeView,
                    "rotation", 135, 0);

            // Closing waits 100 ms before all three animators start, and runs every step of
            // opening in reverse.
            marginAnim.setDuration(ANIMATION_DURATION_MS);
            marginAnim.setStartDelay(100);
            closeTransAnim.setDuration(ANIMATION_DURATION_MS);
            closeTransAnim.setStartDelay(100);
            closeRotAnim.setDuration(ANIMATION_DURATION_MS);
            closeRotAnim.setStartDelay(100);

            marginAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            closeTransAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            closeRotAnim.setInterpolator(new AccelerateDecelerateInterpolator());

            marginAnim.addUpdateListener(valueAnimator -> {
                float margin = ConvertUtil.convertToFloat(valueAnimator.getAnimatedValue(), SLIDE_DISTANCE);
                float deltaPercentage = margin / SLIDE_DISTANCE;
                closeView.setBackground(createUploadDrawable(deltaPercentage));
                closeHorizontalView.setBackground(createCloseDrawable(1 - deltaPercentage));
                closeVerticalView.setBackground(createCloseDrawable(1 - deltaPercentage));

                // A float ValueAnimator ends on its exact end value, so the last frame matches
                // SLIDE_DISTANCE and the superclass dismiss runs once the panel is fully down.
                int ret = Float.compare(margin, SLIDE_DISTANCE);
                if (ret == 0) {     // 动画结束，彻底消失当前的 window
                    super.dismiss();
                }
            });

            marginAnim.start();
            closeTransAnim.start();
            closeRotAnim.start();
        }
    }

    /**
     * Alpha is 255 times the fraction, truncated, over the fixed colour components 0x33, 0xdd,
     * 0x57 with 24dp corners. A fraction of 0.5 gives alpha 127.
     */
    private Drawable createUploadDrawable(float deltaPercentage) {
        int alpha = (int) (255 * deltaPercentage);
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.argb(alpha, 0x33, 0xdd, 0x57));
        d.setCornerRadius(CommonUtils.dip2px(24));
        return d;
    }

    /**
     * Red moves linearly from 0xff toward 0xb6, and green and blue from 0xff toward 0xb5, as the
     * fraction goes from 0 to 1. At 0.5, red is 255 - 73 * 0.5 = 218 truncated, and green and blue
     * are 255 - 74 * 0.5 = 218.
     */
    private Drawable createCloseDrawable(float deltaPercentage) {
        int heavyColorValue = (int) (0xff - (0xff - 0xb6) * deltaPercentage);
        int lightColorValue = (int) (0xff - (0xff - 0xb5) * deltaPercentage);
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.argb(0xff, heavyColorValue, lightColorValue, lightColorValue));
        d.setCornerRadius(CommonUtils.dip2px(1));
        return d;
    }

    /**
     * Listeners start as null and showAETemp starts as false. The activity is required by the
     * constructor's annotation.
     */
    public static class Builder {
        private Activity activity;
        private OnUploadClickListener uploadListener;
        private OnSlideClickListener slideListener;
        private OnAETempClickListener aetempListener;

        private PopupWindow.OnDismissListener dismissListener;
        private boolean showAETemp;
        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            this.showAETemp = false;
        }

        /**
         * Each call creates a new window that holds this same builder.
         */
        public UploadBottomPopupWindow build() {
            return new UploadBottomPopupWindow(this);
        }

        public Builder setOnAETempClickListener(OnAETempClickListener listener) {
            this.aetempListener = listener;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnSlideClickListener(OnSlideClickListener listener) {
            this.slideListener = listener;
            return this;
        }

        public Builder setOnUploadClickListener(OnUploadClickListener listener) {
            this.uploadListener = listener;
            return this;
        }

        /**
         * Returns nothing, so callers reach the window only through the listener argument.
         */
        public void show() {
            build().show();
        }

        /**
         * Read by show() to set the AE template entry's visibility and the content's top padding.
         */
        public Builder showAETemp(boolean show) {
            this.showAETemp = show;
            return this;
        }
    }
}
