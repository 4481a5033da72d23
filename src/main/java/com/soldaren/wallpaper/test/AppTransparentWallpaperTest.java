/*
 * Shows a full-screen, nearly transparent overlay window above everything as a
 * transparent-wallpaper test. The overlay is either a still image or a video rendered onto a
 * TextureView, both at 10% opacity. The one static view holds the current overlay: opening first
 * removes any existing one, and closing removes it from the WindowManager and clears the field.
 * The window takes no focus or touches, so input passes through to what lies beneath. Adding a
 * TYPE_SYSTEM_ALERT window needs the system alert window permission.
 */
package com.soldaren.wallpaper.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;

/**
 * APP透明壁纸测试
 */
public class AppTransparentWallpaperTest {

    /**
     * The overlay currently attached to the WindowManager; null means none is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private static View wallpaperView = null;

    private static View createImageWallpaper(Context context) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // At 0.1 alpha the image only tints the screen, leaving the content beneath mostly
        // visible.
        view.setAlpha(0.1f);
        view.setImageResource(R.drawable.wallppaerdd_plugin_upgrade_course_img1);
        return view;
    }

    private static View createVideoWallpaper(Context context) {
        TextureView view = new TextureView(context);
        view.setAlpha(0.1f);
        // The listener receives the texture's surface callbacks, along with the preview URL and
        // the view it renders into.
        view.setSurfaceTextureListener(new PostMediaDetailMediaSystem("http://cdn.media.example/vd2/190613/hy_68a2ca44ed9cc6544c6f031b293d6dc2_preview.mp4", view));
        return view;
    }

    /**
     * 关闭透明壁纸
     */
    public static void closeTransparentWallpaper() {
        // Does nothing when no overlay is shown, so calling close twice has no effect.
        if (wallpaperView == null) {
            return;
        }
        WindowManager wm = (WindowManager) AppDepend.Ins.provideContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.removeView(wallpaperView);
        }
        // Cleared even when no WindowManager was obtained, so the next open starts fresh.
        wallpaperView = null;
    }

    /**
     * 打开透明壁纸
     *
     * @param isVideo 是否为视频
     */
    public static void openTransparentWallpaper(boolean isVideo) {
        Context context = AppDepend.Ins.provideContext();

        // Removes any previous overlay first, so two overlay windows never stack up.
        closeTransparentWallpaper();
        if (isVideo) {
            wallpaperView = createVideoWallpaper(context);
        } else {
            wallpaperView = createImageWallpaper(context);
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        // Not focusable and not touchable, so keys and touches reach the app underneath. The
        // layout flags let the window span the whole screen, including past the usual insets.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.packageName = context.getPackageName();
        // Sized to the full screen dimensions and anchored at the top-left corner (0, 0).
        params.width = ScreenUtil.getScreenWidth();
        params.height = ScreenUtil.getScreenHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.addView(wallpaperView, params);
        }
    }
}
