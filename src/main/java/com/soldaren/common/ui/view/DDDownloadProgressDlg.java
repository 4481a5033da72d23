/*
 * Shows a themed dialog for download progress, with a title, a progress bar, count text, percent
 * text and a cancel button. Each setter and getter checks progressBar first. Before onCreate
 * inflates the layout, values are kept in fields and increments are summed, and onCreate replays
 * them into the views. After that, calls go straight to the bar. Bar and format changes call
 * scheduleUpdate, which posts a message to a main-looper handler that rewrites the count, percent
 * and cancel-button views from the bar's current values.
 */
package com.soldaren.common.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.R;

import java.text.NumberFormat;

/**
 * DDDownloadProgressDlg
 * 文件的下载进度对话框
 */
public class DDDownloadProgressDlg extends Dialog {
    /**
     * Taken from getContext() in initDefaults and used by onCreate to get a LayoutInflater.
     */
    private Context context;
    /**
     * True between onStart and onStop.
     */
    private boolean started;
    private int max = 100;
    private int progress = 0;
    private int secondaryProgress = 0;
    /**
     * Sum of increments requested before the bar exists; onCreate adds it on top of the stored
     * progress.
     */
    private int pendingIncrement = 0;
    private int pendingSecondaryIncrement = 0;
    private String progressNumberFormat;
    private NumberFormat progressPercentFormat;
    private ProgressBar progressBar;
    private boolean indeterminate;
    private String cancelButtonText;
    private View.OnClickListener cancelListener;
    private CharSequence message;

    private TextView titleView;
    private TextView progressNumberView;
    private TextView percentView;
    private Button cancelButton;

    /**
     * Bound to the main looper, so the view text is rewritten on the UI thread. scheduleUpdate
     * sends message 0 here and does not send another while one is still queued, so a burst of
     * progress changes leads to a single refresh.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressBar == null) {
                return;
            }

            // Reads the bar rather than the fields, because the fields stop being updated once the
            // bar exists.
            int progress = progressBar.getProgress();
            int max = progressBar.getMax();

            if (progressNumberFormat != null) {
                String format = progressNumberFormat;
                // With the default format, progress 30 and max 200 give "30/200".
                progressNumberView.setText(String.format(format, progress, max));
            } else {
                progressNumberView.setText("");
            }

            if (progressPercentFormat != null) {
                // The value is a fraction because the percent NumberFormat multiplies by 100:
                // 30/200 = 0.15, which formats as "15%" with the default of zero fraction digits.
                double percent = (double)progress / (double)max;
                SpannableString tmp = new SpannableString(progressPercentFormat.format(percent));
                tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                percentView.setText(tmp);
            } else {
                percentView.setText("");
            }

            // Reapplied on every refresh, so a setCancelButton call made after onCreate still
            // reaches the button.
            if (cancelButtonText != null) {
                cancelButton.setText(cancelButtonText);
            }
            if (cancelListener != null) {
                cancelButton.setOnClickListener(cancelListener);
            }
        }
    };

    public DDDownloadProgressDlg(Context context) {
        super(context, R.style.Common_Dialog);
        initDefaults();
    }

    // The theme argument is ignored; the common dialog style is always used.
    DDDownloadProgressDlg(Context context, int theme) {
        super(context, R.style.Common_Dialog);
        initDefaults();
    }

    /**
     * Shows a determinate, non-cancelable dialog with no cancel listener.
     */
    public static DDDownloadProgressDlg show(Context context,
        CharSequence message) {
        return show(context, message, false);
    }

    public static DDDownloadProgressDlg show(Context context,
            CharSequence message, boolean indeterminate) {
        return show(context, message, indeterminate, false, null);
    }

