/*
 * Shows a splash screen, then hands off to RingToneMelnodexActivity. onCreate picks the path. VIP
 * users see a custom or default picture for a fixed 2000 ms. Other users go through MSG_AD_CONFIG,
 * which may show a start ad and schedules timerTask for the display time. An SD card and directory
 * check runs in the background and posts MSG_SDCARD_NOT_FOUND or MSG_SDCARD_NOT_ACCESS back to
 * handler; the dialogs for those messages set sdcardError, so a later MSG_TIMER_TRIGGER does
 * nothing. Moving on to the main screen goes through startRingToneActivity, which forwards the
 * launch intent and finishes this screen.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.App;
import com.soldaren.base.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ImageLoaderOption;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DirManager;
import com.soldaren.util.DownloadSoftManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.SharedPref;
import com.soldaren.util.StartAdConfig;
import com.soldaren.util.widget.WebViewActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen shown before RingToneMelnodexActivity. The static sHasLaunched flag makes it skip
 * straight to the main screen once the main screen has been started in this process.
 */
public class WelcomeActivity extends BaseActivity {
    private Activity activity;
    /**
     * Static, so it outlives this activity and stays true for the life of the process once
     * startRingToneActivity has run.
     */
    private static boolean sHasLaunched = false;
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private static final int MSG_SDCARD_NOT_FOUND = 3;
    private static final int MSG_SDCARD_NOT_ACCESS = 4;
    private static final int MSG_AD_CONFIG = 5;
    private static final int MSG_TIMER_TRIGGER = 2;
    private StartAdConfig startAdConfig;
    private FrameLayout adLayout;
    /**
     * Used once by MSG_AD_CONFIG. Timer runs its tasks on its own background thread, which is why
     * timerTask posts to handler instead of touching views.
     */
    private Timer timer = new Timer();
    private static final String PREFERENCE_CREATE_SHORTCUT = "preference_create_shortcut";
    private ImageView splashImage;
    private LinearLayout bottomLayout;
    private Button downApkButton;
    /**
     * Set when the start ad is tapped. While it is true the timer sends nothing, so leaving
     * depends on the ad page returning through onActivityResult.
     */
    private boolean adClicked;
    private boolean adShown;
    /**
     * Set by either SD card dialog. It blocks MSG_TIMER_TRIGGER so the timer or the VIP delay
     * cannot leave while the dialog is up; only the dialog's OK button, which finishes the
     * activity, ends the screen then.
     */
    private boolean sdcardError;

