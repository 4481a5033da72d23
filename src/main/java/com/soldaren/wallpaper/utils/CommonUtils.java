/*
 * Static helpers for the wallpaper app that share one application context, which setContext stores
 * and most other methods read. When that context is unset, some methods return defaults such as
 * null, 0, -1, false or "unknown", while others dereference it directly. Device identity values
 * (user id, IMEI, MAC address, version, install source, device name) are worked out once and kept
 * in static fields, and reset methods force a recompute. All main-thread work goes through one
 * lazily created Handler, so postDelayed, runOnUiThread and removeCallbacks act on the same queue.
 * Other groups cover screen metrics, the soft keyboard, setting the wallpaper, launcher shortcuts,
 * thumbnail files, a CDN reachability probe and registering saved files with MediaStore.
 */
package com.soldaren.wallpaper.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpCall;
import com.soldaren.common.net.Request;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.cache.EStorageDir;
import com.soldaren.wallpaper.data.api.service.converter.StringConverter;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenService;
import com.soldaren.wallpaper.ddlockscreen.TopWindowTextService;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.ui.DummyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 工具类
 */
public class CommonUtils {

    private static final String logTag = "CommonUtils";
    /**
     * Set by setContext and read by nearly every method below; methods that check it for null
     * return a default, while getPackageName, isAppInstalled, getVersion, getInstallSrc and
     * installPackage call through it without a check.
     */
    private static Context appContext;
    /**
     * Cached by getUserID; once it holds the DEFAULT_USER fallback it is no longer null, so only
     * resetUserID triggers another lookup.
     */
    private static String userId;
    /**
     * Public flag read outside this class; canAccessDefaultCDN sets it back to true on every call
     * and clears it only when its probe request fails.
     */
    public static boolean useDefaultCDN = true;
    private static String deviceName;
    private static String versionName;
    /**
     * A single timestamp of the last accepted click, shared by every caller of isFastClick, so a
     * click on one screen can make a click on another screen count as fast.
     */
    private static long lastFastClickTime;
    private static String installSource;
    /**
     * Zero means not yet loaded, so getVersionCode keeps retrying the package lookup for as long
     * as it stays zero.
     */
    private static int versionCode;
    /**
     * File name inside the DEVICE external file directory where readDeviceId persists a generated
     * id between runs.
     */
    private static final String musicAlbumDeviceIdFileName = "music_album_dddid";
    private static String imei;
    /**
     * Cached by getMacAddr; after the MAC_ADDR_UNAVAILABLE fallback is stored it is non-empty, so
     * later calls return it without asking the Wi-Fi service again until resetMacAddr clears it.
     */
    private static String macAddress;
    /**
     * Created on first use by getMainHandler and bound to the main looper; it is public, so code
     * outside this class can also post to the same queue.
     */
    public static Handler mHandler;

    private static Handler getMainHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * 线程切换
     */
    public static boolean postDelayed(Runnable r, long delayMillis) {
        // Always runs r on the main thread after the delay, whatever thread calls this; the result
        // is Handler.postDelayed's, false when the message could not be queued.
        return getMainHandler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        // Only runnables posted through the shared handler (postDelayed or runOnUiThread here) can
        // be removed; a null argument returns before the handler is touched.
        if (r == null) {
            return;
        }
        getMainHandler().removeCallbacks(r);
    }

