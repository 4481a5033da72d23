/*
 * Shows a caller-supplied view centered in a full-screen popup over an activity. The Builder
 * collects the activity, the content view and the touch and focus flags, and build() creates the
 * window. show() wraps the content in a freshly inflated RelativeLayout, applies the settings and
 * shows it at the center of the activity's content area. Because isDimAmount() returns true, the
 * base class then dims what lies behind it.
 */
package com.soldaren.common.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldaren.common.R;

public class CenterPopupWindow extends BasePopupWindow {
    private static final String  TAG = "CenterPopupWindow";

    private Builder         builder;

    /**
     * Private, so windows are made only through Builder, whose settings this instance reads during
     * show().
     */
    private CenterPopupWindow(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    public static class Builder {
        // 默认点击外部是否关闭
        private boolean   outsideTouchable;
        // 默认是否可以获取Touchable
        private boolean   touchable;
        // 默认是否可以获取获取焦点
        private boolean   focusable;
        // 指定内容的 View
        private View      contentView;
        private boolean   unusedFlag;
        // 依赖的 Activity
        private Activity  activity;

        /**
         * Defaults: outside taps do not close, and the popup is touchable and focusable.
         */
        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            this.outsideTouchable = false;
            this.touchable = true;
            this.focusable = true;
        }

        public CenterPopupWindow build() {
            return new CenterPopupWindow(this);
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        /**
         * 是否可被点击
         */
        public Builder setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        /**
         * Each call builds a new window, so calling it twice shows two separate popups.
         */
        public void show() {
            build().show();
        }
    }

    /**
     * The view is never passed to PopupWindow here. It is only recorded in the builder when none
     * was set, so a content view already set on the builder wins. The null check covers calls that
     * arrive before the constructor has assigned builder.
     */
    @Override
    public void setContentView(View contentView) {
        if (builder == null) {
            return;
        }
        if (builder.contentView == null) {
            builder.contentView = contentView;
        }
    }

    /**
     * Returns without showing anything when the builder, the activity or the content view is
     * missing.
     */
    public void show() {
        if (builder == null) {
            return;
        }
        if (builder.activity == null || builder.contentView == null) {
            return;
        }
        RelativeLayout root = (RelativeLayout) View.inflate(builder.activity, R.layout.common_center_popupwindow, null);
        // A view without a parent is added directly and keeps its own layout params when it has
        // any.
        if (builder.contentView.getParent() == null) {
            ViewGroup.LayoutParams layoutParams = builder.contentView.getLayoutParams();
            if (layoutParams != null) {
                root.addView(builder.contentView, builder.contentView.getLayoutParams());
            } else {
                root.addView(builder.contentView);
            }
        } else {
            // A view whose parent is not a ViewGroup cannot be detached, so show gives up.
            if (!(builder.contentView.getParent() instanceof ViewGroup)) {
                return;
            }
            // The view is removed from its old parent first, because adding a view that still has
            // a parent throws IllegalStateException.
            if (builder.contentView.getParent() != root) {
                ((ViewGroup) builder.contentView.getParent()).removeView(builder.contentView);
                ViewGroup.LayoutParams layoutParams = builder.contentView.getLayoutParams();
                if (layoutParams != null) {
                    root.addView(builder.contentView, builder.contentView.getLayoutParams());
                } else {
                    root.addView(builder.contentView);
                }
            }
        }
        super.setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(builder.touchable);
        setFocusable(builder.focusable);
        setOutsideTouchable(false);
        // A non-null background also makes getDecorView in the base class take its background
        // branch, one parent level higher.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.Common_Animation_PopupWindow_Center);
        // Skips showing for a finishing activity, so no new window is attached to an activity that
        // is going away.
        if (!builder.activity.isFinishing()) {
            showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }
}