    /**
     * Runs on the Timer thread after getPicShowDuration() ms. Sending MSG_TIMER_TRIGGER moves the
     * hand-off onto the main thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (!adClicked) {
                handler.sendEmptyMessage(MSG_TIMER_TRIGGER);
                DDLog.d(TAG, "MSG_TIMER_TRIGGER sent!");
            }
        }
    };

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs there and
     * may touch views and show dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SDCARD_NOT_FOUND:
                    sdcardError = true;
                    new AlertDialog.Builder(activity).setTitle("").setIcon(
                            android.R.drawable.ic_dialog_alert).setMessage(R.string.sdcard_not_found)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                    break;
                case MSG_SDCARD_NOT_ACCESS:
                    sdcardError = true;
                    new AlertDialog.Builder(activity).setTitle("").setIcon(
                            android.R.drawable.ic_dialog_alert).setMessage(R.string.sdcard_not_access)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                    break;

                // Reached from the VIP delay, the timer or onActivityResult. Each of these leads
                // to startRingToneActivity unless an SD card error was reported first.
                case MSG_TIMER_TRIGGER:
                    DDLog.d(TAG,"MSG_TIMER_TRIGGER Received!");
                    if (!sdcardError) {
                        if (adShown) {
                            StatisticsHelper.onEvent(WelcomeActivity.this, "START_AD_SHOW");
                        }

                        startRingToneActivity();
                    }
                    break;
                // Only sent from onCreate for non-VIP users. If the ad is allowed and the user is
                // not VIP, the ad is shown. A VIP user with a stored picture file sees that
                // picture. Every other case falls back to the normal picture.
                case MSG_AD_CONFIG:
                    String adConfig = null;
                    DDLog.d(TAG, "umeng ad config:" + adConfig);
                    startAdConfig = new StartAdConfig(adConfig);

                    if (startAdConfig.canShowStartAd() && !isVip()) {
                        DDLog.d(TAG, "show start Ad");
                        showStartAd();
                    } else if (isVip() && hasCustomSplashPic()) {
                        DDLog.d(TAG, "show custom splash pic");
                        showCustomSplashPic();
                    } else {
                        DDLog.d(TAG, "show normal pic");
                        showNormalPic();
                    }
                    DDLog.d(TAG, "pic show duration:" + getPicShowDuration());
                    // A TimerTask can be scheduled only once, so this message must arrive at most
                    // once per instance or schedule throws IllegalStateException. The duration
                    // must be read after startAdConfig is assigned above.
                    timer.schedule(timerTask, getPicShowDuration());
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DDLog.d(TAG, "onActivityResult");

        // 888 is the request code used by the start ad's click listener. When the ad page returns,
        // the splash moves straight on to the main screen, since the timer stays silent after a
        // click.
        if (requestCode == 888) {
            handler.sendEmptyMessage(MSG_TIMER_TRIGGER);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On any later launch in the same process, the whole splash is skipped, including the ad
        // and the SD card checks.
        if (!sHasLaunched) {
            setContentView(R.layout.activity_welcome);
            ServerConfig.getInstance().loadServerConfig();	// 加载server_config文件
            adClicked = false;
            splashImage = (ImageView) findViewById(R.id.image_top);
            bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
            downApkButton = (Button) findViewById(R.id.btn_down_apk);
            activity = this;
            adShown = false;
            adLayout = (FrameLayout) findViewById(R.id.ad_layout);

            if (isVip()) {
                DDLog.d(TAG, "vip");
                if (hasCustomSplashPic()) {
                    showCustomSplashPic();
                } else {
                    showNormalPic();
                }

                // VIP users skip the ad config step entirely and leave after a fixed 2000 ms.
                handler.sendEmptyMessageDelayed(MSG_TIMER_TRIGGER, 2000);
            } else {
                DDLog.d(TAG, "not vip");
                handler.sendEmptyMessage(MSG_AD_CONFIG);
            }

            // Runs the SD card check off the main thread; results reach the UI only through
            // handler messages. The module managers are fetched only when both the card and the
            // directory checks pass.
            MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                @Override
                public void call() {
                    //初始化，如果有问题要报错
                    if (DirManager.isSDcardAvailable()) {
                        //判断目录是否可用
                        if (!DirManager.checkMelnodexDir()) {
                            handler.sendEmptyMessage(MSG_SDCARD_NOT_ACCESS);
                        } else {
                            ModMgr.getUserInfoMgr();	// 加载用户信息
                            ModMgr.getUserListMgr();	// 加载用户列表
                            ModMgr.getAdMgr();			// 加载广告信息
                            ModMgr.getSearchMgr();		// 加载搜索模块
                            ModMgr.getCategoryMgr();
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_SDCARD_NOT_FOUND);
                    }
                }
            });
        } else {
            startRingToneActivity();
        }

        DDLog.d(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null clears every pending message, such as the delayed VIP trigger, so
            // startRingToneActivity cannot run from the queue after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        DDLog.d(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on the splash until the hand-off or an SD card
        // dialog ends it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestart() {
        DDLog.d(TAG, "onRestart");
        super.onRestart();

    }

    @Override
    protected void onStart() {
        DDLog.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        DDLog.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Needs both a non-empty stored path and an existing file, so a path whose file was deleted
     * counts as no custom picture.
     */
    private boolean hasCustomSplashPic() {
        String splashPics = SharedPref.loadPrefString(getApplicationContext(), "cur_splash_pic", "");
        return !TextUtils.isEmpty(splashPics) && FileUtils.isExist(splashPics);
    }

    /**
     * 是否是vip会员
     */
    private boolean isVip() {
        // VIP means logged in (status 1) with any non-zero VIP type. For example, status 1 with
        // type 0, or status 0 with type 2, is not VIP. Missing prefs default to 0, which means not
        // VIP.
        int loginStatus = SharedPref.loadPrefInt(App.getContext(), "user_loginStatus", 0);
        int vipType = SharedPref.loadPrefInt(App.getContext(), "user_vip_type", 0);
        return (loginStatus == 1 && vipType != 0);
    }