    /**
     * 判断是否是主线程
     */
    public static boolean isMainThread() {
        // Compares looper identity; a thread without a looper has a null myLooper(), so it reports
        // false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void runOnUiThread(@NonNull Runnable r) {
        // On the main thread r runs synchronously before this method returns; from any other
        // thread it is queued and runs later, so callers cannot rely on it having finished.
        if (isMainThread()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    /**
     * 测量View的大小
     */
    public static void advanceMeasureView(View view) {
        // MeasureSpec keeps the mode in its top two bits, so (1 << 30) - 1 is the largest size it
        // can carry; AT_MOST with that bound lets the view report its natural size in both
        // directions, readable afterwards through getMeasuredWidth and getMeasuredHeight.
        view.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
    }

    public static boolean shouldHideLockscreen() {
        // The config entry must be a String or null for the cast to succeed; a missing entry is
        // null, which equalsIgnoreCase treats as unequal, giving false, and any casing of "true"
        // gives true.
        String hide_ddlock = (String) ServerConfig.getInstance().getConfig("hide_ddlock");
        return "true".equalsIgnoreCase(hide_ddlock);
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by matching its pid against the running-process list; the result is
        // null when the list is null, empty or holds no entry with this pid.
        List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes != null && !processes.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static boolean isFastClick(long time) {
        // With the default 500 ms: a click at 1000 is accepted and stored; a click at 1300 gives
        // 300 < 500, returns true and leaves the stored time at 1000; a click at 1600 gives 600,
        // is accepted and becomes the new reference.
        long current = System.currentTimeMillis();
        if (current - lastFastClickTime < time) {
            DDLog.i(logTag, "isFastClick");
            return true;
        }
        lastFastClickTime = current;
        return false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getPackageName() {
        // Needs setContext to have run first; with a null context this throws NullPointerException
        // instead of returning a default.
        return appContext.getPackageName();
    }

    /**
     * 获取网络类型
     */
    public static boolean isWifi() {
        Context context = CommonUtils.appContext;
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is inspected; a null context or no active network both give
        // false, and any non-Wi-Fi transport such as mobile data also gives false.
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean openApp(Context context, String packageName) {
        // A null or empty package name fails fast; otherwise any exception while starting,
        // including when the package has no launch intent, is caught and gives false.
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Prefers the IMEI and falls back to the CPU serial; when both are missing or the serial is
     * empty, userId keeps its previous value and getUserID applies the default.
     */
    public static void generateUserID() {
        if (appContext == null) {
            return;
        }
        String tempIMEI = getIMEI();
        if (tempIMEI == null) {
            // 没有IMEI时用CPU序列号
            String str = readCpuSerial();

            if (str != null && !str.equals("")) {
                userId = str;
            }
        } else {
            userId = tempIMEI;
        }
    }

    private static String readCpuSerial() {
        String str = null, strCPU = null;
        try {
            // Reads /proc/cpuinfo through a child process; an IOException is printed and leaves
            // the result null.
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Reads at most 99 lines (i from 1 to 99) and stops earlier at end of stream or at the
            // first line containing "Serial".
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    if (str.contains("Serial")) {
                        // Takes everything after the first colon and trims it, so a line
                        // "Serial\t\t: X" yields "X"; a line with no colon has indexOf -1, so the
                        // whole line is kept.
                        strCPU = str.substring(str.indexOf(":") + 1, str.length()).trim();
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return strCPU;
    }

    public static String getUserID() {
        // Lazy computation on first use; exceptions from the lookup are logged, not thrown, so
        // callers always get a non-null id.
        if (userId == null) {
            try {
                generateUserID();
            } catch (Exception e) {
                DDLog.e(logTag, "getUserID: " + e.getMessage());
            }
            if (userId == null) {
                userId = "DEFAULT_USER";
            }
        }
        return userId;
    }

    public static String resetUserID() {
        // Clearing the cache is the only way to replace a cached value, including the DEFAULT_USER
        // fallback, for example after privacy consent or the phone permission is granted.
        userId = null;
        return getUserID();
    }

    public static String getCommonFormatTime(long time) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between threads; the pattern gives a 24-hour local time to the second.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return s.format(time);
    }

    public static int getStatusBarHeight(Context context) {
        try {
            // getIdentifier returns 0 when the platform defines no such dimension, which makes
            // getDimensionPixelSize throw; the catch turns that into 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getScreenWidth(Context context) {
        if (context == null) return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // On API 17 and later getRealMetrics reports the full panel including system bars;
            // earlier versions use getMetrics, and any failure leaves dm at its default, so 0 is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                wm.getDefaultDisplay().getMetrics(dm);
            }
        } catch (Exception e) {

        }
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) return 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                wm.getDefaultDisplay().getMetrics(dm);
            }
        } catch (Exception e) {

        }
        return dm.heightPixels;
    }

    public static int dip2px(float dpValue) {
        // -1 signals that no context is set; callers must not treat it as a pixel size.
        if (appContext == null){
            return -1;
        }
        final float scale = appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10.3 dp at density 2.0 gives
        // 20.6 + 0.5 = 21.1, cast to 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float dip2pxF(float dpValue) {
        if (appContext == null){
            return -1;
        }
        final float scale = appContext.getResources().getDisplayMetrics().density;
        // Unrounded float version of dip2px, returning -1 on the same missing-context condition.
        return (dpValue * scale);
    }

    public static void closeDDLockScreen(Context context) {
        // Saves the disabled flag before stopping the service, so whatever reads the preference
        // next already sees the feature as off.
        SPUtil.savePrefInt(context, "PREF_ENABLE_DDLOCKSCREEN", 0);
        Intent intent = new Intent(context, DDLockScreenService.class);
        context.stopService(intent);
    }

    public static void closeImageAutoChange(Context context) {
        SPUtil.savePrefInt(context, "pref_auto_change_enable", 0);
        // The broadcast carries enable_autochange false so a receiver of this action can stop
        // auto-changing; the second preference, for changing on unlock, is cleared after it.
        Intent intent = new Intent("com.soldaren.wallpaper.autochangeconfig");
        intent.putExtra("enable_autochange", false);
        context.sendBroadcast(intent);
        SPUtil.savePrefInt(context, "pref_change_when_unlock", 0);
    }

    public static String generateDatabaseVideoCacheKey(@NonNull String url, int limitStartSeconds) {
        // Keeps only the URL path so the query and host drop out, then prefixes the start offset:
        // a URL with path /v/a.mp4 and limitStartSeconds 10 gives "10/v/a.mp4"; a string that URL
        // cannot parse is appended whole.
        try {
            URL u = new URL(url);
            url = u.getPath();
        } catch (Exception e) {
            //ignore
        }
        return limitStartSeconds + url;
    }

    /**
     * 获取相机拍摄的图片文件路径，对于网络链接的图片，不返回网络链接
     */
    public static String getImageFilePath(String url) {
        // HTTP and HTTPS links map to a file in the external USER_IMAGE dir named by a cache key
        // of the URL; any other scheme, such as a local path, is returned unchanged.
        if (ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.HTTP || ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.HTTPS) {
            return DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_IMAGE) + CacheUtil.generateCacheKey(url, true);
        } else {
            return url;
        }
    }

    /**
     * 获取相机拍摄的图片保存路径
     */
    public static String getImageStoragePath(String url) {
        // Same mapping as getImageFilePath but rooted in the USER_IMAGE storage directory instead
        // of the external file directory, so the two methods give different paths for the same
        // URL.
        if (ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.HTTP || ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.HTTPS) {
            return DirManager.getInstance().getStorageDir(EStorageDir.USER_IMAGE) + CacheUtil.generateCacheKey(url, true);
        } else {
            return url;
        }
    }

    /**
     * 获取相机拍摄的视频文件路径，对于网络链接的视频，不返回网络链接
     */
    public static String getVideoFilePath(String userVideoFile) {
        if (ImageDownloader.Scheme.ofUri(userVideoFile) == ImageDownloader.Scheme.HTTP || ImageDownloader.Scheme.ofUri(userVideoFile) == ImageDownloader.Scheme.HTTPS) {
            // Video counterpart of getImageFilePath: web links go into the external USER_VIDEO dir
            // under their cache key, while local values pass through unchanged.
            return DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_VIDEO) + CacheUtil.generateCacheKey(userVideoFile, true);
        } else {
            return userVideoFile;
        }
    }

    /**
     * 获取相机拍摄视频保存路径
     */
    public static String getVideoStoragePath(String userVideoFile) {
        if (ImageDownloader.Scheme.ofUri(userVideoFile) == ImageDownloader.Scheme.HTTP || ImageDownloader.Scheme.ofUri(userVideoFile) == ImageDownloader.Scheme.HTTPS) {
            // Video counterpart of getImageStoragePath, rooted in the USER_VIDEO storage
            // directory.
            return DirManager.getInstance().getStorageDir(EStorageDir.USER_VIDEO) + CacheUtil.generateCacheKey(userVideoFile, true);
        } else {
            return userVideoFile;
        }
    }

    public static void closeSoftKeyboard(final Activity activity) {
        // Runs 50 ms later on the main thread, so the activity and its focus are checked when the
        // task runs rather than when it is scheduled.
        postDelayed(() -> {
            if (activity == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                try {
                    // Hiding needs the window token of the focused view; with no focused view
                    // nothing is hidden, and exceptions from the input method service are only
                    // logged.
                    if (imm.isActive() && activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    DDLog.i("", "关闭键盘异常");
                }
            }
        }, 50);
    }

    public static void showSoftKeyboard(final EditText view, final Activity activity) {
        // Also delayed 50 ms on the main thread; the view is made focusable, including in touch
        // mode, and asked for focus before the keyboard is requested.
        postDelayed(() -> {
            if (activity == null) {
                return;
            }
            if (view != null) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }, 50);
    }

    public static String getMacAddr() {
        // Only attempts a lookup when there is a context and privacy consent; without consent the
        // placeholder below is stored.
        if(macAddress == null || macAddress.length() == 0) {
            if (appContext != null) {
                boolean isAgreePrivacy = BaseApplicatoin.getBaseApplication().isAgreePrivacy();
                if (isAgreePrivacy) {
                    WifiManager wifi = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifi != null) {
                        macAddress = wifi.getConnectionInfo().getMacAddress();
                    }
                }
            }
        }
        // The placeholder is non-empty, so it stays cached until resetMacAddr clears it.
        if (macAddress == null || macAddress.length() == 0) {
            macAddress = "MAC_ADDR_UNAVAILABLE";
        }
        return macAddress;
    }

    public static String resetMacAddr() {
        macAddress = null;
        return getMacAddr();
    }

    /**
     * 返回到手机桌面
     */
    public static boolean returnToDestTop(Activity activity) {
        try {
            // CATEGORY_HOME on ACTION_MAIN resolves to the launcher; failure, such as no matching
            // activity, is logged and gives false.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            DDLog.e(logTag, "returnToDestTop：" + e.getMessage());
            return false;
        }
    }

    public static boolean setWallpaper(Bitmap bitmap, boolean needCut) {
        // Returns false at once when there is no context or no bitmap; true only after setBitmap
        // has completed without throwing.
        if (appContext == null || bitmap == null) {
            return false;
        }

        boolean bRet = false;
        // Locking on the class makes concurrent calls set wallpapers one at a time, so two bitmaps
        // are never passed to the WallpaperManager at once from here.
        synchronized (CommonUtils.class) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(CommonUtils.appContext);
            if (needCut) {
                try {
                    // With needCut the desired wallpaper size is set to the bitmap's own
                    // dimensions; a failure here is printed and the bitmap is still set.
                    wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            try {
                wallpaperManager.setBitmap(bitmap);
                // On this brand the bitmap is set a second time as the inline note says; an
                // exception from either call leaves bRet false.
                if ("xiaomi".equalsIgnoreCase(Build.BRAND)) {// 小米机型再设置一次
                    wallpaperManager.setBitmap(bitmap);
                }
                bRet = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bRet;
    }

    public static void setContext(Context ctx) {
        // Must run before the methods that rely on the stored context; callers pass the context
        // they want kept for the whole process.
        CommonUtils.appContext = ctx;
    }

    public static boolean sendMessageToPlugin(Bundle bundle) {
        // Builds a NEW_TASK activity intent for the plugin action carrying all of the bundle's
        // extras.
        Intent intent = new Intent("com.soldaren.wpplugin.action.WALLPAPERMESSAGEHANDING");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(CommonUtils.getAppContext(), 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                // If sending the PendingIntent fails, the same intent is started directly from the
                // stored context; any failure in creating the PendingIntent is only printed.
                pendingIntent.send();
            } catch (Exception e) {
                CommonUtils.getAppContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is true on every path, so it does not report whether the message was
        // delivered.
        return true;
    }

    /**
     * The lookup is by package name with no flags; a NameNotFoundException means not installed,
     * giving false.
     */
    public static synchronized boolean isAppInstalled(String appname) {
        PackageInfo info = null;
        try {
            info = appContext.getPackageManager().getPackageInfo(appname, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return info != null;
    }

    public static int getVersionCode() {
        // Loads the version code from this package's PackageInfo and caches it; with no context it
        // stays 0 and is retried next call.
        if (versionCode == 0) {
            try {
                if (appContext != null) {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    if (packageInfo != null) {
                        versionCode = packageInfo.versionCode;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static String getVersion() {
        if (versionName == null) {
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                // The cached name is the resource prefix followed by the package's versionName.
                versionName = appContext.getResources().getString(R.string.app_version_prefix) + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return appContext.getResources().getString(R.string.app_version_prefix) + "0.0.0.0";
            }
        }

        return versionName;
    }



    public static String getInstallSrc() {
        if (installSource == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                // The channel comes from the application metadata bundle; "unknown" is kept only
                // when the ApplicationInfo or its bundle is null.
                ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                String channel = "unknown";
                if (appInfo != null) {
                    Bundle bundle = appInfo.metaData;
                    if (bundle != null) {
                        channel = bundle.getString("UMENG_CHANNEL");
                        DDLog.d(logTag, "channel = " + channel);
                    }
                }
                // With prefix P, version name N, channel C and suffix S the cached value is
                // "PN_CS".
                installSource = appContext.getResources().getString(R.string.app_version_prefix) + packageInfo.versionName + "_" + channel
                        + appContext.getResources().getString(R.string.wallpaperdd_install_source_suffix);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Failure returns a fallback without caching it, so later calls try again.
                return appContext.getResources().getString(R.string.app_version_prefix) + "0.0.0.0" + appContext.getResources().getString(R.string.wallpaperdd_install_source_suffix);
            }
        }
        DDLog.d(logTag, "mInstallSrc = " + installSource);
        return installSource;
    }

    public static boolean isVivo() {
        String brand = Build.BRAND;
        // Case-insensitive comparison against Build.BRAND.
        return brand.equalsIgnoreCase("vivo");
    }

    public static String getBrandName() {
        String brand = Build.BRAND;
        // Build.BRAND is compared case-insensitively against a fixed list in order, and the first
        // match decides the display label; any brand not listed gets the final catch-all label.
        if ("smartisan".equalsIgnoreCase(brand)) {
            return "锤子机友";
        }
        if ("HUAWEI".equalsIgnoreCase(brand)) {
            return "华为机友";
        }
        if ("Honor".equalsIgnoreCase(brand)) {
            return "华为荣耀机友";
        }
        if ("OPPO".equalsIgnoreCase(brand)) {
            return "Oppo机友";
        }
        if ("htc".equalsIgnoreCase(brand)) {
            return "htc机友";
        }
        if ("GIONEE".equalsIgnoreCase(brand)) {
            return "金立机友";
        }
        if ("Coolpad".equalsIgnoreCase(brand)) {
            return "酷派机友";
        }
        if ("Xiaomi".equalsIgnoreCase(brand)) {
            return "小米机友";
        }
        if ("TCL".equalsIgnoreCase(brand)) {
            return "TCL机友";
        }
        if ("Lenovo".equalsIgnoreCase(brand)) {
            return "联想机友";
        }
        if ("ZTE".equalsIgnoreCase(brand)) {
            return "中兴机友";
        }
        if ("samsung".equalsIgnoreCase(brand)) {
            return "三星机友";
        }
        if ("vivo".equalsIgnoreCase(brand)) {
            return "vivo机友";
        }
        if ("LeEco".equalsIgnoreCase(brand)) {
            return "乐视机友";
        }
        if ("asus".equalsIgnoreCase(brand)) {
            return "华硕机友";
        }
        if ("Hisense".equalsIgnoreCase(brand)) {
            return "海信机友";
        }
        if ("lephone".equalsIgnoreCase(brand)) {
            return "联想LePhone机友";
        }
        if ("nubia".equalsIgnoreCase(brand)) {
            return "中兴Nobia机友";
        }
        if ("yulong".equalsIgnoreCase(brand)) {
            return "酷派机友";
        }
        if ("MOTO".equalsIgnoreCase(brand)) {
            return "Moto机友";
        }
        if ("Meizu".equalsIgnoreCase(brand)) {
            return "魅族机友";
        }
        if ("Dazen".equalsIgnoreCase(brand)) {
            return "酷派大神机友";
        }
        return "火星机友";
    }

    public static int getLuancherIconId() {
        // Picks one of two launcher drawables depending on BaseApplicatoin.isWallpaperApp().
        return BaseApplicatoin.isWallpaperApp() ? R.drawable.wallpaperdd_ic_launcher : R.drawable.wallpaperdd_videodesk_launcher;
    }

    public static String getAppName() {
        // Returns null rather than throwing when no context has been set.
        if (appContext != null)
            return appContext.getResources().getString(R.string.app_name);
        return null;
    }

    public static String getAppList() {
        String appList = "";
        try {
            JSONArray jsonArray = new JSONArray();
            PackageManager pm = CommonUtils.appContext.getPackageManager();
            List<PackageInfo> pkgs = pm.getInstalledPackages(0);
            for (int i = 0; i < pkgs.size(); i++) {
                PackageInfo pi = pkgs.get(i);
                // Keeps only packages without FLAG_SYSTEM and returns their names as a JSON array
                // string; any exception gives an empty string instead of "[]".
                boolean b = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                if (b) {
                    jsonArray.put(pi.packageName);
                }
            }
            appList = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList;
    }

    public static String getAllAppsForDj() {
        String appList = "";
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Context context = CommonUtils.appContext;
        if (context == null) return appList;
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return appList;
        // Queries every activity that handles MAIN with CATEGORY_LAUNCHER; a package with several
        // launcher activities therefore appears once for each.
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        if (list != null) {
            //字符顺序排列显示
            Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
            //List转JSONArray
            JSONArray jsonArray = new JSONArray();
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.packageName;
                jsonArray.put(packageName);
            }
            appList = jsonArray.toString();
        }
        return appList;
    }

    public static synchronized String getIMEI() {
        if (appContext == null) {
            return null;
        }
        // Only a non-null IMEI is cached; when consent or READ_PHONE_STATE is missing nothing is
        // stored, so later calls ask again.
        if (imei == null) {
            boolean isAgreePrivacy = BaseApplicatoin.getBaseApplication().isAgreePrivacy();
            if (isAgreePrivacy && ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telMgr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing telephony service returns null without caching.
                if (telMgr == null) return null;
                imei = telMgr.getDeviceId();
            }
        }
        return imei;
    }

    public static String getXmlNodeValue(NamedNodeMap attr, String elementName) {
        // Both a missing attribute and an attribute with a null value give "", so callers never
        // receive null.
        Node node = attr.getNamedItem(elementName);
        if (node == null) {
            return "";
        }

        String value = node.getNodeValue();
        if (value == null) {
            return "";
        }

        return value;
    }

    public static String getDeviceName() {
        if (deviceName == null) {
            // Built once as "BRAND>PRODUCT>MODEL" from Build fields and cached for the process.
            StringBuilder sb = new StringBuilder();
            sb.append(Build.BRAND);
            sb.append(">");
            sb.append(Build.PRODUCT);
            sb.append(">");
            sb.append(Build.MODEL);
            deviceName = sb.toString();
        }
        return deviceName;
    }

    public static int getFullScreentHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager it falls back to the resources' display metrics, which may
        // exclude system bars.
        if (wm == null) return context.getResources().getDisplayMetrics().heightPixels;
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics on API 17 and later include the status and navigation bars in the height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    public static void canAccessDefaultCDN() {
        useDefaultCDN = true;//这个值不进行持久化，应用每次启动之后重新判断
        if (appContext == null) {
            return;
        }

        String url = StatisticsHelper.getConfigParams(appContext, "test_url");
        if (url == null || !url.startsWith("http://")) {
            url = "http://ringcdn.example/wallpaper/thumb/t_31500.jpg";
        }

        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns with useDefaultCDN already true when there is no connectivity service or, below,
        // no connected network, so being offline never marks the CDN as failing.
        if (cm == null) return;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean connected = activeNetwork != null &&
                activeNetwork.isAvailable() &&
                activeNetwork.isConnected();
        if (connected) {
            // Both timeouts are 5000 ms, and execute() returns the result directly, so this method
            // blocks the calling thread for the length of the request.
            HttpCall call = HttpCall.create(
                    new Request.Builder().get().url(url)
                            .connectTimeout(5000)
                            .readTimeout(5000)
                            .converter(StringConverter.Ins)
                            .build()
            );
            // A failed request clears useDefaultCDN and records a failure event; success keeps it
            // true and records a success event.
            if (!call.execute().isSucceed()) {
                useDefaultCDN = false;
                StatisticsHelper.onEvent(appContext, "EVENT_DEFAULT_CDN_FAILED");
            } else {
                StatisticsHelper.onEvent(appContext, "EVENT_DEFAULT_CDN_SUCCESS");
            }
        }
    }

    public static NetworkInfo getNetworkInfo() {
        Context context = CommonUtils.appContext;
        // Returns null for a missing context, a missing connectivity service or no active network
        // alike.
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        return cm.getActiveNetworkInfo();
    }

    public static String getProvidersName() {
        String ProvidersName = "unknown";
        Context context = CommonUtils.appContext;
        if (context == null) return ProvidersName;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) return ProvidersName;

        // The subscriber id is read only with READ_PHONE_STATE granted and privacy consent given;
        // otherwise, or when the id is null, "unknown" is returned.
        if (ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            boolean isAgreePrivacy = BaseApplicatoin.getBaseApplication().isAgreePrivacy();
            if(isAgreePrivacy) {
                String IMSI = telManager.getSubscriberId();
                if (IMSI == null) return ProvidersName;
                // A fixed set of subscriber-id prefixes maps to carrier labels; two prefixes share
                // the first label, and any other prefix keeps "unknown".
                if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                    ProvidersName = "中国移动";
                } else if (IMSI.startsWith("46001")) {
                    ProvidersName = "中国联通";
                } else if (IMSI.startsWith("46003")) {
                    ProvidersName = "中国电信";
                }
            }
        }
        return ProvidersName;
    }

    public static String generateSlideVideoName(String clipName, int index, String suffix) {
        // An empty name becomes "picvideo"; special characters are then removed by
        // StringUtils.despecialCharacter.
        if (StringUtils.isEmpty(clipName)) {
            clipName = "picvideo";
        }
        clipName = StringUtils.despecialCharacter(clipName);
        String dateString = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
        String name = clipName + "_" + dateString;

        String fileName = name + ".mp4";
        int i = 0;
        // Counts up until no file of that name exists in the USER_SLIDE dir: for clip "beach" on
        // date D it tries "beach_D.mp4", then "beach_D_1.mp4", "beach_D_2.mp4" and so on; the name
        // is only returned, nothing is created.
        while (FileUtil.fileExists(DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE) + fileName)) {
            i++;
            fileName = name + "_" + i + ".mp4";
        }
        return fileName;
    }

    /**
     * 创建视频缩略图
     * @param slidePath 视频文件路径
     * @return 缩略图文件路径
     */
    public static String createSlideVideoThumbnails(String slidePath) {
        String cacheDir = DirManager.getInstance().getExternalFileDir(EExternalFileDir.VIDEO_THUMB);
        // The cache key depends only on the video path, so each path maps to one thumbnail file in
        // the VIDEO_THUMB external file dir.
        String cacheName = CacheUtil.generateCacheKey(slidePath, false);

        // An existing thumbnail is reused without decoding the video; otherwise a frame is
        // extracted and saved, and either step failing gives null.
        if (!FileUtil.fileExists(cacheDir + cacheName)) {
            Bitmap thumbBitmap = BitmapUtil.getVideoThumbnail(slidePath, 640);
            if (thumbBitmap == null) {
                return  null;
            }
            if (!FileUtil.saveBitmap(thumbBitmap, cacheDir, cacheName, 70)) {
                return  null;
            }
        }
        return cacheDir + cacheName;
    }

    /**
     * 创建视频缩略图
     */
    public static String createVideoThumbnails(String path) {
        // Same flow as createSlideVideoThumbnails, but the thumbnail lives in the VIDEO_THUMB
        // external cache dir instead of the file dir.
        String cacheDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB);
        String cacheName = CacheUtil.generateCacheKey(path, false);

        if (!FileUtil.fileExists(cacheDir + cacheName)) {
            Bitmap thumbBitmap = BitmapUtil.getVideoThumbnail(path, 640);
            if (thumbBitmap == null) {
                return  null;
            }
            if (!FileUtil.saveBitmap(thumbBitmap, cacheDir, cacheName, 70)) {
                return  null;
            }
        }
        return cacheDir + cacheName;
    }

    public static void showClearCacheDlg(Context context) {
        if (context == null) {
            return;
        }
        // Default selection for the five entries of DeleteCacheTask.cacheTypeLabels: the first three
        // are checked. The array is updated in place by the checkbox listener and read by the task
        // when confirming.
        final boolean[] checks = {true, true, true, false, false};

        // The checkbox listener writes straight into checks, so the array the task receives
        // reflects the user's final choices; cancel does nothing.
        new AlertDialog.Builder(context)
                .setTitle("选择要清除的缓存")
                .setMultiChoiceItems(DeleteCacheTask.cacheTypeLabels, checks, (dialog, which, isChecked) -> checks[which] = isChecked)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The task gets the same array instance the dialog edits, with one flag per
                    // entry of DeleteCacheTask.cacheTypeLabels.
                    DeleteCacheTask task = new DeleteCacheTask(context, checks);
                    task.execute();
                })
                .setNegativeButton("取消", (dialog, which) -> {})
                .show();
    }

    /**
     * 视频高度与宽度之比，读取失败时返回0
     */
    public static float getVideoAspect(String dataSource) {
        if (TextUtils.isEmpty(dataSource))
            return 0;
        MediaMetadataRetriever retriever = null;
        float videoHeight, videoWidth;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(dataSource);
            // Both values are metadata strings; a missing entry makes parseFloat throw, which the
            // catch turns into 0.
            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = Float.parseFloat(heightString);
            videoWidth = Float.parseFloat(widthString);
            // Height over width: 1920 by 1080 gives 1920 / 1080 = 1.777...; a width of 0 would
            // give Infinity rather than reaching the catch.
            return videoHeight / videoWidth;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released on every path, including after the early return above.
            if (retriever != null)
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                    // release() declares IOException on newer SDKs
                }
        }
        return 0;
    }


    /**
     * 获取动态壁纸的宽高信息
     * @param videoUrl  动态壁纸信息
     * @return  数组，用于保存宽高。[0]为宽,[1]为高
     */
    public static String[] getSlideVideoParams(String videoUrl) {
        if (videoUrl == null) {
            return null;
        }
        // The parameters are expected at the end of the string as "&"-separated fields after
        // StringUtils.removeSuffix processes it.
        String noScheme = StringUtils.removeSuffix(videoUrl);
        String[] strings = noScheme.split("&");

        // At least three fields are required: "clip&720&1280" splits into ["clip", "720", "1280"],
        // while "720&1280" has only two and gives null.
        if(strings.length < 3)
            return null;

        // The last two fields are width then height; both must parse as int, but the original
        // strings are what gets returned.
        String widthString = strings[strings.length-2];
        String heightString = strings[strings.length-1];
        try {
            Integer.parseInt(widthString);
            Integer.parseInt(heightString);
        } catch (Exception e) {
            return null;
        }
        return new String[]{widthString, heightString};
    }

    /**
     * 生成动态添加的桌面快捷方式图标“一键换壁纸”
     */
    public static void addChangeWallpaperShortCut(Context context) {
        // From API 26 the pinned-shortcut API is used; older versions use the launcher install
        // broadcast further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    // A fixed id means every request refers to the same shortcut.
                    String id = "The only id";
                    Intent change_wallpaper_intent = new Intent(context, DummyActivity.class);
                    change_wallpaper_intent.setAction(Intent.ACTION_VIEW);
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(context, id)
                                    .setIcon(Icon.createWithResource(context, R.drawable.wallpaperdd_ic_one_key_click))
                                    .setShortLabel(getAppName() + "-一键换壁纸")
                                    .setIntent(change_wallpaper_intent)
                                    .build();
                    // Callback the system fires once the user confirms pinning;
                    // FLAG_UPDATE_CURRENT reuses an existing PendingIntent of the same identity.
                    PendingIntent shortcutCallbackIntent =
                            PendingIntent.getBroadcast(context, 0,
                                    new Intent(context, DummyActivity.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    shortcutManager.requestPinShortcut(pinShortcutInfo, shortcutCallbackIntent.getIntentSender());
                }
            } catch (Exception e) {
                // Any failure on this path only shows a short toast and nothing else.
                ToastUtil.showShort("创建失败");
            }
        } else {
            // Legacy path: the launcher receives the target intent, name and icon as extras of
            // this broadcast.
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            Intent activityIntent = new Intent(Intent.ACTION_MAIN);
            activityIntent.setClass(context, DummyActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, activityIntent);

            try {
                PackageManager packageManager = context.getPackageManager();
                // If the app's own ApplicationInfo cannot be read, the method returns without
                // sending the broadcast.
                ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String appName = packageManager.getApplicationLabel(info).toString();
            } catch (Exception e) {
                return;
            }
            String name = getAppName() + "-一键换壁纸";
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            // duplicate false asks the launcher not to add a second copy with the same name.
            shortcutintent.putExtra("duplicate", false);
            // 设置快捷方式图标
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                    .fromContext(context,
                            R.drawable.wallpaperdd_ic_one_key_click);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    iconResource);
            context.sendBroadcast(shortcutintent);
        }

    }

