/*
 * Shared Application base class that keeps the process's Application in a static field and runs
 * each utility class's init for that Application. onCreate passes itself to commonInit, and
 * configuration changes are forwarded to ScreenUtil. getContext and the no-argument package checks
 * read the static field, so they throw NullPointerException until commonInit has run.
 */
package com.soldaren.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.common.utils.VideoUtil;

/**
 * 各个子项目的公共Application基类
 */
public class BaseApplicatoin extends Application {
    private static final String TAG = "BaseApplicatoin";
    private static Application application;

    public static final String sWallpaperPackageName = "com.soldaren.wallpaper";
    public static final String sVideoDeskPackageName = "com.soldaren.videodesk";
    public static final String sVideoTemplatePackageName = "com.melnodex.videotemplate";

    /**
     * 公共初始化，同一个Application只初始化一次
     */
    public static void commonInit(Application app) {
        // This is an identity check. A repeat call with the same Application returns early, but a
        // different Application replaces the stored one and runs every init again.
        if (application == app) {
            return;
        }
        application = app;

        ToastUtil.init(app);
        DensityUtil.init(app);
        BitmapUtil.init(app);
        FileUtil.init(app);
        ScreenUtil.init(app);
        VideoUtil.init(app);
    }

    /**
     * Only ScreenUtil is notified, so it can pick up a possibly changed screen size.
     */
    public static void configurationChanged(Configuration newConfig) {
        ScreenUtil.screenSizeChanged();
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Throws ClassCastException if commonInit was given an Application that does not extend this
     * class.
     */
    public static BaseApplicatoin getBaseApplication() {
        return (BaseApplicatoin) application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    /**
     * True only when this process's package name equals pkg exactly; a null pkg gives false.
     */
    public static boolean isCurrentApp(String pkg) {
        return getContext().getPackageName().equals(pkg);
    }

    public static boolean isVideoDeskApp() {
        return isVideoDeskApp(getContext().getPackageName());
    }

    public static boolean isVideoTemplate() {
        return isVideoTemplate(getContext().getPackageName());
    }

    public static boolean isWallpaperApp() {
        return isWallpaperApp(getContext().getPackageName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        commonInit(this);
    }

    /**
     * The constant is the receiver of equals, so a null pkg gives false instead of throwing.
     */
    public static boolean isVideoDeskApp(String pkg) {
        return sVideoDeskPackageName.equals(pkg);
    }

    public static boolean isVideoTemplate(String pkg) {
        return sVideoTemplatePackageName.equals(pkg);
    }

    public static boolean isWallpaperApp(String pkg) {
        return sWallpaperPackageName.equals(pkg);
    }

    /**
     * Always true here; a subclass can override it.
     */
    public boolean isAgreePrivacy() {
        return true;
    }
}
