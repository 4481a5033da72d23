/*
 * Builds the lock-screen settings screen: a switch that turns the app's own lock screen on or off,
 * and a row of guidance items that send the user to device-specific system screens or tutorials.
 * onCreate first sets the device flags, then runs each setup method, which reads those flags to
 * decide whether its row is shown and what its click does. The enable flag lives in
 * SharedPreferences through SPUtil and is written both by the switch and, through the event bus,
 * by other code. The password row is rebuilt in onResume so it shows the type chosen on the next
 * screen.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.ui.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

/**
 * 锁屏设置界面 .
 */
@StatisticsPage("锁屏设置")
public class DDLockSettingsActivity extends BaseActivity implements Observer {
    /**
     * Tag for the DDLog calls made when the switch is toggled and when the device flags are read.
     */
    private static final String LOG_TAG = DDLockSettingsActivity.class.getSimpleName();

    // 数独密码
    public static final String PREF_SUDOKU_PASSWORD = "pref_sudoku_password";

    // 密码类型
    public static final String PREF_PASSWORD_SETTING = "pref_password_setting";

    /**
     * Holds 1 while the lock screen is enabled and 0 while it is disabled; any value at or below 0
     * is read as disabled and rewritten as 0.
     */
    public static final String PREF_ENABLE_DDLOCKSCREEN = "PREF_ENABLE_DDLOCKSCREEN";

    /**
     * Saved as 1 when the lock is first enabled while this key still reads 0.
     */
    public static final String PREF_CURRENT_DDLOCK_UNLOCKER = "pref_current_ddlock_unlocker";

    /**
     * Values stored under PREF_PASSWORD_SETTING; setupPasswordItem shows any other stored value as
     * no password.
     */
    public static final int PS_NO_PASSWORD = 0;
    public static final int PS_SUDOKU_PASSWORD = 1;
    public static final int PS_NUMBER_PASSWORD = 2;

    /**
     * Device flags set once in onCreate before any setup method runs. isMeizu and isVivo are only
     * true when isMiui, isEmui and isOppo are all false.
     */
    private boolean isMiui = false;
    private boolean isEmui = false;
    private boolean isMeizu = false;
    private boolean isOppo = false;
    private boolean isVivo = false;
    /**
     * Only assigned when isEmui is true, so it stays 0 on other devices; the floating-window click
     * compares it with 3.01.
     */
    private float emuiVersion;

