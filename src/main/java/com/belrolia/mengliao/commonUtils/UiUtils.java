/*
 * Static helpers for density and pixel conversion, screen measurements, bitmap decoding and
 * scaling, and memory-based choices about drawing cache and hardware acceleration. Display and
 * memory values are read lazily through Utilities.getApplicationContext and kept in static fields.
 * A value of zero, -1 or null in those fields means "not computed yet". Utilities.initEnvironment
 * must therefore run before any getter that reads the display or the activity manager, or
 * getApplicationContext throws IllegalStateException. onConfigurationChanged clears only the
 * density and screen-size caches, so the next getter reads them again. Reflection reaches several
 * framework members, and the failures it catches are ignored.
 */
package com.belrolia.mengliao.commonUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UiUtils {

    /**
     * Lowest per-app heap limit, in megabytes as returned by ActivityManager.getMemoryClass, at
     * which hardware acceleration is still considered.
     */
    static final int MIN_MEMORY_CLASS = 48;
    /**
     * Physical memory threshold in KB used for the drawing-cache decision below SDK 11; 1024 * 256
     * KB is 256 MB.
     */
    static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE = 1024 * 256; // kbs;
    /**
     * Compared with ActivityManager.MemoryInfo.availMem, which is in bytes, so this is 32 MiB of
     * free system memory.
     */
    static final int MIN_SYSTEM_FREE_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 32 * 1024 * 1024; // 32M
    /**
     * Minimum getMemoryClass value in megabytes for the drawing cache below SDK 11.
     */
    static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE = 24; // before SDK 11
    /**
     * Minimum getMemoryClass value in megabytes for the drawing cache from SDK 11 on.
     */
    static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE_ICS  = 32; // SDK 11 and newer
    /**
     * 1024 * 320 KB, that is 320 MB, of physical memory needed for the drawing cache from SDK 11
     * on.
     */
    static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE_ICS = 1024 * 320; // kbs;
    /**
     * Same 320 MB threshold, applied to the hardware-acceleration decision.
     */
    static final int MIN_SYSTEM_PHYSICAL_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 1024 * 320; // kbs
    static final int MIN_SDK_LEVEL = 11;

    /**
     * Display caches; zero means the value has not been read, and onConfigurationChanged sets them
     * back to zero.
     */
    private static float sDensity = 0;
    private static int sDensityDpi = 0;
    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;
    /**
     * Tri-state caches: -1 means not decided yet, 0 means false and 1 means true; once decided
     * they are never reset.
     */
    static int sShouldEnableDrawingCache = -1;
    static int sShouldEnableHardwareAcceleration = -1;
    /**
     * One Rect shared by every getStatusBarHeight call and overwritten on each call.
     */
    private static Rect sRectStatusBar = new Rect();

    /**
     * Cached once, and neither of these is cleared by onConfigurationChanged.
     */
    private static double mScreenInches = 0;
    private static Integer mRealScreenHeight = null;

    /**
     * inScaled = false keeps the resource's stored pixel size whatever density folder it came
     * from. Tagging the bitmap with the display density then makes a Canvas draw it one pixel per
     * pixel. For example, a 100x100 image stays 100x100 on a 480 dpi screen instead of being
     * enlarged.
     */
    public static Bitmap decodeBitmapWithoutScale(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Resources res = Utilities.getApplicationContext().getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, resId, options);
        bm.setDensity(res.getDisplayMetrics().densityDpi);
        return bm;
    }

    /**
     * With inScaled = true, BitmapFactory scales the image to the density of the given Resources.
     * The result is then tagged with the density of the application context's display, which may
     * differ from that of res.
     */
    public static Bitmap decodeBitmap(Resources res, int resId) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inScaled = true;

        Bitmap bm = BitmapFactory.decodeResource(res, resId, options);
        bm.setDensity(Utilities.getApplicationContext().getResources()
                .getDisplayMetrics().densityDpi);
        return bm;
    }

    /**
     * Sets three view references on the InputMethodManager's static mInstance to null by
     * reflection. A missing class or field, a null instance or an access failure is caught and
     * ignored, so on a platform without these fields the call does nothing.
     */
    public static void destroyIMM() {
        try {
            ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
            Class<?> imm = systemClassLoader
                    .loadClass("android.view.inputmethod.InputMethodManager");
            // InputMethodManager mInstance
            Field fieldIMM = imm.getDeclaredField("mInstance");
            fieldIMM.setAccessible(true);
            Object immObj = fieldIMM.get(null);
            // mCurRootView = null;
            Field fieldCurRootView = imm.getDeclaredField("mCurRootView");
            fieldCurRootView.setAccessible(true);
            fieldCurRootView.set(immObj, null);
            // mServedView = null;
            Field fieldServedView = imm.getDeclaredField("mServedView");
            fieldServedView.setAccessible(true);
            fieldServedView.set(immObj, null);
            // mNextServedView = null;
            Field fieldNextServedView = imm
                    .getDeclaredField("mNextServedView");
            fieldNextServedView.setAccessible(true);
            fieldNextServedView.set(immObj, null);
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 3 dip at
     * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int dipToPx(int dip) {
        return (int) (dip * getDensity() + 0.5f);
    }

    /**
     * There is no truncation here, so the result stays 0.5 above the exact product: 10 dp at
     * density 2.0 gives 20.5.
     */
    public static float dipToPxFloat(int dp) {
        return dp * getDensity() + 0.5f;
    }

    /**
     * Only above SDK 10 does it call the static HardwareRenderer.disable(true) by reflection. If
     * the class or method is absent, or the call fails, the exception is caught and nothing
     * changes.
     */
    public static void disableHardwareAcceleration() {
        if (Build.VERSION.SDK_INT > 10) {
            try {
                ClassLoader systemClassLoader = ClassLoader
                        .getSystemClassLoader();
                Class<?> hr = systemClassLoader
                        .loadClass("android.view.HardwareRenderer");
                if (hr != null) {
                    Method method = hr.getDeclaredMethod("disable",
                            boolean.class);
                    method.setAccessible(true);
                    method.invoke(null, true);
                }
            } catch (SecurityException e) {
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Reads the density from the default display on first use or after onConfigurationChanged,
     * then returns the cached value.
     */
    public static float getDensity() {
        if (sDensity == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities
                    .getApplicationContext().getSystemService(
                            Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            sDensity = displayMetrics.density;
        }

        return sDensity;
    }

    /**
     * Same lazy pattern as getDensity, but for the integer dots-per-inch value.
     */
    public static int getDensityDpi() {
        if (sDensityDpi == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities
                    .getApplicationContext().getSystemService(
                            Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            sDensityDpi = displayMetrics.densityDpi;
        }

        return sDensityDpi;
    }

    /**
     * Swaps the values so that height is always the longer side, which makes the result
     * independent of orientation. For example, a landscape reading of 1920x1080 is stored as width
     * 1080 and height 1920.
     */
    private static synchronized void initScreenHeightWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) Utilities.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        sScreenWidth = displayMetrics.widthPixels;
        sScreenHeight = displayMetrics.heightPixels;

        // keep the height as the longer side
        if (sScreenHeight < sScreenWidth) {
            int temp = sScreenHeight;
            sScreenHeight = sScreenWidth;
            sScreenWidth = temp;
        }

    }

    /**
     * Triggers initScreenHeightWidth when the cache is zero, which also fills the height.
     */
    public static int getScreenWidthPixels() {
        if (sScreenWidth == 0) {
            initScreenHeightWidth();
        }
        return sScreenWidth;
    }

    public static int getScreenHeightPixels() {
        if (sScreenHeight == 0) {
            initScreenHeightWidth();
        }
        return sScreenHeight;
    }

    /**
     * Inverse of dipToPx with the same rounding: 45 px at density 1.5 gives 30 + 0.5, so 30 dip.
     */
    public static int pxToDip(int pixels) {
        return (int) (pixels / getDensity() + 0.5f);
    }

    /**
     * Returns null for a null or recycled input, and returns bm itself when the size already
     * matches or when a target size is not positive or config is null. Otherwise it draws bm,
     * filtered, into a new bitmap with the same density and recycles bm. After that the caller
     * owns only the returned bitmap and must not use the argument again.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight,
                                     Bitmap.Config config) {
        Bitmap newbm = null;
        if (bm != null && !bm.isRecycled()) {
            int oldWidth = bm.getWidth();
            int oldHeight = bm.getHeight();

            if (oldWidth == newWidth && oldHeight == newHeight) {
                return bm;
            }

            newbm = bm;

            if (bm != null && newWidth > 0 && newHeight > 0 && config != null) {
                Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, config);
                bitmap.setDensity(bm.getDensity());
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(),
                        bm.getHeight()), new Rect(0, 0, newWidth, newHeight),
                        paint);
                // The source is recycled only after it has been drawn into the new bitmap.
                bm.recycle();
                newbm = bitmap;
            }
        }

        return newbm;
    }

    /**
     * One flag drives several settings: it turns the drawing cache on, clears the will-not-draw
     * and will-not-cache flags, and for a ViewGroup also makes children always draw with their
     * cache; false reverses all of them.
     */
    public static void setDrawingParameters(View view, boolean value) {
        if (view != null) {
            view.setWillNotDraw(!value);
            view.setDrawingCacheEnabled(value);
            view.setWillNotCacheDrawing(!value);
            if (view instanceof ViewGroup) {
                ViewGroup vgrp = (ViewGroup) view;
                vgrp.setAlwaysDrawnWithCacheEnabled(value);
            }
        }
    }

    /**
     * Decided once per process. If hardware acceleration is chosen, the drawing cache is off.
     * Otherwise both physical memory and heap class must pass the thresholds for the SDK level.
     * For example, on SDK 14 with 524288 KB (about 512 MB, above 327680 KB) and a memory class of
     * 32, the result is 1.
     */
    public static boolean shouldEnableDrawingCache() {
        if (sShouldEnableDrawingCache < 0) {
            if (shouldEnableHardwareAcceleration()) {
                sShouldEnableDrawingCache = 0;
            } else {
                ActivityManager am = null;
                if (null == am) {
                    am = (ActivityManager) Utilities
                            .getApplicationContext().getSystemService(
                                    Context.ACTIVITY_SERVICE);
                }
                int maxHeap = am.getMemoryClass();
                if (Build.VERSION.SDK_INT < 11) {
                    sShouldEnableDrawingCache = ((DevicesUtils
                            .getPhysicalMemoryKBs() > MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE)
                            && (maxHeap >= MIN_HEAP_TO_ENABLE_DRAWING_CACHE)) ? 1
                            : 0;
                } else {
                    sShouldEnableDrawingCache = ((DevicesUtils
                            .getPhysicalMemoryKBs() > MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE_ICS)
                            && (maxHeap >= MIN_HEAP_TO_ENABLE_DRAWING_CACHE_ICS)) ? 1
                            : 0;
                }
            }
        }
        return sShouldEnableDrawingCache > 0;
    }

    /**
     * Needs SDK 11 or later, more than 320 MB of physical memory, a memory class of at least 48
     * and more than 32 MiB of free system memory. The free memory is sampled only on the first
     * call, and the cached answer is kept afterwards.
     */
    public static boolean shouldEnableHardwareAcceleration() {
        if (sShouldEnableHardwareAcceleration < 0) {
            ActivityManager am = null;
            if (null == am) {
                am = (ActivityManager) Utilities.getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
            }
            boolean shouldEnable = false;
            if (Build.VERSION.SDK_INT >= 11) {
                if (DevicesUtils.getPhysicalMemoryKBs() > MIN_SYSTEM_PHYSICAL_MEM_TO_ENABLE_HARDWRE_ACCELERATION) {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    if (am.getMemoryClass() >= MIN_MEMORY_CLASS) {
                        am.getMemoryInfo(memoryInfo);
                        shouldEnable = (memoryInfo.availMem > MIN_SYSTEM_FREE_MEM_TO_ENABLE_HARDWRE_ACCELERATION);
                    }
                }
            }

            sShouldEnableHardwareAcceleration = shouldEnable ? 1 : 0;
        }
        return sShouldEnableHardwareAcceleration > 0;
    }

    /**
     * Multiplies by the display density rather than a font-scaled density, so the user's font size
     * setting does not change the result.
     */
    public static int spToPx(float sp) {
        return (int) (sp * getDensity() + 0.5f);
    }

    /**
     * Uses the top of the window's visible display frame as the status bar height. It returns 0
     * for a null activity or when that top is not positive.
     */
    public static int getStatusBarHeight(Activity activity) {
        int height = 0;
        if (activity != null) {
            activity.getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(sRectStatusBar);
            if (sRectStatusBar.top > 0)
                height = sRectStatusBar.top;
        }
        return height;
    }

    /**
     * newConfig is not read; the four display caches are reset, while mScreenInches,
     * mRealScreenHeight and the two tri-state flags keep their earlier values.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        sDensity = 0;
        sDensityDpi = 0;
        sScreenWidth = 0;
        sScreenHeight = 0;
    }

    /**
     * 获取设备屏幕物理尺寸
     */
    public static double getScreenSizeOfDevice() {
        // Diagonal in pixels divided by 160 times density, that is, counted at 160 dp per inch.
        // For 1080x1920 at density 3.0: sqrt(1166400 + 3686400) ≈ 2202.9, and 2202.9 / 480 ≈ 4.59
        // inches.
        if (mScreenInches == 0) {
            int widthPixels = getScreenWidthPixels();
            int heightPixels = getScreenHeightPixels();
            float density = getDensity();
            double x = Math.pow(widthPixels, 2);
            double y = Math.pow(heightPixels, 2);
            double diagonal = Math.sqrt(x + y);
            mScreenInches = diagonal / (160.0f * density);
        }
        return mScreenInches;
    }

    /**
     * Returns the full display length, including areas outside the app window, along the axis
     * chosen by rotation. For 90 or 270 degrees it takes the x size, so a device whose natural
     * orientation is portrait reports its long side in either rotation. From SDK 17 it uses
     * getRealSize. Below 17 it tries the getRawWidth or getRawHeight methods by reflection and
     * falls back to getSize if any exception occurs. The result is cached for the life of the
     * process.
     */
    @SuppressLint("NewApi")
    public static int getRealHeight() {
        if (null == mRealScreenHeight) {
            WindowManager wm = (WindowManager) Utilities
                    .getApplicationContext().getSystemService(
                            Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            boolean isLandscape = false;

            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_90
                    || rotation == Surface.ROTATION_270) {
                isLandscape = true;
            }

            Point point = new Point();
            // 17 +
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(point);
                if (isLandscape) {
                    mRealScreenHeight = point.x;
                } else {
                    mRealScreenHeight = point.y;
                }
            }
            // 17 -
            else {
                try {
                    Method method = null;
                    if (isLandscape) {
                        method = Display.class.getMethod("getRawWidth");
                    } else {
                        method = Display.class.getMethod("getRawHeight");
                    }
                    mRealScreenHeight = (Integer) method.invoke(display);
                } catch (Exception e) {
                    display.getSize(point);
                    if (isLandscape) {
                        mRealScreenHeight = point.x;
                    } else {
                        mRealScreenHeight = point.y;
                    }
                }
            }

            // A zero or missing value falls back to the longer side from getScreenHeightPixels.
            if (null == mRealScreenHeight || mRealScreenHeight == 0) {
                mRealScreenHeight = getScreenHeightPixels();
            }
        }
        return mRealScreenHeight;
    }

}
