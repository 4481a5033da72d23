/*
 * Builds a modal confirmation dialog with install, try-set-up and close controls, and each control
 * forwards to a listener stored on the Builder. Callers set listeners on the Builder and call
 * show(), which creates the dialog only for a live activity. Back presses and outside taps cannot
 * cancel it, and only the close control dismisses it; install and try-set-up leave dismissing to
 * their listeners.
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

public class TrySetUpConfirmDialog extends Dialog {

    /**
     * Listeners are read from here at click time, so setters called after creation still take
     * effect.
     */
    private Builder builder;

    public TrySetUpConfirmDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.wallpaperdd_melnodex_dialog_theme);
        this.builder = builder;
        // Inflated with the builder's activity rather than the context passed to super.
        View view = View.inflate(builder.activity, R.layout.wallpaperdd_dialog_try_set_up_confirm, null);
        view.findViewById(R.id.install_tv).setOnClickListener(v -> {
            if (this.builder != null && this.builder.installListener != null) {
                this.builder.installListener.onInstall(this);
            }
        });
        view.findViewById(R.id.try_set_up_tv).setOnClickListener(v -> {
            if (this.builder != null && this.builder.trySetUpListener != null) {
                this.builder.trySetUpListener.onTrySetUp(this);
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            if (this.builder != null && this.builder.closeListener != null) {
                this.builder.closeListener.onClose(this);
            }
            dismiss();
        });
        // Five sixths of the screen width, with the integer division done first: 1080 gives 180*5
        // = 900 and 1079 gives 179*5 = 895.
        int width = ScreenUtil.getScreenWidth() / 6 * 5;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view, params);
    }

    public static class Builder {

        Activity activity;
        OnTrySetUpListener trySetUpListener;
        OnInstallListener installListener;
        OnCloseListener closeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public TrySetUpConfirmDialog create() {
            // Returns null when the activity is missing or already finishing.
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            return new TrySetUpConfirmDialog(activity, this);
        }

        public Builder setOnCloseListener(OnCloseListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setOnInstallListener(OnInstallListener installListener) {
            this.installListener = installListener;
            return this;
        }

        public Builder setOnTrySetUpListener(OnTrySetUpListener trySetUpListener) {
            this.trySetUpListener = trySetUpListener;
            return this;
        }

        /**
         * Any exception from creating or showing is swallowed, including the one raised when
         * create() returns null, so in that case nothing appears.
         */
        public void show() {
            try {
                create().show();
            } catch (Exception e) {
            }
        }
    }

    public interface OnTrySetUpListener {
        void onTrySetUp(TrySetUpConfirmDialog dialog);
    }

    public interface OnCloseListener {
        void onClose(TrySetUpConfirmDialog dialog);
    }

    public interface OnInstallListener {
        void onInstall(TrySetUpConfirmDialog dialog);
    }
}
