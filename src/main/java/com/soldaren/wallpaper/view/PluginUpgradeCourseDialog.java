/*
 * Shows a full-screen popup with a title, a subtitle, a resized image, up to two buttons and an
 * optional close icon, all configured through the nested Builder. show() inflates the layout,
 * binds the builder's values into it, starts a 150 ms dimming of the background, and shows the
 * window centered over the activity's content view. Button taps go to OnClickListener callbacks
 * that receive the dialog. Dismissing is left to those callbacks, except for a close icon that has
 * no listener. dismiss() only works after show() has created the content view.
 */
package com.soldaren.wallpaper.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

public class PluginUpgradeCourseDialog extends PopupWindow {
    private static final String tag = PluginUpgradeCourseDialog.class.getSimpleName();

    /**
     * Set once by the private constructor; show() returns early if it is null.
     */
    private Builder builder;

    /**
     * Null until show() runs; dismiss() checks it to tell whether there is a window to close.
     */
    private View contentView;

    private PluginUpgradeCourseDialog(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void dismiss() {
        // Before show() this does nothing; after it, the false branch of animateBackground closes
        // the window at once through PopupWindow.dismiss(), with no fade-out.
        if (contentView != null) {
            animateBackground(false, contentView);
        }
    }

    public void show() {
        if (builder == null) return;

        contentView = View.inflate(builder.activity, R.layout.wallpaperdd_plugin_upgrade_course_popupwindow, null);
        bindViews();
        // Starts dimming the root view's background before the window is shown; the animator keeps
        // updating it as frames run.
        animateBackground(true, contentView);

        setContentView(contentView);
        // Because every close path ends in PopupWindow.dismiss(), this listener fires for the
        // close icon and for caller-driven dismissals alike.
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);

        // ColorDrawable's default color is fully transparent, so the window background adds
        // nothing visible and the dimmed root view is what shows.
        setBackgroundDrawable(new ColorDrawable());

        // The popup is anchored to the activity's content view and centered with no offset; with
        // width and height matching the parent, it covers the whole window.
        showAtLocation((View) builder.activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    /**
     * Collects texts and listeners before a dialog is created; the int overloads resolve string
     * resources right away through the activity passed to the constructor.
     */
    public static class Builder {
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private PopupWindow.OnDismissListener dismissListener;
        private Activity activity;

        private CharSequence title;
        private CharSequence subTitle;
        private CharSequence message;
        private String positiveText;
        private String negativeText;

        private boolean showCloseButton;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener closeListener;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        public PluginUpgradeCourseDialog build() {
            return new PluginUpgradeCourseDialog(this);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            this.message = activity.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, final OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, final OnClickListener listener) {
            this.negativeText = (String) activity.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, final OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, final OnClickListener listener) {
            this.positiveText = (String) activity.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        /**
         * This is the only way to show the close icon; passing null still shows it, and a tap then
         * simply dismisses the popup.
         */
        public Builder setShowCloseButtion(final OnClickListener listener) {
            this.showCloseButton = true;
            this.closeListener = listener;
            return this;
        }

        public Builder setSubTitle(CharSequence subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setSubTitle(@StringRes int subTitleId) {
            this.subTitle = (String) activity.getText(subTitleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            this.title = (String) activity.getText(titleId);
            return this;
        }

        /**
         * Builds and shows in one step, returning the dialog so the caller can dismiss it later.
         */
        public PluginUpgradeCourseDialog show() {
            PluginUpgradeCourseDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * Needs contentView to be inflated already; texts are copied into the views once, while the
     * click handlers read their listeners from the builder at tap time.
     */
    private void bindViews() {
        TextView titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        TextView subTitleTv = (TextView) contentView.findViewById(R.id.sub_title_tv);
        ImageView contentIv = (ImageView) contentView.findViewById(R.id.content_iv);
        View buttonLl = contentView.findViewById(R.id.button_ll);
        TextView negativeTv = (TextView) contentView.findViewById(R.id.negative_tv);
        TextView positiveTv = (TextView) contentView.findViewById(R.id.positive_tv);
        ImageView closeIv = (ImageView) contentView.findViewById(R.id.close_iv);

        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) contentIv.getLayoutParams();
        if (ivParams != null) {
            // The image takes two thirds of the screen width and scales its height by 1280/886; on
            // a 1080 px wide screen that is 720 px by about 1040 px.
            ivParams.width = (int) ((float) ScreenUtil.getScreenWidth() / 3 * 2);
            ivParams.height = (int) ((float) ivParams.width / 886 * 1280);
            contentIv.setLayoutParams(ivParams);
        }

        if (builder.title != null) {
            titleTv.setText(builder.title);
        }

        if (builder.subTitle != null) {
            subTitleTv.setText(builder.subTitle);
        }

        // With no button texts the whole row is hidden; with exactly one, the row gets a fifth of
        // the screen width as padding on each side and a fixed 40 dp height, for example 216 px
        // per side on a 1080 px screen.
        if (builder.positiveText == null && builder.negativeText == null) {
            buttonLl.setVisibility(View.GONE);
        } else if (builder.positiveText == null || builder.negativeText == null) {
            int padding = ScreenUtil.getScreenWidth() / 5;
            buttonLl.setPadding(padding, 0, padding, 0);

            ViewGroup.LayoutParams params = buttonLl.getLayoutParams();
            if (params != null) {
                params.height = CommonUtils.dip2px(40);
                buttonLl.setLayoutParams(params);
            }
        }

        // A null text hides the button; a text with a null listener gives a button that does
        // nothing when tapped.
        if (builder.positiveText != null) {
            positiveTv.setText(builder.positiveText);
            positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder != null && builder.positiveListener != null) {
                        builder.positiveListener.onClick(PluginUpgradeCourseDialog.this);
                    }
                }
            });
        } else {
            positiveTv.setVisibility(View.GONE);
        }

        if (builder.negativeText != null) {
            negativeTv.setText(builder.negativeText);
            negativeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder != null && builder.negativeListener != null) {
                        builder.negativeListener.onClick(PluginUpgradeCourseDialog.this);
                    }
                }
            });
        } else {
            negativeTv.setVisibility(View.GONE);
        }

        if (builder.showCloseButton) {
            closeIv.setVisibility(View.VISIBLE);
            closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A close listener fully replaces the default dismiss, so it has to close the
                    // popup itself if that is wanted.
                    if (builder != null && builder.closeListener != null) {
                        builder.closeListener.onClick(PluginUpgradeCourseDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }

    }

    /**
     * When true, it runs a 150 ms animator from 0 to 0.8 that paints the view black with alpha
     * percent*255, ending near 204 of 255; when false, it ignores the view and closes the popup at
     * once.
     */
    private void animateBackground(final boolean animateIn, final View view) {
        if (animateIn) {
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 0.8f).setDuration(150);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = (Float) animation.getAnimatedValue();
                    int alpha = (int) (percent * 255);
                    view.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                }
            });

            anim.start();

        } else {
            super.dismiss();
        }

    }

    public interface OnClickListener {
        void onClick(PluginUpgradeCourseDialog dialog);
    }
}
