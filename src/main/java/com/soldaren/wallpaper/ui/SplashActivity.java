/*
 * Runs the launch screen. It first asks for privacy consent, then starts a launch flow that does
 * background setup and routes special launch intents straight to their target. Otherwise it shows
 * a splash image with an optional splash ad before opening MainActivity. The ad listener, the skip
 * button and a delayed timeout message all reach MainActivity through enterMainActivity, and the
 * launched flag limits this to a single launch. The paused and pendingLaunch flags hold that
 * launch while the activity is in the background until onResume.
 */
package com.soldaren.wallpaper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.splashad.WallpaperSplashAdListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.NetUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.autochange.WallpaperMelnodexService;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenService;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.UserListCloud;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WeakHandler;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddLoadingNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddQuitAppNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddUserPostNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddVideoNativeAd;
import com.soldaren.wallpaper.utils.advertisement.splashad.WallpaperddSplashAd;
import com.soldaren.wallpaper.video.AutoChangeLiveWallpaperListActivity;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;
import com.soldaren.wallpaper.view.dialog.AgreePrivacyDialogImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 应用启动 Activity，需要逻辑有：
 * 1、处理启动前准备工作，如全局数据 Manager 初始化等
 * 2、处理跳转逻辑，是要跳到主页，还是跳到其他页面
 * 3、显示开屏广告，开屏结束后执行跳转逻辑
 */
@StatisticsPage("开屏页面")
public class SplashActivity extends BaseActivity implements WeakHandler.IHandler {
    private final static String LOG_TAG = "SplashActivity";
    private final static String PREF_ICON_PRESSED_KEY = "pref_icon_pressed_last_time";
    /**
     * Message codes for the WeakHandler; all three end in enterMainActivity.
     */
    private final static int MSG_AD_DISMISSED = 12301;
    private final static int MSG_SPLASH_TIMEOUT = 12302;
    private final static int MSG_FORCE_EXIT = 12305;

    private ImageView splashImage;
    RelativeLayout adContainer;
    private LinearLayout countDownLayout;
    private TextView countDownText;
    private SkipCountDownTimer countDownTimer;

    /**
     * Set by the first enterMainActivity call that gets past the pause check, so later calls from
     * the timeout, ad dismissal or skip button do nothing.
     */
    private boolean launched = false;
    private boolean paused = false;
    /**
     * Set when a launch is asked for while paused; onResume then retries it.
     */
    private boolean pendingLaunch = false;
    /**
     * Delivers messages to handleMsg below; it carries the splash timeout scheduled in
     * startAppFlow and the ad-dismissed signal.
     */
    private WeakHandler handler = new WeakHandler(this);

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_AD_DISMISSED:
            case MSG_SPLASH_TIMEOUT:
                enterMainActivity();
                break;
            // Same launch as the other two cases, but recorded as a separate statistics event
            // first.
            case MSG_FORCE_EXIT:
                StatisticsHelper.onEvent(CommonUtils.getAppContext(), "FORCE_EXIT_SPLASH_ACTIVITY");
                enterMainActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the window background leaves only the layout's own splash content to be drawn.
        getWindow().getDecorView().setBackground(null);
        // The app variant picks the layout; startAppFlow later binds views and images using the
        // same test.
        if (BaseApplicatoin.isWallpaperApp()) {
            setContentView(R.layout.wallpaperdd_splash_activity);
        } else {
            setContentView(R.layout.wallpaperdd_videodesk_splash_activity);
        }

        // 先展示隐私政策弹窗：
        // 1、如果用户未同意隐私政策，只要进入该页面都要展示隐私政策弹窗
        // 2、如果用户已同意隐私政策，处理启动应用逻辑
        showPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        splashImage = null;
        adContainer = null;
        countDownText = null;
        countDownLayout = null;

