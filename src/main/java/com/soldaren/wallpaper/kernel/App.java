/*
 * Application subclass that sets up shared services when the process starts and watches the
 * activity lifecycle to decide when a hot-start splash ad should appear. onCreate configures
 * preferences, dependency injection, cache directories and components in a fixed order. Some setup
 * runs only in the main process, and some only when the privacy dialog is not pending. Static list
 * image sizes are computed lazily from screen width and a server config value, and recomputed on
 * configuration change. Going to the background is detected by a started-activity counter or a
 * UI-hidden trim, which saves a timestamp. The next resume compares elapsed time against a server
 * threshold to launch SplashActivity.
 */
package com.soldaren.wallpaper.kernel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.melnodex.componentbase.slidevideo.config.SlideVideoAppConfig;
import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.melnodex.componentbase.video_template.config.AppConfig;
import com.melnodex.componentbase.youkuvideo.YoukuVideoComponent;
import com.melnodex.componentbase.youkuvideo.config.YoukuVideoAppConfig;
import com.lansosdk.LanSongRegister;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.config.ConfigManager;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexCache;
import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.NetUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenActivity;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.MelnodexUserID;
import com.soldaren.wallpaper.utils.GreenDaoManager;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;
import com.soldaren.wallpaper.utils.advertisement.splashad.WallpaperddSplashAd;
import com.soldaren.wallpaper.utils.push.PushManager;
import com.soldaren.wallpaper.view.dialog.AgreePrivacyDialogImpl;

public class App extends BaseApplicatoin {

    private final static String tag = App.class.getSimpleName();

    /**
     * 是否已切到后台
     */
    private boolean isInBackground;

    /**
     * Sizes in pixels. Zero means not yet computed, so each getter calls initImageSizes on first
     * use.
     */
    private static int imgWidth = 0;
    private static int imgHeight = 0;
    private static int imgSpacing = 0;
    private static int imgTextHeight = 0;

    /**
     * Recomputed by checkFirstStartVersion in each onCreate.
     */
    public static boolean isFirstStartVersion = false;

    // 占位图片
    public static Drawable mLoadingDrawable;

    // App 启动的activity个数
    private int startedActivityCount;

    public static int getImgHeight() {
        if (imgHeight <= 0) {
            initImageSizes();
        }
        return imgHeight;
    }

    public static int getImgSpacing() {
        if (imgSpacing <= 0) {
            initImageSizes();
        }
        return imgSpacing;
    }

    public static int getImgTextHeight() {
        if (imgTextHeight <= 0) {
            initImageSizes();
        }
        return imgTextHeight;
    }

    public static int getImgWidth() {
        if (imgWidth <= 0) {
            initImageSizes();
        }
        return imgWidth;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the setup code.
        MultiDex.install(base);
    }

    // 是否显示过隐私政策弹窗
    private boolean isShowPrivacyDialog = false;