    private void setupCloseSystemLock() {
        // 如果是魅族的手机，隐藏此项
        View closeLayout = findViewById(R.id.ddlock_close_syslock_layout);
        // The row is hidden but its text and listener are still set below.
        if (isMeizu) {
            closeLayout.setVisibility(View.GONE);
        }
        // 关闭系统自带锁屏
        TextView btnHint = (TextView) closeLayout.findViewById(R.id.ddlock_settings_text_btn);
        btnHint.setText("点此关闭自带锁屏");
        btnHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnHint.setOnClickListener(new View.OnClickListener() {
            // Branches are tried in order, so a device with several flags set takes the first
            // matching one. The hint overlay only appears when the system screen actually opened,
            // which the helper reports by returning true.
            @Override
            public void onClick(View view) {
                // 打开 MIUI 关闭系统的方法
                if (isMiui) {
                    if (DDLockCommonUtils.openDeveloperOptions(DDLockSettingsActivity.this)) {
                        showTopWindowText("打开「直接进入系统」\n完成后按返回键");
                    }
                } else if (isEmui) {
                    if (DDLockCommonUtils.openSystemLockSettings(DDLockSettingsActivity.this)) {
                        showTopWindowText("请选择锁屏方式为：\n「不锁屏/无/关闭/停用」\n完成后点击手机返回键");
                    }
                } else if (isOppo) {
                    DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "syslock");
                } else if (isVivo) {
                    DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "syslock");
                } else {    // 其他手机平台
                    if (DDLockCommonUtils.openSystemLockSettings(DDLockSettingsActivity.this)) {
                        showTopWindowText("请选择锁屏方式为：\n「不锁屏/无/关闭/停用」\n完成后点击手机返回键");
                    }
                }
            }
        });
        TextView hintTV = (TextView) closeLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
        hintTV.setText("必须关闭，否则会出现两次解锁的情况。");
    }

    // 第三方管理软件
    private void setupThirdPartyManage() {
        View thirdPatyLayout = findViewById(R.id.ddlock_third_party_manage_layout);

        // Shown only when isOppo or isVivo is set; otherwise the row is hidden and none of its
        // views are set.
        if (!isOppo && !isVivo) {
            thirdPatyLayout.setVisibility(View.GONE);
            return;
        }

        TextView btnHint = (TextView) thirdPatyLayout.findViewById(R.id.ddlock_settings_text_btn);
        btnHint.setText("点此设置管理软件");
        btnHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For isOppo the click opens a tutorial page, and for isVivo it opens a system
                // screen with an overlay hint.
                if (isOppo) {
                    DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "sysmgr");
                } else if (isVivo) {
                    if (DDLockCommonUtils.openVivoCenter(DDLockSettingsActivity.this)) {
                        showTopWindowText("进入「手机清理」右上角「设置」或「白名单」\n在「白名单」内点击「" + CommonUtils.getAppName() + "」右边的小锁\n完成后按手机返回键");
                    }
                }
            }
        });
        TextView hintTV = (TextView) thirdPatyLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
        hintTV.setText("设置常用管理及软件的权限，以免锁屏被屏蔽。");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_ddlock_setting_activity_layout);

        TextView titleTV = (TextView) findViewById(R.id.title_name_tv); // 标题栏名称
        titleTV.setText("锁屏设置");

        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The flags must be set before the setup calls below, because each of them reads the flags
        // when it builds its row.
        isMiui = DeviceInfo.isMIUI(this);
        isEmui = DeviceInfo.isEMUI(this);
        if (isEmui) {
            emuiVersion = DeviceInfo.getEMUIVersion(this);
        }
        isOppo = DeviceInfo.isOppo(this);
        // isMeizu and isVivo are forced false when any of the first three flags is true, so one
        // device gets only one of these two branches.
        isMeizu = DeviceInfo.isMeizuDevice() && !isMiui && !isEmui && !isOppo;
        isVivo = DeviceInfo.isVivo() && !isMiui && !isEmui && !isOppo;

        DDLog.d(LOG_TAG, "isOppo = " + isOppo);

        setupLockSwitch();
        setupFloatingWindow();
        setupCloseSystemLock();
        setupAutoStart();
        setupThirdPartyManage();
        setupTutorial();

        // Lets other code flip the switch shown here; update handles the event and onDestroy
        // removes the registration.
        EventManager.getInstance().registerEvent("event_autochangelivewallpaper_lock_screen_enable_changed", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the event is no longer delivered to this
        // activity once it is destroyed.
        EventManager.getInstance().unregisterEvent("event_autochangelivewallpaper_lock_screen_enable_changed", this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done in onResume rather than onCreate so the password type label is refreshed after
        // returning from ChoosePasswordTypeActivity.
        setupPasswordItem();
    }

    @Override
    public void update(Observable observable, EventInfo arg) {
        // Re-reads the stored flag instead of using data from the event. A stored value such as -1
        // is rewritten as 0 and the switch is cleared.
        if ("event_autochangelivewallpaper_lock_screen_enable_changed".equals(arg.getEventName())) {
            // 锁屏开关状态变化
            final ImageButton voiceSwitchIB = (ImageButton) findViewById(R.id.voice_switch_ib);

            int enable = SPUtil.loadPrefInt(this, PREF_ENABLE_DDLOCKSCREEN, 0);
            if (enable <= 0) {  // 要关闭开关
                SPUtil.savePrefInt(this, PREF_ENABLE_DDLOCKSCREEN, 0);
                voiceSwitchIB.setSelected(false);
            } else {
                voiceSwitchIB.setSelected(true);
            }
        }
    }

    // 允许自启动
    private void setupAutoStart() {
        View autoStartLayout = findViewById(R.id.ddlock_auto_start_layout);
        // Hidden unless at least one of isEmui, isMiui, isOppo or isVivo is set.
        if (!isEmui && !isMiui && !isOppo && !isVivo) {
            autoStartLayout.setVisibility(View.GONE);
            return;
        }
        TextView btnHint = (TextView) autoStartLayout.findViewById(R.id.ddlock_settings_text_btn);
        btnHint.setText("点此允许自启动");
        btnHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isMiui is checked first, so if isMiui and isEmui are both set only the isMiui
                // screen opens.
                if (isMiui) {
                    if (DDLockCommonUtils.openMIUIAutoStartManagement(DDLockSettingsActivity.this)) {
                        showTopWindowText("请找到「" + CommonUtils.getAppName() + "」\n点击右边的「开关」\n完成后按手机返回键");
                    }
                } else if (isEmui) {
                    if (DDLockCommonUtils.openHuaweiAutoStartManagement(DDLockSettingsActivity.this)) {
                        showTopWindowText("允许「" + CommonUtils.getAppName() + "」右边开关\n完成后按手机返回键");
                    }
                } else if (isOppo) {
                    // 只有 oppo 手机才进入 自启动 管理设置界面，vivo进入 软件管理 界面
                    if (DDLockCommonUtils.openOppoAutoStart(DDLockSettingsActivity.this)) {
                        showTopWindowText("进入「自启动管理」\n允许「" + CommonUtils.getAppName() + "」\n完成后按手机返回键");
                    }
                } else if (isVivo) {
                    if (DDLockCommonUtils.openVivoCenter(DDLockSettingsActivity.this)) {
                        showTopWindowText("进入「软件管理」「自启动管理」\n打开「" + CommonUtils.getAppName() + "」右边的开关\n完成后按手机返回键");
                    }
                }
            }
        });
        TextView hintTV = (TextView) autoStartLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
        hintTV.setText("必须设置，否则重新开机后锁屏失效");
    }

    /**
     * Sets up the on/off switch. Its selected state mirrors PREF_ENABLE_DDLOCKSCREEN, and the
     * listener also starts or stops DDLockScreenService.
     */
    private void setupLockSwitch() {
        TextView switchPromptTV = (TextView) findViewById(R.id.voice_switch_prompt_tv);
        switchPromptTV.setText("锁屏开关");
        // 开关提示
        Drawable switchPrompt = getResources().getDrawable(
                R.drawable.wallpaperdd_auto_change_when_unlock_icon);
        switchPrompt.setBounds(0, 0, switchPrompt.getMinimumWidth(), switchPrompt.getMinimumHeight());
        switchPromptTV.setCompoundDrawables(switchPrompt, null, null, null);
        // 开关提示
        TextView enableHintTV = (TextView) findViewById(R.id.voice_switch_hint_tv);
        enableHintTV.setVisibility(View.VISIBLE);
        enableHintTV.setText("打开/关闭" + CommonUtils.getAppName() + "锁屏功能");
        final ImageButton switchIB = (ImageButton) findViewById(R.id.voice_switch_ib);

        // 打开/关闭 锁屏功能。
        switchIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the inverse of the current selection; the preference and the
                // service are then changed to match.
                boolean isSelected = !switchIB.isSelected();

                switchIB.setSelected(isSelected);
                Activity activity = DDLockSettingsActivity.this;
                Intent intent;
                if (isSelected) {
                    DDLog.d(LOG_TAG, "enable ddlockscreen.");
                    SPUtil.savePrefInt(DDLockSettingsActivity.this, PREF_ENABLE_DDLOCKSCREEN, 1);

                    // 默认滑动锁屏设置为开启
                    if (SPUtil.loadPrefInt(DDLockSettingsActivity.this, PREF_CURRENT_DDLOCK_UNLOCKER, 0) == 0) {
                        SPUtil.savePrefInt(DDLockSettingsActivity.this, PREF_CURRENT_DDLOCK_UNLOCKER, 1);
                    }
                    String picUrl = SPUtil.loadPrefString(DDLockSettingsActivity.this, "pref_current_ddlock_picture", "");
                    // The picture is chosen from the saved preference, then the remote config
                    // param, then a built-in address. The result is saved so the next enable skips
                    // this block, and it is preloaded through ImageLoader with no listener.
                    if (picUrl == null || picUrl.length() == 0) {
                        picUrl = StatisticsHelper.getConfigParams(DDLockSettingsActivity.this, "default_lockscreen_pic_url");
                        if (picUrl == null || picUrl.length() == 0) {
                            picUrl = "http://cdn.example/wallpaper/20160225/pic/1391841.jpg";
                        }
                        SPUtil.savePrefString(DDLockSettingsActivity.this, "pref_current_ddlock_picture", picUrl);
                        ImageLoader bi = ImageLoader.getInstance();
                        bi.loadImage(picUrl, null);
                    }

                    intent = new Intent(activity, DDLockScreenService.class);
                    startService(intent);

                    // While this app's lock screen is on, the wallpaper parameters and the video
                    // wallpaper service are told to turn their own lock-screen mode off.
                    CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(false);
                    VideoLiveWallpaperService.changeLockScreenEnable(false);

                    ToastUtil.showShort("锁屏功能已开启");
                } else {
                    DDLog.d(LOG_TAG, "disable ddlockscreen.");
                    // Disabling only resets the flag and stops the service; the picture and
                    // unlocker preferences are left as they are.
                    SPUtil.savePrefInt(DDLockSettingsActivity.this, PREF_ENABLE_DDLOCKSCREEN, 0);

                    intent = new Intent(activity, DDLockScreenService.class);
                    stopService(intent);

                    ToastUtil.showShort("锁屏功能已关闭");
                }
            }
        });

        // Sets the first state of the switch from the stored flag, using the same rule as update:
        // values at or below 0 are saved as 0 and shown as off.
        if (SPUtil.loadPrefInt(this, PREF_ENABLE_DDLOCKSCREEN, 0) <= 0) {
            SPUtil.savePrefInt(this, PREF_ENABLE_DDLOCKSCREEN, 0);
            switchIB.setSelected(false);
        } else {
            switchIB.setSelected(true);
        }
    }

    // 悬浮窗权限
    private void setupFloatingWindow() {

        View floatingWindowLayout = findViewById(R.id.ddlock_floating_window_layout);
        // andorid 7.0 以下的版本不用申请悬浮窗权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && !isEmui && !isMiui && !isMeizu) {
            // 隐藏悬浮窗提示
            floatingWindowLayout.setVisibility(View.GONE);
            return;
        }

        TextView btnHint = (TextView) floatingWindowLayout.findViewById(R.id.ddlock_settings_text_btn);
        btnHint.setText("点此允许悬浮窗");
        btnHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMiui) {   // 小米手机
                    if (DDLockCommonUtils.opoenMIUIPermissionEditor(DDLockSettingsActivity.this)) {
                        showTopWindowText("请在屏幕往下滑\n点击「显示悬浮窗」选择「允许」\n完成后按手机返回键");
                    }
                } else if (isEmui) {    // 华为手机
                    // Picks the system screen by EMUI version. For example, 3.0 opens notification
                    // management with a hint to use its floating-window entry, while 4.0 opens the
                    // floating-window screen directly.
                    if (emuiVersion > 3.01f) {
                        if (DDLockCommonUtils.openHuaweiFloatingWindow(DDLockSettingsActivity.this)) {
                            showTopWindowText("请找到「" + CommonUtils.getAppName() + "」\n允许右边的「开关」\n完成后按手机返回键");
                        }
                    } else {
                        if (DDLockCommonUtils.openHuaweiNotifManagement(DDLockSettingsActivity.this)) {
                            showTopWindowText("点击右上角「悬浮窗管理」\n允许「" + CommonUtils.getAppName() + "」右边开关\n完成后按手机返回键");
                        }
                    }
                } else if (isMeizu){  // 魅族手机
                    if (DDLockCommonUtils.openFlymeAppDetails(DDLockSettingsActivity.this)) {
                        showTopWindowText("点击「权限管理」\n允许「悬浮窗」、「自启动」\n完成后按手机返回键");
                    }
                } else  {
                    // Devices with none of these flags, including isOppo and isVivo on API 24 or
                    // above, get the floatwnd tutorial page instead of a system screen.
                    DDLockCommonUtils.openTutorial(DDLockSettingsActivity.this, "floatwnd");
                }
            }
        });

        TextView hintTV = (TextView) floatingWindowLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
        hintTV.setText("必须设置，否则锁屏不生效。");
    }

    /**
     * Always shown. The click opens the guide page on the domain named by the help_domain server
     * config key.
     */
    private void setupTutorial() {
        View tutorialLayout = findViewById(R.id.ddlock_tutorial_layout);
        TextView btnHint = (TextView) tutorialLayout.findViewById(R.id.ddlock_settings_text_btn);
        btnHint.setText("查看更多设置教程");
        btnHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/guide.php";
                Intent intent = new Intent(DDLockSettingsActivity.this, BdImgActivity.class);
                // BdImgActivity is given the page address through the url extra.
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        TextView hintTV = (TextView) tutorialLayout.findViewById(R.id.ddlock_settings_text_btn_hint);
        hintTV.setText("锁屏消失、无法正常使用，请查看此教程。");
    }

    // 显示激活锁屏的图案或数字密码设置
    private void setupPasswordItem() {
        // Rebuilt on every onResume, so the label and the click listener are set again each time.
        TextView playHintTV = (TextView) findViewById(R.id.switch_item_name2);
        playHintTV.setText("锁屏密码");

        TextView timeSettingTV = (TextView) findViewById(R.id.switch_item_value);
        // A missing value reads as 0. Any value outside 0–2 falls to the default case and shows
        // the same label as PS_NO_PASSWORD; for example, a stored 5 shows as no password.
        int pwSetting = SPUtil.loadPrefInt(this, PREF_PASSWORD_SETTING, 0);
        switch (pwSetting) {
            default:
            case PS_NO_PASSWORD:
                timeSettingTV.setText("无");
                break;
            case PS_SUDOKU_PASSWORD:
                timeSettingTV.setText("图案密码");
                break;
            case PS_NUMBER_PASSWORD:
                timeSettingTV.setText("数字密码");
                break;
        }

        // 点击进入密码类型选择
        final ViewGroup passwordLayout = (ViewGroup) findViewById(R.id.ddlock_password_settings_layout);
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password type is chosen on ChoosePasswordTypeActivity; the label here
                // updates when onResume runs after the user comes back.
                Intent intent = new Intent(DDLockSettingsActivity.this, ChoosePasswordTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a guidance hint on top of the system settings screen that was just opened, by passing
     * the text to TopWindowTextService.
     */
    private void showTopWindowText(String text) {
        // Checks the device again here instead of using the isMiui field. On version 6 or above no
        // hint is shown; if reading or parsing the version throws, the exception is ignored and
        // the hint is shown.
        if (DeviceInfo.isMIUI(this)) {
            try {
                // MIUI 6 及以上不显示提示
                if (Integer.valueOf(DeviceInfo.getMIUIVersion(this)) >= 6) {
                    return;
                }
            } catch (Exception e) {
            }
        }

        Intent intent = new Intent(this, TopWindowTextService.class);
        // The service reads the hint from the text extra; each call starts the service again with
        // the new text.
        intent.putExtra("text", text);
        startService(intent);
    }
}