        // Drops pending timeout and ad-dismissed messages so they cannot start MainActivity after
        // the screen is gone; the timer is cancelled for the same reason.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are consumed so the user cannot leave during the splash; only the timeout,
        // ad dismissal or skip button move on.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, enterMainActivity only records a pending launch instead of starting
        // another activity from the background.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Completes a launch requested while paused; the launched flag still stops a second launch
        // if one already happened.
        if (pendingLaunch) {
            enterMainActivity();
        }
    }

    /**
     * Receives splash ad events; SplashAdFailedCallback extends it and replaces only the failure
     * handling.
     */
    class SplashAdListener implements WallpaperSplashAdListener {
        @Override
        public void onAdClick() {
            StatisticsHelper.onEvent(CommonUtils.getAppContext(), "SPLASH_AD_CLICKED");
        }

        @Override
        public void onAdDismissed() {
            StatisticsHelper.onEvent(CommonUtils.getAppContext(), "SPLASH_AD_DISMISSED");
            // Dismissal goes through the handler like the timeout, so onDestroy removes it along
            // with the other pending messages.
            handler.sendEmptyMessage(MSG_AD_DISMISSED);
        }

        @Override
        public void onAdFailed(String error) {
            HashMap<String, String> attrs = new HashMap<>();
            // A null error is recorded as "no_reason" so the event always carries a reason value.
            attrs.put("reason", (error == null)?"no_reason":error);
            StatisticsHelper.onEvent(CommonUtils.getAppContext(), "SPLASH_AD_FAILED", attrs);
            if (splashImage != null) {
                showSplashWithoutAd();
            }
        }

        @Override
        public void onAdPresent() {
            StatisticsHelper.onEvent(CommonUtils.getAppContext(), "SPLASH_AD_PRESENTED");
            
            //对于baidu广告，需要自行添加一个跳过
            EAdSource adsource = WallpaperddSplashAd.getSplashAdSource();
            // For these two ad sources the screen shows its own skip control. countDownLayout is
            // bound only in the wallpaper app variant, so the other variant never gets one.
            if ((adsource == EAdSource.BAIDU || adsource == EAdSource.MELNODEX_MAGIC_BAIDU) &&
                countDownLayout != null) {
                try {
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownLayout.setOnClickListener(v -> enterMainActivity());
                    // The null check stops a repeated present event from starting a second timer;
                    // the timer runs five seconds with one-second ticks.
                    if (countDownTimer == null) {
                        countDownTimer = new SkipCountDownTimer(5000);
                        countDownTimer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    //跳过按钮上的倒计时
    private class SkipCountDownTimer extends CountDownTimer {
        /**
         *
         * @param millisInFuture 总时间
         */
        private SkipCountDownTimer(long millisInFuture) {
            // 间隔使用1s
            super(millisInFuture, 1000);
        }

        /**
         *
         * @param millisUntilFinished 剩余毫秒数
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: 4987 ms remaining shows "4" and 999 ms shows
            // "0".
            if (countDownText != null) {
                countDownText.setText(String.valueOf(millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            // Reaching zero only sets the label; moving on still depends on the tap, the timeout
            // or ad dismissal.
            if (countDownText != null) {
                countDownText.setText("0");
            }
        }

    }
    
    /**
     * Fallback display: hides the ad container, shows the splash image and logs the splash as
     * shown with ad "ad_forbidden". Used both when the splash ad is hidden and when an ad fails.
     */
    final void showSplashWithoutAd() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        if (splashImage != null) {
            splashImage.setVisibility(View.VISIBLE);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ad", "ad_forbidden");
        StatisticsHelper.onEvent(SplashActivity.this, "SHOW_SPLASH_ACTIVITY", params);
    }

    /**
     * 目前没有需要特殊处理的 Intent
     */
    private boolean checkSpecialIntent() {
        if (getIntent() == null) {
            return false;
        }

        return false;
    }

    /**
     * Prepares native ads for five ad placements by starting the util of every configured ad
     * source in each. The quit-app placement uses the unified kind without a size. The image,
     * video and loading placements set their size first. The user-post placement sets its size and
     * uses the unified kind only for the two sources tested in its loop.
     */
    private void preloadNativeAds() {
        {
            WallpaperddQuitAppNativeAd nativeAd = new WallpaperddQuitAppNativeAd("");
            EAdSource[] src = nativeAd.getAdSource();
            for (EAdSource adSource : src) {
                IADUtils util = nativeAd.getADUtil(adSource);
                util.initNativeUnifiedAd();
            }
        }

        {
            WallpaperddImageNativeAd nativeAd = new WallpaperddImageNativeAd("");
            EAdSource[] src = nativeAd.getAdSource();
            for (EAdSource adSource : src) {
                IADUtils util = nativeAd.getADUtil(adSource);
                util.setNativeAdSize(nativeAd.getAdSize());
                util.initNativeAd();
            }
        }

        {
            WallpaperddVideoNativeAd nativeAd = new WallpaperddVideoNativeAd("");
            EAdSource[] src = nativeAd.getAdSource();
            for (EAdSource adSource : src) {
                IADUtils util = nativeAd.getADUtil(adSource);
                util.setNativeAdSize(nativeAd.getAdSize());
                util.initNativeAd();
            }
        }

        {
            WallpaperddLoadingNativeAd nativeAd = new WallpaperddLoadingNativeAd("");
            EAdSource[] src = nativeAd.getAdSource();
            for (EAdSource adSource : src) {
                IADUtils util = nativeAd.getADUtil(adSource);
                util.setNativeAdSize(nativeAd.getAdSize());
                util.initNativeAd();
            }
        }

        // 腾讯广告源使用 NativeUnifiedAd
        {
            WallpaperddUserPostNativeAd nativeAd = new WallpaperddUserPostNativeAd("");
            EAdSource[] src = nativeAd.getAdSource();
            for (EAdSource adSource : src) {
                IADUtils util = nativeAd.getADUtil(adSource);
                util.setNativeAdSize(nativeAd.getAdSize());
                if (adSource == EAdSource.TENCENT || adSource == EAdSource.MELNODEX_MAGIC_TENCENT) {
                    util.initNativeUnifiedAd();
                } else {
                    util.initNativeAd();
                }
            }
        }
    }

    /**
     * 展示开屏广告。
     *
     * 当开屏广告成功展示时，开屏图和开屏广告是并存的。
     * 当开屏广告失败时，隐藏广告容器，显示开屏图。
     */
    private void showSplashAd() {
        // When the splash ad is to be hidden only the plain image is shown; the timeout set in
        // startAppFlow still leads on to the main screen.
        if (WallpaperddSplashAd.hideSplashAd()) {
            showSplashWithoutAd();
            return;
        }

        if (splashImage != null) {
            splashImage.setVisibility(View.VISIBLE);
        }
        // The ad fills the screen width and 78% of its height: 1080 x 1920 gives 1080 x 1497 after
        // truncation. Failures go to SplashAdFailedCallback, and dismissal and clicks are handled
        // by the listener methods it inherits.
        WallpaperddSplashAd.showSplashAd(mActivity, adContainer,
                new AdSize(ScreenUtil.getScreenWidth(),
                        (int)(ScreenUtil.getScreenHeight() * 0.78)),
                new SplashAdFailedCallback(this));
    }

    /**
     * Called once consent is known, either from PrivacyCallback.onAccess or straight from
     * showPrivacyDialog. The setup thread runs alongside the rest of this method, which continues
     * on the calling thread with ad preloading and the routing checks.
     */
    final void startAppFlow() {
        // 后台线程中处理启动时的准备工作
        new Thread() {
            @Override
            public void run() {
                // 判断默认源 CDN 是否可访问
                CommonUtils.canAccessDefaultCDN();

                // 上报用户 app 列表
                reportUserApp();

                // 融合本地用户列表和网络端用户列表
                mergeUserLists();

                // 启动壁纸
                startWallpaperService();

                // 启动锁屏
                startLockScreenService();

                // 更新线上壁纸
                AutoChangeLiveWallpaperList.updatePluginCommonList();
            }
        }.start();

        // 预加载 native 广告
        preloadNativeAds();

        // 如果是登陆了的用户，把登录信息同步给视频壁纸插件
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            // Login state goes to the plugin as token, numeric id as text, and source.
            VideoLiveWallpaperService.userLoginFromPlugin(userData.getUtoken(), String.valueOf(userData.getSuid()),
                    userData.getFrom());
        }

        // 上报打开应用
        AppDepend.Ins.provideDataManager().openApp();

        // 检测特殊情况
        if (checkSpecialIntent()) {
            // The checks run in this order and the first one that handles the intent stops the
            // flow, so those launches get no splash image, ad or timeout.
            return;
        }

        // 检测 uri scheme
        if (handleSchemeIntent()) {
            return;
        }

        // 检测锁屏启动情况
        if (handleLockscreenIntent()) {
            return;
        }

        // 检测桌面应用图标直接显示特殊页面的情况
        if (handleActionIntent()) {
            return;
        }

        // 都未满足，直接显示开屏图
        splashImage = findViewById(R.id.wallpaperdd_splash);
        // Views are bound only here, on the fall-through path; the routing checks above launch or
        // finish without them, which is why the listeners null-check these fields.
        ImageView bottomImage = findViewById(R.id.wallpaperdd_splash_bottom_image);
        adContainer = findViewById(R.id.wallpaperdd_splash_ad_container);

        // The action extra is -1 when absent and decides the delay below.
        int action = getIntent().getIntExtra("key_action", -1);

        if (BaseApplicatoin.isWallpaperApp()) {
            splashImage.setImageResource(R.drawable.wallpaperdd_splash);
            bottomImage.setImageResource(R.drawable.wallpaperdd_splash_bottom);
            // Skip-button views exist only in the wallpaper variant; in the other variant they
            // stay null and onAdPresent shows no skip control.
            countDownLayout = findViewById(R.id.count_down_ll);
            countDownText = findViewById(R.id.count_down_tv);
        } else {
            splashImage.setImageResource(R.drawable.wallpaperdd_videodesk_splash);
            bottomImage.setImageResource(R.drawable.wallpaperdd_videodesk_splash_bottom);
        }

        showSplashAd();

        // 来自插件的请求或无网络时 3s 后跳转，否则使用开屏广告配置的时长
        int delayTime = 3;
        // Action 116 or 126, or no network, keeps 3 s and posts the timeout after 3000 ms. Any
        // other action with network uses the ad's configured seconds, so a value of 5 posts it
        // after 5000 ms.
        if (action != 116
            && action != 126
            && NetUtil.isNetworkAvailable(this)) {
            delayTime = WallpaperddSplashAd.getSplashDelayTime();
        }
        DDLog.d(LOG_TAG, "delaytime = " + delayTime);

        // The timeout is scheduled on every fall-through launch, so the main screen opens even if
        // the ad never reports dismissal.
        handler.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, delayTime * 1000);
    }

    /**
     * 获取用户已安装的应用列表并上传，只需上传一次
     */
    private void reportUserApp() {
        // Runs on the setup thread; the stored flag skips the upload once it has been queued.
        if (AppDepend.Ins.provideDataManager().getReportUserApp()) {
            // 已上传用户安装的应用列表
            return;
        }

        String appList = CommonUtils.getAppList();
        AppDepend.Ins.provideDataManager().logUserAppForDj(appList).enqueue(null);
        // The flag is set right after queuing, with no callback, so later launches do not queue
        // the upload again whatever the request's outcome.
        AppDepend.Ins.provideDataManager().setReportUserApp(true);
    }

    private void startLockScreenService() {
        // 启动锁屏服务
        if (SPUtil.loadPrefInt(CommonUtils.getAppContext(), "PREF_ENABLE_DDLOCKSCREEN", 0) == 1) {
            String realurl = SPUtil.loadPrefString(CommonUtils.getAppContext(),
                    "pref_current_ddlock_picture", "");
            if (realurl == null || realurl.length() == 0) {
                realurl = StatisticsHelper.getConfigParams(CommonUtils.getAppContext(),
                        "default_lockscreen_pic_url");
                if (realurl == null || realurl.length() == 0) {
                    realurl =
                            "http://images.example/wallpaper/20160225/pic/1391841.jpg";
                }
                SPUtil.savePrefString(CommonUtils.getAppContext(),
                        "pref_current_ddlock_picture", realurl);

                ImageLoader.getInstance().loadImage(realurl, null);
            }

            try {
                // A failure to start the service is ignored so it cannot break the setup thread.
                startService(new Intent(CommonUtils.getAppContext(), DDLockScreenService.class));
            } catch (Exception e) {
            }
        }
    }

    private void enterMainActivity() {
        // The pause check comes before the launched check, so a deferred call leaves launched
        // false and onResume can still launch.
        if (paused) {
            pendingLaunch = true;
            return;
        }

        if (launched) {
            return;
        }
        launched = true;

        Bundle bundle = null;
        int action = -1;
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            action = intent.getIntExtra("key_action", -1);
        }
        // Action 129 only closes the splash screen without opening MainActivity; any other action
        // passes the original extras on to MainActivity.start.
        if (action != 129) {
            MainActivity.start(mActivity, bundle);
            finish();
        } else {
            finish();
        }

        overridePendingTransition(R.anim.wallpaperdd_main_in, R.anim.wallpaperdd_splash_out);
    }

    private void startWallpaperService() {
        try {
            Intent intent = new Intent();
            intent.setClass(CommonUtils.getAppContext(), WallpaperMelnodexService.class);
            DDLog.d(LOG_TAG, "startService in SplashActivity.");
            // Marks the service start as coming from the splash screen; start errors are swallowed
            // like those of the lock-screen service.
            intent.putExtra("start_service_with_splash_screen", 1);
            startService(intent);
        } catch (Exception ignored) {}
    }

    /**
     * 融合本地和网络端的用户列表。
     */
    private void mergeUserLists() {
        // Merges the local and cloud copies of four list types; runs on the setup thread.
        UserListCloud.mergeLocalCloud(
                null,
                UserListCloud.LIST_TYPE.PIC_LIST,
                UserListCloud.LIST_TYPE.ALBUM_LIST,
                UserListCloud.LIST_TYPE.LIVEWALLPAPER_LIST,
                UserListCloud.LIST_TYPE.FAVORATE_POST_LIST);
    }

    /**
     * 检查是否通过 scheme 启动 app，即 data 中含有 'soldaren://wallpaper'
     *
     * @return true 为已处理，后续流程无需继续
     */
    private boolean handleSchemeIntent() {
        Intent intent = getIntent();
        // A data string containing the scheme anywhere counts; a match skips the splash ad and
        // timeout and launches at once.
        String dataString = intent.getDataString();

        if (!StringUtils.isEmpty(dataString)) {
            if (dataString.contains("soldaren://wallpaper")) {
                enterMainActivity();
                return true;
            }
        }

        return false;
    }

    /**
     * 处理插件、快捷方式和桌面图标启动时显示特殊页面的情况。
     *
     * @return true 为已处理，后续流程无需继续
     */
    private boolean handleActionIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // An absent extra gives -1, which falls through to the shortcut and flag checks.
        int action = intent.getIntExtra("key_action", -1);
        // Action 129 is left to the normal splash path, where enterMainActivity later just
        // finishes.
        if (action == 129) {
            return false;
        }

        // For 116, 126 and 125 this shortcut applies only when MainActivity already exists;
        // otherwise false sends the launch through the normal splash path.
        if (action == 116) {
            // Logged before the MainActivity check, so both outcomes are counted.
            AppDepend.Ins.provideDataManager().logPluginRequestAdd().enqueue(null);
            // 主页面已存在时直接打开列表页，否则走开屏流程
            if (MainActivity.getInstance() == null) {
                return false;
            }
            AutoChangeLiveWallpaperListActivity.start(mActivity);
            finish();
            return true;
        }

        if (action == 126) {
            if (MainActivity.getInstance() == null) {
                return false;
            }
            ArrayList videoList = intent.getParcelableArrayListExtra("key_params_video_list");
            // The video list and start position, -1 if missing, are handed to the list screen.
            int position = intent.getIntExtra("key_params_position", -1);
            AutoChangeLiveWallpaperListActivity.start(mActivity, videoList, position);
            finish();
            return true;
        }

        if (action == 125) {
            AppDepend.Ins.provideDataManager().logPluginBroughtToFront().enqueue(null);
            if (MainActivity.getInstance() == null) {
                return false;
            }
            finish();
            return true;
        }

        // A "ringshortcut" extra of 1 closes this screen with nothing launched.
        int shortcut = intent.getIntExtra("ringshortcut", 0);
        if (shortcut == 1) {
            DDLog.d(LOG_TAG, "finish self in onCreate.");
            finish();
            return true;
        }

        // 检测(startup)桌面入口启动情况
        int flags = intent.getFlags();
        // The launch brought an existing task to the front: MainActivity is opened only if none
        // exists, then this screen closes.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (MainActivity.getInstance() == null) {
                enterMainActivity();
            }
            finish();
            return true;
        }

        return false;
    }

    private boolean handleLockscreenIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // Lock-screen launches skip the splash and ad. Clear-top and single-top reuse an existing
        // MainActivity at the top of the stack, and the extra tells it where the launch came from.
        boolean isFromLockscreen = intent.getIntExtra("from_lockscreen", 0) == 1;
        if (isFromLockscreen) {
            DDLog.d(LOG_TAG, "onCreate, from_lockscreen = 1");
            Intent main = new Intent(this, MainActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            main.putExtra("from_lockscreen", 1);
            startActivity(main);
            finish();
            return true;
        }

        return false;
    }

    private AgreePrivacyDialogImpl privacyDialog;
    private void showPrivacyDialog() {
        privacyDialog = new AgreePrivacyDialogImpl();
        // canShow decides whether consent is still needed; when it is not, the launch flow starts
        // at once without any dialog callback.
        if (privacyDialog.canShow()) {
            privacyDialog.show(this, new PrivacyCallback(this));
        } else {
            // 如果不能弹出隐私政策弹窗（也就是用户已经同意隐私政策），则缺省为同意并且启动APP流程
            startAppFlow();
        }
    }
}