    @Override
    public boolean isAgreePrivacy() {
        // Read live from the dialog, unlike isShowPrivacyDialog, which keeps the value seen at
        // startup.
        return !AgreePrivacyDialogImpl.isShowDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen width can change, for example on rotation, so every cached size is rebuilt.
        initImageSizes();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 关闭debug log
        DDLog.setDebug(false);

        //保证在所有的初始化之前使用
        SPUtil.setPrefName("wallpaper.soldaren.com");

        CommonUtils.setContext(this);
        // 注入
        AppDepend.Ins.init(this);

        // The directories are checked before their paths are handed to the cache components below.
        DirManager.getInstance().checkInternalDir();
        DirManager.getInstance().checkExternalDir();
        DirManager.getInstance().checkStorageDir();

        MelnodexCache.setDefaultCachePath(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST));
        DownloadManager.setDefaultCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.DOWNLOAD));
        MediaCacheServer.setDefaultCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO));
        ImageLoaderUtil.initImageLoader(this);

        // 图片加载Componnet init
        ImageLoader.setPlaceholder(R.drawable.wallpaperdd_ic_stub);
        ImageLoader.setImageCacheDir(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE));

        // 视频模板Componnet init
        VideoTemplateComponent.Ins.init(this, new AppConfig.Builder().setVideoTemplateConfig(new MVideoTemplateConfig()).build());

        // 初始化LanSong
        LanSongRegister.Ins.init(new LanSongModule());

        // Application.onCreate runs once in every process of the app. The name lets the
        // main-process-only block below be gated.
        String currentProcessName = CommonUtils.getCurProcessName(this);
        isShowPrivacyDialog = AgreePrivacyDialogImpl.isShowDialog();
        ServerConfig.getInstance().setApplication(this);
        ConfigManager.getInstance().init(ServerConfig.getInstance());
        MelnodexUserID.generateUserID();
        // Must follow ServerConfig.setApplication, because initImageSizes reads the
        // list_item_imagesize setting from ServerConfig.
        initImageSizes();
        // 初始化统计系统
        if (!isShowPrivacyDialog) {
            StatisticsHelper.init(this, false);
        }
        // Runs after AppDepend.Ins.init, since it reads and writes through its data manager.
        checkFirstStartVersion();

        ServerConfig.getInstance().loadServerConfig();
        // A null process name skips the main-process block entirely.
        if (currentProcessName != null && currentProcessName.equals(getPackageName())) {
            //初始化只能在主进程，否则多次回调初始化函数
            // 优酷视频Componnet init
            YoukuVideoComponent.Ins.init(this, new YoukuVideoAppConfig.Builder().setYoukuVideoConfig(new MYoukuVideoConfig()).build());

            // 短视频Componnet init
            SlideVideoComponent.Ins.init(this, new SlideVideoAppConfig.Builder().setSlideVideoConfig(new MSlideVideoConfig()).build());

            //初始化各个渠道的广告
            AdStrategy.initDDMagicSDK();

            if (!isShowPrivacyDialog) {
                //初始化分享模块
                WallpaperShareUtils.initShare(this);

                // 初始化推送模块
                PushManager.Ins.init(this);

                // 铃声 Componnet init
                RingtoneComponent.Ins.init(this, new RingtoneAppConfig.Builder().setRingtoneConfig(new MRingToneConfig()).build());
            }

            // 初始化数据库管理工具
            GreenDaoManager.getInstance();
            // 初始化用户信息
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                // 登录状态，向后台保存用户信息
                AppDepend.Ins.provideDataManager().userLogin(userData).enqueue(null);
            }
        }

        // From here on, every activity start and stop updates startedActivityCount.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onTerminate() {
        DDLog.d(tag, "App onTerminate.");
        mLoadingDrawable = null;
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN means all of the app's UI is hidden. This is a second route to marking the
        // background, alongside the activity counter.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isInBackground = true;
            DDLog.d(tag, "切到后台 onTrimMemory");
            AppDepend.Ins.provideDataManager().saveAppGoBackgroundTime();
        }
    }

    /**
     * 判断app启动的版本是否是首次启动
     */
    private void checkFirstStartVersion() {
        // Reset first, so the value never carries over from an earlier call.
        isFirstStartVersion = false;
        int versionCode = CommonUtils.getVersionCode();
        int lastStartVersion = AppDepend.Ins.provideDataManager().getLastOpenAppVersion();
        // Any mismatch, upgrade or downgrade, counts as a first start and stores the current
        // version and time.
        if (versionCode != lastStartVersion) {
            isFirstStartVersion = true;
            AppDepend.Ins.provideDataManager().setLastOpenAppVersion(versionCode);
            AppDepend.Ins.provideDataManager().setFirstOpenAppTimeForCurrentVersion(System.currentTimeMillis());
        }
    }

    private static void initImageSizes() {
        //默认图片加载中的图片
        if (mLoadingDrawable == null) {
            mLoadingDrawable = BaseApplicatoin.getApplication().getResources().getDrawable(R.drawable.wallpaperdd_ic_stub);
        }
        float density = BaseApplicatoin.getApplication().getResources().getDisplayMetrics().density;
        imgSpacing = CommonUtils.dip2px(1.3f);
        // Example: screen 1080 px with 4 px spacing gives (1080-4)/2 = 538. The rect style then
        // gives 538*720/538 = 720, using integer division throughout.
        imgWidth = (ScreenUtil.getScreenWidth() - imgSpacing) / 2;
        String imgSizeStyle = (String) ServerConfig.getInstance().getConfig("list_item_imagesize");
        if (imgSizeStyle != null && imgSizeStyle.equalsIgnoreCase("rect")) {
            imgHeight = imgWidth * 720 / 538;
        } else {
            imgHeight = imgWidth;
        }
        // 25 dp rounded to the nearest pixel. At density 3: 75.5 is truncated to 75.
        imgTextHeight = (int) (25 * density + 0.5f);
    }

    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            //记录App启动多少个activity
            startedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            handleHotLaunch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            // When one activity opens another, the new one starts before the old one stops, so the
            // count does not touch zero in between.
            if (startedActivityCount == 0) {
                // 回调程序切换到后台
                isInBackground = true;
                DDLog.d(tag, "切到后台 onActivityStopped");
                AppDepend.Ins.provideDataManager().saveAppGoBackgroundTime();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * 处理热启动事件，控制热启动开屏广告
     */
    private void handleHotLaunch(Activity activity) {
        // The lock screen returns before the flag is cleared, so the next activity to resume is
        // still treated as a hot launch.
        if (isInBackground) { // 这里只处理后台到前台的热启动行为
            StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_HOT_LAUNCHER");
            DDLog.d(tag, "切到前台");
            if (activity instanceof DDLockScreenActivity) {
                // 锁屏界面不处理
                return;
            }

            // 设置当前未在后台
            isInBackground = false;
            // The flag is already cleared here, so an early return means no ad until the app next
            // goes to the background.
            if (activity == null) {
                return;
            }

            // 非壁纸多多app，不显示热启动开屏广告
            if (!BaseApplicatoin.isWallpaperApp()) {
                return;
            }

            // 没网不展示广告
            if (!NetUtil.isNetworkAvailable(BaseApplicatoin.getContext())) {
                return;
            }

            if (WallpaperddSplashAd.hideSplashAd()) {
                return;
            }

            // 检查热启动开屏广告是否开启
            Object enable = ServerConfig.getInstance().getConfig("splashad_hot_enable");
            // The ad shows only when the setting converts to exactly 1. A missing value defaults
            // to 0, which means off.
            if (ConvertUtil.convertToInt(enable, 0) != 1) {
                return;
            }

            // 热启动开屏广告执行策略：当app切回前台时间距离进入后台时间大于{后台存活时间}秒，则显示开屏页
            final int timeToShowHotSplashAd = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("splashad_hot_time"), 90);
            final long appGoBackgroundTime = AppDepend.Ins.provideDataManager().getAppGoBackgroundTime();
            // Example with the 90 s default: away for 120 s gives 120000 > 90000, so the splash
            // shows. A stored time of 0 never triggers it.
            if (System.currentTimeMillis() - appGoBackgroundTime > timeToShowHotSplashAd * 1000 && appGoBackgroundTime != 0) {
                DDLog.d(tag, "显示开屏广告");
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.putExtra("key_action", 129);
                activity.startActivity(intent);

                // 禁用 activity 的切换动画
                activity.overridePendingTransition(0, 0);
                StatisticsHelper.onEvent(BaseApplicatoin.getContext(), "EVENT_HOT_LAUNCHER_SPLASH_AD_SHOW");
            }
        }
    };
}