    private void showNormalPic() {
        // Fades the splash from 10% to full opacity over 1000 ms.
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        alpha.setDuration(1000);
        splashImage.startAnimation(alpha);
        splashImage.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the ad picture into the splash view. When the config has them, it wires a tap that
     * opens the ad URL in WebViewActivity with request code 888, and a download button for the
     * advertised app.
     */
    private void showStartAd() {
        // 显示开屏广告
        ImageLoader.getInstance().displayImage(startAdConfig.getAdPic(), splashImage, ImageLoaderOption.getInstance().getStartAdPicOptions());

        splashImage.setVisibility(View.VISIBLE);
        StatisticsHelper.onEvent(getApplicationContext(), "DD_SPLASH_AD");

        if (!TextUtils.isEmpty(startAdConfig.getAdUrl())) {
            final String adUrl = startAdConfig.getAdUrl();
            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DDLog.d(TAG, "click start ad");
                    // A click logs the same event name as showing the ad.
                    StatisticsHelper.onEvent(getApplicationContext(), "DD_SPLASH_AD");
                    adClicked = true;
                    Intent intentAdpage = new Intent(activity, WebViewActivity.class);
                    intentAdpage.putExtra("url", adUrl);
                    activity.startActivityForResult(intentAdpage, 888);
                }
            });
        }

        // The button appears when a download URL exists and either no package name is given or
        // that package is not installed. The click listener is attached in both cases, even if the
        // button stays hidden.
        if (!TextUtils.isEmpty(startAdConfig.getDownApkUrl())) {
            String apkPackagename = startAdConfig.getApkPackagename();
            if (!TextUtils.isEmpty(apkPackagename)) {
                if (!CommonUtils.isAppInstalled(apkPackagename)) {
                    downApkButton.setVisibility(View.VISIBLE);
                }
            } else {
                // 没有应用的包名，都显示安装按钮
                downApkButton.setVisibility(View.VISIBLE);
            }

            downApkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsHelper.onEvent(getApplicationContext(), "CLICK_SPLASH_APK_DOWN");
                    DownloadSoftManager.getInstance(getApplicationContext()).downloadSoft(
                            startAdConfig.getDownApkUrl(),
                            startAdConfig.getAppName(),
                            DownloadSoftManager.InstallType.notifybar, true);
                }
            });
        }
    }

    /**
     * Unlike the other two displays, this hides bottomLayout and scales the stored picture to fill
     * the view with CENTER_CROP.
     */
    private void showCustomSplashPic() {
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Drawable drawable = Drawable.createFromPath(SharedPref.loadPrefString(getApplicationContext(), "cur_splash_pic", ""));
        splashImage.setImageDrawable(drawable);
        splashImage.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
    }

    private void startRingToneActivity() {
        // Set before starting, so any later onCreate in this process comes straight back here.
        sHasLaunched = true;
        Intent intent = new Intent(this, RingToneMelnodexActivity.class);
        copyIntentData(intent);

        startActivity(intent);
        // Replaces the default transition with a fade; it has to follow startActivity to apply to
        // it.
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

        // Finishing takes the splash off the back stack, so pressing back on the main screen does
        // not return here.
        WelcomeActivity.this.finish();
    }

    /**
     * Relies on startAdConfig having been set by MSG_AD_CONFIG. The default is 1500 ms. When the
     * ad may be shown, its duration in seconds is used instead, so 3 becomes 3000 ms.
     */
    private int getPicShowDuration() {
        int duration = 1500;
        if (startAdConfig.canShowStartAd()) {
            duration = startAdConfig.getAdDuration() * 1000;
        }

        return duration;
    }

    /**
     * Gives the main screen the data, action and extras that started this activity. Extras are
     * copied only when present.
     */
    private void copyIntentData(Intent intent) {
        // 把启动时的数据、action和extras传给下一个界面
        intent.setData(getIntent().getData());
        intent.setAction(getIntent().getAction());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
    }

}