    /**
     * 删除快捷方式
     */
    public static void removeChangeWallpaperShortcut(final Context context) {
        final Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 名字
        String shortcutName = getAppName() + "-一键换壁纸";
        // The name is built the same way as in addChangeWallpaperShortCut, so the removal
        // broadcast names the shortcut that method created.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        shortcut.putExtra("duplicate", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(appContext, DummyActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);
    }

    public static String fillMusicAlbumURL(String url) {
        // The template is first un-escaped by turning every XMLURLAND into "&", then filled by
        // String.format.
        String result = url.replace("XMLURLAND", "&");

        String userToken = AppDepend.Ins.provideDataManager().getUserToken();
        String deviceId = readDeviceId();
        String from = AppDepend.Ins.provideDataManager().getUserFrom();
        if(from == null || from.length() == 0) {
            from = "dd";
        }

        try {
            // Format arguments go in the order user token, device id, source, so the template's
            // placeholders must match that order; on a format error the un-escaped but unfilled
            // string is returned.
            result = String.format(result, userToken, deviceId, from);
        } catch (Exception e) {
            DDLog.e(logTag, "fillMusicAlbumURL: " + e.getMessage());
        }
        return result;
    }

    //读不到ID时始终返回相同又valid的ID
    public static String readDeviceId() {

        // Returns null only when no context is set; every other path yields an id.
        if (appContext == null) {
            return null;
        }

        String strResult = null;

        boolean isAgreePrivacy = BaseApplicatoin.getBaseApplication().isAgreePrivacy();
        // With consent and READ_PHONE_STATE, a non-empty telephony device id wins and nothing is
        // read from or written to the file.
        if (isAgreePrivacy && ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            if (deviceId != null && deviceId.length() > 0) {
                return deviceId;
            }
        }

        StringBuilder sb = new StringBuilder();
        byte[] buffer = new byte[1024];
        FileInputStream fIn = null;
        // Otherwise the id is kept in a file in the DEVICE external dir, so the same value
        // survives restarts.
        File file = new File(DirManager.getInstance().getExternalFileDir(EExternalFileDir.DEVICE) + musicAlbumDeviceIdFileName);
        if (file.exists()) {
            try {
                fIn = new FileInputStream(file);
                int len = 0;
                // Reads the whole file in 1024-byte chunks; each chunk is decoded with the default
                // charset.
                while ((len = fIn.read(buffer)) > 0) {
                    sb.append(new String(buffer, 0, len));
                }
                strResult = sb.toString();
            } catch (Exception e) {
                DDLog.e(logTag, "readDeviceId: " + e.getMessage());
            } finally {
                if (fIn != null) {
                    try {
                        fIn.close();
                    } catch (IOException e) {
                        DDLog.e(logTag, "readDeviceId: " + e.getMessage());
                    }
                }
            }

        } else {
            // A missing file is created empty; strResult stays null, so a new UUID is generated
            // and written into it below.
            try {
                file.createNewFile();
            } catch (IOException e) {
                DDLog.e(logTag, "readDeviceId: " + e.getMessage());
            }
        }

        // strResult is null when the file was missing or reading failed; a random UUID then
        // becomes the id and is persisted.
        if (strResult == null) {
            strResult = UUID.randomUUID().toString();
            writeDeviceIdFile(file, strResult);
        }

        return strResult;
    }

