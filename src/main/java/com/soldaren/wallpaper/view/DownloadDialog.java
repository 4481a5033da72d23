/*
 * Shows a themed download dialog with a progress bar whose max is 100, plus a remaining-count text
 * view filled by the reward ad helper. Callers build it through Builder, which refuses a null or
 * finishing activity. They then push updates through setProgress and setText on the returned
 * dialog.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;

public class DownloadDialog extends Dialog {
    private DownloadProgressView progressView;
    private TextView remainCountView;

    /**
     * Progress uses a 0 to 100 scale because the constructor sets the view's max to 100. For
     * example, 45 fills 45 of 100.
     */
    public void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }
    public void setText(String text) {
        if (progressView != null) {
            progressView.setText(text);
        }
    }
    public static class Builder{
        private Activity activity;
        private String progressText;

        /**
         * Returns null instead of a dialog when the activity is null or finishing, so callers of
         * create must check the result.
         */
        public DownloadDialog create() {
            if (null == activity || activity.isFinishing()) {
                return null;
            }

            return new DownloadDialog(activity, this);
        }

        public Builder setProgress(String progressText) {
            this.progressText = progressText;
            return this;
        }

        /**
         * When create() returns null, the call on it throws and the catch drops the exception, so
         * nothing is shown and no error reaches the caller.
         */
        public void show() {
            try {
                create().show();
            } catch (Exception e) {
            }
        }
        public Builder(Activity activity) {
            this.activity = activity;
        }
    }

    private DownloadDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.wallpaperdd_melnodex_dialog_theme);
        View view = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_download, null);

        progressView = view.findViewById(R.id.progress_view);
        progressView.setMax(100);
        progressView.setText(builder.progressText);

        remainCountView = view.findViewById(R.id.remain_count_tv);
        WallpaperddRewardAd.setDownDialogRewardCountTip(remainCountView);

        // A back press cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
