/*
 * Builds a centered, dark, rounded box with a spinner and a loading message, shows it over an
 * activity's decor view, and closes it after SHOW_DURATION milliseconds. The constructor installs
 * one platform dismiss listener that cancels any pending auto-dismiss and then forwards to the
 * caller's OnDismissListener. Both the timer and any other dismiss path therefore reach the
 * callback.
 */
package com.soldaren.common.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.utils.DensityUtil;

/**
 * 激励视频加载前的提示框：居中显示一段时间后自动关闭，关闭时回调OnDismissListener
 */
public class RewardLoadingPopupWindow extends PopupWindow {
    private static final long SHOW_DURATION = 1500;

    /**
     * A separate interface from PopupWindow.OnDismissListener. The setter below takes this type
     * and leaves the platform listener in place.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Bound to the main looper, so autoDismiss runs on the UI thread regardless of which thread
     * calls show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDismissListener onDismissListener;
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public RewardLoadingPopupWindow(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) DensityUtil.dp2px(20);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xCC, 0, 0, 0));
        bg.setCornerRadius(DensityUtil.dp2px(8));
        layout.setBackground(bg);
        layout.addView(new ProgressBar(activity));
        TextView textView = new TextView(activity);
        textView.setText("视频加载中，请稍候...");
        textView.setTextColor(Color.WHITE);
        layout.addView(textView);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setOutsideTouchable(false);
        // super is used here because this class's own setOnDismissListener only stores the
        // callback.
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cancels the timer when the window closes early, so autoDismiss cannot fire
                // during a later showing.
                handler.removeCallbacks(autoDismiss);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void show(Activity activity) {
        // A second show while the window is visible is ignored, so only one timer is queued per
        // showing.
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Auto-close is scheduled only after the window has actually been shown.
        handler.postDelayed(autoDismiss, SHOW_DURATION);
    }
}