    public static DDDownloadProgressDlg show(Context context,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, message, indeterminate, cancelable, null);
    }

    /**
     * The setters run before show(), so their values are stored in fields and replayed when show()
     * leads to onCreate.
     */
    public static DDDownloadProgressDlg show(Context context,
            CharSequence message,
            boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        DDDownloadProgressDlg dlg = new DDDownloadProgressDlg(context);
        dlg.setMessage(message);
        dlg.setIndeterminate(indeterminate);
        dlg.setCancelable(cancelable);
        dlg.setOnCancelListener(cancelListener);
        dlg.show();
        return dlg;
    }

    /**
     * Before onCreate this falls back to the stored field, which is 100 unless setMax was called.
     */
    public int getMax() {
        if (progressBar != null) {
            return progressBar.getMax();
        }
        return max;
    }

    public  int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        }
        return progress;
    }

    public int getSecondaryProgress() {
        if (progressBar != null) {
            return progressBar.getSecondaryProgress();
        }
        return secondaryProgress;
    }

    /**
     * Before onCreate repeated calls accumulate: +5 then +10 leaves pendingIncrement at 15.
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            scheduleUpdate();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            scheduleUpdate();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public boolean isIndeterminate() {
        if (progressBar != null) {
            return progressBar.isIndeterminate();
        }
        return indeterminate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.common_download_progress_dialog, null);

        titleView = (TextView) view.findViewById(R.id.title_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_pb);
        progressNumberView = (TextView) view.findViewById(R.id.progress_number_tv);
        percentView = (TextView) view.findViewById(R.id.percent_tv);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        setContentView(view);

        // Only positive stored values are replayed, so a stored zero or negative value leaves the
        // bar at its layout default.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        // Runs after setProgress, so the increment adds to the stored progress: progress 20 plus a
        // pending 15 gives 35. Because progressBar is now set, the call goes to the bar and not
        // back into the pending field.
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (message != null) {
            setMessage(message);
        }
        if (cancelButtonText != null) {
            cancelButton.setText(cancelButtonText);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }

        // Applied unconditionally, because a stored false is a real setting too.
        setIndeterminate(indeterminate);
        // Queues the first refresh, so the count and percent texts are filled even if nothing
        // above scheduled one.
        scheduleUpdate();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Only stored here. The next handler refresh puts them on the button, or onCreate does if the
     * dialog has not been created yet.
     */
    public void setCancelButton(String buttonText, View.OnClickListener listener) {
        cancelButtonText = buttonText;
        cancelListener = listener;
        scheduleUpdate();
    }

    /**
     * Unlike the other bar setters, this does not schedule a refresh.
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    public void setMax (int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            scheduleUpdate();
        } else {
            this.max = max;
        }
    }

    /**
     * A non-null progressBar means onCreate has run, so titleView exists as well.
     */
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            titleView.setText(message);
        } else {
            this.message = message;
        }
    }

    /**
     * Like the other setters this checks progressBar. Before onCreate the value is only stored,
     * and onCreate replays it once the bar exists.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            scheduleUpdate();
        } else {
            this.progress = progress;
        }
    }

    /**
     * The format receives progress and then max as its arguments; a null format blanks the count
     * text on the next refresh.
     */
    public void setProgressNumberFormat(String format) {
        progressNumberFormat = format;
        scheduleUpdate();
    }

    /**
     * A null format blanks the percent text on the next refresh.
     */
    public void setProgressPercentFormat(NumberFormat format) {
        progressPercentFormat = format;
        scheduleUpdate();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            scheduleUpdate();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    /**
     * Called from both constructors, so every dialog starts with a count format and a whole-number
     * percent format.
     */
    private void initDefaults() {
        context = getContext();
        progressNumberFormat = "%1d/%2d";
        progressPercentFormat = NumberFormat.getPercentInstance();
        progressPercentFormat.setMaximumFractionDigits(0);
    }

    private void scheduleUpdate() {
        // The refresh runs later on the main thread and reads whatever values the bar holds at
        // that moment, so changes made before it runs are not lost.
        if (updateHandler != null && !updateHandler.hasMessages(0)) {
            updateHandler.sendEmptyMessage(0);
        }
    }
}
