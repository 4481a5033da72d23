/*
 * Supplies screen metrics and screenshots using a static application context; init must set it
 * before any getter runs. Width, height and status bar height are read lazily and cached, with
 * zero or less meaning not yet read. The real height including system bars is cached per
 * orientation in a two-slot array. screenSizeChanged clears all of these so the next calls read
 * fresh values. The snapshot methods crop the decor view's drawing cache, and supportBangs sets
 * extra window flags through reflection when the platform has the method.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldaren.common.log.DDLog;

import java.lang.reflect.Method;

public class ScreenUtil {
    private static final String logTag = ScreenUtil.class.getSimpleName();

    private static final int PORTRAIT_INDEX = 0;
    private static final int LANDSCAPE_INDEX = 1;

    /**
     * Holds the application context rather than the context passed to init, so this static field
     * does not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;
    /**
     * Index 0 holds the portrait size and index 1 every other orientation. volatile so that the
     * new array set by screenSizeChanged is seen by other threads.
     */
    private static volatile Point[] realSizeCache = new Point[2];

    private ScreenUtil() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 不是真实屏幕高度。要获取真实屏幕高度请使用{@link #getScreenRealHeight()}
     * 获取不包含虚拟功能键高度在内的屏幕高度。
     *
     * @return
     */
    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            // Read once and reused until screenSizeChanged resets it to 0.
            screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    /**
     * 真实屏幕高度，包括虚拟功能键高度
     *
     * @return
     */
    public static int getScreenRealHeight() {
        // Display.getRealSize exists only from API 17, so older versions fall back to the height
        // without system bars.
        if (Build.VERSION.SDK_INT < 17) {
            return getScreenHeight();
        }

        int index = PORTRAIT_INDEX;
        int orientation = appContext.getResources().getConfiguration().orientation;
        // Landscape and undefined orientations share slot 1, so after a rotation the other
        // orientation's cached size is never returned.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            index = LANDSCAPE_INDEX;
        }

        if (realSizeCache[index] == null) {
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                // Nothing is cached on this path, so the next call tries again.
                return getScreenHeight();
            }
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            realSizeCache[index] = point;
        }

        return realSizeCache[index].y;
    }

    /**
     * get the screen width
     *
     * @return
     */
    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /**
     * 状态栏高度
     *
     * @return
     */
    public static int getStatusBarHeight() {
        if (statusBarHeight <= 0) {
            try {
                // If the system dimen is missing, the id is 0 and getDimensionPixelSize throws.
                // The height then stays 0 and the lookup is retried on the next call.
                int id = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
                statusBarHeight = appContext.getResources().getDimensionPixelSize(id);
            } catch (Exception e) {
                // nothing
            }
        }
        return statusBarHeight;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void screenSizeChanged() {
        screenWidth = 0;
        screenHeight = 0;
        statusBarHeight = 0;
        // A new array replaces the old one instead of clearing it in place, so a reader still
        // holding the old array is not disturbed.
        realSizeCache = new Point[2];
    }

    public static Bitmap snapShotWithStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Crops from the top-left corner to the cached width and height, so the status bar is
        // included. createBitmap must run before destroyDrawingCache releases the cached bitmap.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0,
                getScreenWidth(), getScreenHeight());
        view.destroyDrawingCache();
        return bmp;
    }

    public static Bitmap snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // Taken from the visible frame, not the cached status bar height. With screen height 1920
        // and frame.top 72, the crop starts at y 72 and is 1848 px tall.
        int statusBarHeight = frame.top;

        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight,
                getScreenWidth(), getScreenHeight() - statusBarHeight);
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 支持刘海屏
     * @param window
     */
    public static void supportBangs(Window window) {
        try {
            // getMethod throws on platforms without this method; the catch logs it at debug level
            // and leaves the window unchanged.
            Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
            addExtraFlags.invoke(window, 0x00000200 | 0x00000100);
        } catch (Exception e) {
            DDLog.d(logTag, "supportBangs: addExtraFlags not found");
        }
    }
}
