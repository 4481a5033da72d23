/*
 * Shows a modal plugin set-up dialog with a preset checkbox, a set-up action and a close button.
 * Builder collects the activity, the initial checkbox state and three optional listeners. create()
 * passes the builder to the constructor, which inflates the layout, wires the two click targets,
 * installs the dismiss listener and posts the showing callback. Builder.show() creates and shows
 * in one call and discards any exception, including the NullPointerException raised when create()
 * returns null.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import com.soldaren.wallpaper.R;

/**
 * 激活插件弹框
 */
public class ActivatePluginDialog extends Dialog {

    public interface OnSetUpClickListener {
        void onSetUpClick(ActivatePluginDialog dialog, boolean isChecked);
    }

    /**
     * 在弹框内容视图post的消息中回调
     */
    public interface OnShowingListener {
        void onShowing(ActivatePluginDialog dialog);
    }

    public ActivatePluginDialog(Context context, Builder builder) {
        super(context, R.style.wallpaperdd_melnodex_dialog_theme);
        View contentView = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_activate_plugin, null);
        AppCompatCheckBox hasVoiceCheckBox = contentView.findViewById(R.id.has_voice_cb);
        hasVoiceCheckBox.setChecked(builder.hasVoice);
        // Tapping set-up does not close the dialog. The listener gets the dialog and the checkbox
        // state read at tap time, and must dismiss the dialog itself if needed.
        contentView.findViewById(R.id.set_up_tv).setOnClickListener(v -> {
            if (builder.setUpClickListener != null) {
                builder.setUpClickListener.onSetUpClick(this, hasVoiceCheckBox.isChecked());
            }
        });
        contentView.findViewById(R.id.close_iv).setOnClickListener(v -> dismiss());
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        // Posting defers the showing callback until the content view is attached and its queue
        // runs, instead of running it inside the constructor.
        contentView.post(() -> {
            if (builder.showingListener != null) {
                builder.showingListener.onShowing(this);
            }
        });
        // Back presses and outside taps never close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    public static class Builder {
        private Activity activity;
        private boolean hasVoice;
        private DialogInterface.OnDismissListener dismissListener;
        private OnSetUpClickListener setUpClickListener;
        private OnShowingListener showingListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Returns null when there is no activity or it is finishing, so a direct caller of
         * create() must check the result before showing it.
         */
        public ActivatePluginDialog create() {
            if (activity != null && !activity.isFinishing()) {
                return new ActivatePluginDialog(activity, this);
            } else {
                return null;
            }
        }

        public Builder setHasVoice(boolean hasVoice) {
            this.hasVoice = hasVoice;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setOnSetUpClickListener(OnSetUpClickListener setUpClickListener) {
            this.setUpClickListener = setUpClickListener;
            return this;
        }

        public Builder setOnShowingListener(OnShowingListener showingListener) {
            this.showingListener = showingListener;
            return this;
        }

        public void show() {
            try {
                create().show();
            } catch (Exception ignored) {
            }
        }
    }
}
