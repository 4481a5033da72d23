/*
 * Shows a 100 dp square popup that holds a donut progress view, centred over an activity. Each
 * public method posts its view work through the main-thread executor, and the tasks run in the
 * order they are posted. show calls release before building a new popup.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.template.R;

/**
 * AE模板进度条的弹窗
 */
public class AETempProgressDialog {
    private CenterPopupWindow popupWindow;
    private DownloadProgressView progressView;

    /**
     * 是否正在显示
     */
    public boolean isShow() {
        // Reads the fields directly, so a show or release that is still queued may not be
        // reflected yet.
        return popupWindow != null && progressView != null && popupWindow.isShowing();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Does nothing when no popup exists.
        AppExecutors.getInstance().mainThread().execute(() -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

    }

    /**
     * 设置进度条的进度
     */
    public void setProgress(int progress) {
        AppExecutors.getInstance().mainThread().execute(() -> {
            // Progress set before any show has no view to reach and is dropped.
            if (progressView == null) {
                return;
            }
            progressView.setDonut_progress(progress);
        });
    }

    /**
     * 显示弹窗
     */
    public void show(Activity activity) {
        AppExecutors.getInstance().mainThread().execute(() -> {
            // 释放资源
            release();
            // 显示弹窗
            View contentView = View.inflate(activity, R.layout.template_dialog_ae_temp_record, null);
            // The content view is sized to 100 dp by 100 dp before the popup is built around it.
            int layoutSize = (int) DensityUtil.dp2px(100);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(layoutSize, layoutSize));
            progressView = contentView.findViewById(R.id.progress_pb);
            popupWindow = new CenterPopupWindow.Builder(activity)
                    .setContentView(contentView)
                    .setOutsideTouchable(false)
                    .setTouchable(false)
                    .setFocusable(false)
                    .build();
            popupWindow.show();
        });
    }
}