    private static boolean writeDeviceIdFile(File file, String strId) {
        boolean ret = true;
        OutputStreamWriter writer = null;
        try {
            // Overwrites the file with the id in the default charset; false reports a write
            // failure, and close errors are only logged.
            writer = new OutputStreamWriter(new FileOutputStream(file));
            writer.write(strId);
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            ret = false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    DDLog.e(logTag, "writeDeviceId: " + e.getMessage());
                }
            }
        }

        return ret;
    }

    public static void installPackage(String fileName) {
        File file= new File(fileName);
        // A missing file returns silently; the install intent is started only when some activity
        // resolves it, so no ActivityNotFoundException escapes.
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FileProviderUtil attaches the file with the package-archive MIME type, passing true as
        // its last argument.
        FileProviderUtil.setIntentDataAndType(intent, "application/vnd.android.package-archive", file, true);
        PackageManager packageManager = appContext.getPackageManager();
        if(packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            appContext.startActivity(intent);
        }
    }


    public static boolean sysMediaScanImage(String fileName) {
        return scanMediaPath(fileName, false);
    }
    public static boolean sysMediaScanVideo(String fileName) {
        return scanMediaPath(fileName, true);
    }

    private static boolean scanMediaPath(String fileName, boolean bIsVideo) {
        // A null or empty path gives false before any File is created.
        if (fileName == null || fileName.isEmpty()) return false;
        return scanMediaFileIfExists(new File(fileName), bIsVideo);
    }

    public static boolean sysMediaScanImage(File file) {
        return scanMediaFileIfExists(file, false);
    }
    public static boolean sysMediaScanVideo(File file) {
        return scanMediaFileIfExists(file, true);
    }
    private static boolean scanMediaFileIfExists(File file, boolean bIsVideo) {
        // Null and non-existing files give false, so MediaStore is only asked about files that are
        // present.
        if (file == null) return false;
        if (!file.exists()) return false;

        return notifyMediaStore(file, bIsVideo);
    }

    private static boolean notifyMediaStore(File file, boolean bIsVideo) {
        // Ends up holding the MediaStore or file URI that the scan broadcast targets; null means
        // registration failed.
        Uri insertFileUri = null;
        if (bIsVideo) {
            ContentValues values = buildVideoContentValues(file, System.currentTimeMillis());
            try {   // 查询媒体库中是否已有该文件
                // LIKE with the plain path as the argument acts as an exact match unless the path
                // contains % or _; newest entries come first, but only the count is used.
                Cursor cursor = getAppContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media.DATA},
                        MediaStore.Video.Media.DATA + " LIKE ?",
                        new String[]{file.getPath()},
                        MediaStore.Video.Media.DATE_ADDED + " DESC");
                if (cursor != null) { // 已存在，直接返回成功
                    if (cursor.getCount() > 0) {
                        return true;
                    } else {
                        cursor.close();
                    }
                }
                // With no existing row, the file is inserted using the values built above;
                // exceptions leave insertFileUri null.
                insertFileUri = getAppContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContentValues values = buildImageContentValues(file, System.currentTimeMillis());
            try {   // 查询媒体库中是否已有该文件
                Cursor cursor = getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA},
                        MediaStore.Images.Media.DATA + " LIKE ?",
                        new String[]{file.getPath()},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) { // 已存在，直接返回成功
                    if (cursor.getCount() > 0) {
                        return true;
                    } else {
                        cursor.close();
                    }
                }
                insertFileUri = getAppContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Images get a second attempt through MediaStore.Images.Media.insertImage, whose
            // returned string is wrapped in a File and turned into a URI.
            if (insertFileUri == null) {
                String saved_path = null;
                try {
                    saved_path = MediaStore.Images.Media.insertImage(getAppContext().getContentResolver(), file.getPath(), file.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (saved_path == null) {
                    DDLog.e(logTag, "sysMediaScanFile1 insertImage: failed");
                } else {
                    insertFileUri = FileProviderUtil.getUriForFile23(new File(saved_path));
                }
            }
        }

        // Both branches meet here: without a URI nothing is broadcast and false is returned.
        if (insertFileUri == null) {
            DDLog.e(logTag, "sysMediaScanFile1 failed! isVideo = " + bIsVideo);
            return false;
        }

        try {
            // The scan broadcast carries the URI with read and write grants and a fixed MIME type
            // of video/mp4 or image/jpeg by kind.
            Intent media_scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            media_scan_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            media_scan_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            media_scan_intent.setDataAndType(insertFileUri, bIsVideo ? "video/mp4" : "image/jpeg");
            getAppContext().sendBroadcast(media_scan_intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static ContentValues buildVideoContentValues(File file, long current_time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        //创建时间
        values.put(MediaStore.Video.Media.DATE_TAKEN, current_time);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, current_time / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, current_time / 1000);
        // DATA holds the absolute path, which is what the LIKE query in notifyMediaStore matches.
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    private static ContentValues buildImageContentValues(File file, long current_time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The MIME type is always image/jpeg whatever the file's actual format.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        //创建时间
        values.put(MediaStore.Images.Media.DATE_TAKEN, current_time);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, current_time / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED, current_time / 1000);
        //方向
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        return values;
    }

    public static void showFloatingTextWnd(Context context, String text) {
        // Starts TopWindowTextService with the text in the "text" extra; calling it again delivers
        // new text to the same service.
        Intent intent = new Intent(context, TopWindowTextService.class);
        intent.putExtra("text",text);
        context.startService(intent);
    }

}
