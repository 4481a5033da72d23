/*
 * Shows a dialog five sixths of the screen wide, offering to install a plugin, to try a setup, or
 * to close. Builder collects the three listeners and refuses a null or finishing activity. The
 * dialog keeps the builder, and each button reads its listener from it at click time. Only the
 * close icon dismisses the dialog itself, and neither a back press nor an outside touch can close
 * it.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;

public class InstallWPPluginDialog extends Dialog {

    public interface OnInstallListener {
        void onInstall(InstallWPPluginDialog dialog);
    }
    public interface OnTrySetUpListener {
        void onTrySetUp(InstallWPPluginDialog dialog);
    }
    public interface OnCloseListener{
        void onClose(InstallWPPluginDialog dialog);
    }

    /**
     * Listeners set on this builder after the dialog is created still take effect, because clicks
     * read them from here.
     */
    private Builder builder;
    public static class Builder{
        Activity activity;
        OnCloseListener onCloseListener;
        OnInstallListener onInstallListener;
        OnTrySetUpListener onTrySetUpListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Returns null when the activity is null or finishing.
         */
        public InstallWPPluginDialog create() {
            if (null == activity || activity.isFinishing()) {
                return null;
            }

            return new InstallWPPluginDialog(activity, this);
        }

        public Builder setOnCloseListener(OnCloseListener onCloseListener) {
            this.onCloseListener = onCloseListener;
            return this;
        }

        public Builder setOnInstallListener(OnInstallListener onInstallListener) {
            this.onInstallListener = onInstallListener;
            return this;
        }

        public Builder setOnTrySetUpListener(OnTrySetUpListener onTrySetUpListener) {
            this.onTrySetUpListener = onTrySetUpListener;
            return this;
        }

        /**
         * A null from create() makes the call throw, and the catch drops the exception, so nothing
         * is shown.
         */
        public void show() {
            try {
                create().show();
            } catch (Exception e) {
            }
        }
    }

    private InstallWPPluginDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.wallpaperdd_melnodex_dialog_theme);
        this.builder = builder;

        View view = View.inflate(context, R.layout.wallpaperdd_dialog_install_wpplugin, null);
        // Install and try-set-up clicks leave the dialog open, so the listener must dismiss it if
        // needed.
        view.findViewById(R.id.install_tv).setOnClickListener(v -> {
            if (InstallWPPluginDialog.this.builder != null) {
                if (InstallWPPluginDialog.this.builder.onInstallListener != null) {
                    InstallWPPluginDialog.this.builder.onInstallListener.onInstall(this);
                }
            }
        });
        view.findViewById(R.id.try_set_up_tv).setOnClickListener(v -> {
            if (InstallWPPluginDialog.this.builder != null) {
                if (InstallWPPluginDialog.this.builder.onTrySetUpListener != null) {
                    InstallWPPluginDialog.this.builder.onTrySetUpListener.onTrySetUp(this);
                }
            }
        });
        // The close listener runs before the dialog is dismissed.
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            if (InstallWPPluginDialog.this.builder != null) {
                if (InstallWPPluginDialog.this.builder.onCloseListener != null) {
                    InstallWPPluginDialog.this.builder.onCloseListener.onClose(this);
                }
            }
            dismiss();
        });

        // Divides before multiplying, so the width is rounded down to a multiple of 5. For
        // example, a 1080 px screen gives 1080 / 6 * 5 = 900.
        int dialogWidth = ScreenUtil.getScreenWidth() / 6 * 5;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        // Neither a back press nor an outside touch closes the dialog, which leaves the close icon
        // as its only built-in exit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view, params);
    }
}
