/*
 * Shows a dialog five sixths of the screen wide that asks whether a live wallpaper plays with
 * normal sound or in silence. It reports the choice through one listener as a boolean. The dialog
 * keeps the builder and reads the listener from it on each click. Neither button dismisses the
 * dialog, so the listener must do so if needed.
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

public class LiveWallpaperOptionDialog extends Dialog {
    public interface OnSelectSoundModeListener {
        void onSelectSoundMode(LiveWallpaperOptionDialog dialog, boolean noramlSound);
    }

    private Builder builder;
    public static class Builder{
        Activity activity;
        OnSelectSoundModeListener onSelectSoundModeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Builds the dialog without checking whether the activity is null or finishing.
         */
        public LiveWallpaperOptionDialog create() {
            return new LiveWallpaperOptionDialog(activity, this);
        }

        public Builder setOnSelectSoundModeListener(OnSelectSoundModeListener listener) {
            this.onSelectSoundModeListener = listener;
            return this;
        }

        /**
         * No exception is caught here, so errors from create or show reach the caller.
         */
        public void show() {
            create().show();
        }
    }

    public LiveWallpaperOptionDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.wallpaperdd_melnodex_dialog_theme);
        this.builder = builder;
        View view = View.inflate(context, R.layout.wallpaperdd_dialog_livewallpaper_option, null);

        // Choosing normal sound passes true.
        view.findViewById(R.id.sound_mode_normal_tv).setOnClickListener(v -> {
            if (LiveWallpaperOptionDialog.this.builder != null) {
                if (LiveWallpaperOptionDialog.this.builder.onSelectSoundModeListener != null) {
                    LiveWallpaperOptionDialog.this.builder.onSelectSoundModeListener.onSelectSoundMode(LiveWallpaperOptionDialog.this, true);
                }
            }

        });
        // Choosing silence passes false.
        view.findViewById(R.id.sound_mode_silence_tv).setOnClickListener(v -> {
            if (LiveWallpaperOptionDialog.this.builder != null) {
                if (LiveWallpaperOptionDialog.this.builder.onSelectSoundModeListener != null) {
                    LiveWallpaperOptionDialog.this.builder.onSelectSoundModeListener.onSelectSoundMode(LiveWallpaperOptionDialog.this, false);
                }
            }
        });

        // Divides before multiplying; for example, a 720 px screen gives 720 / 6 * 5 = 600 px.
        int dialogWidth = ScreenUtil.getScreenWidth() / 6 * 5;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        // The cancelable and outside-touch settings are left at the Dialog defaults.
        setContentView(view, params);
    }
}
