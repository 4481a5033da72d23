/*
 * Handles the two answers to the privacy consent dialog shown by SplashActivity. Accepting records
 * consent, resets the user id and only then starts statistics, push, sharing and the ringtone
 * module, before handing control back to SplashActivity.startAppFlow. Refusing logs the choice,
 * finishes the splash screen and ends the process.
 */
package com.soldaren.wallpaper.ui;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.RingtoneAppConfig;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.AgreePrivacyDialog;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.MRingToneConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.push.PushManager;

class PrivacyCallback implements AgreePrivacyDialog.Callback {
    /**
     * The splash screen that showed the dialog; onAccess resumes its launch flow and onRefuse
     * finishes it.
     */
    final SplashActivity activity;

    PrivacyCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccess() {
        // 打印日志
        UmengEvent.logAgreePrivacy("dialog_confirm");

        // 记录用户同意隐私政策
        AppDepend.Ins.provideDataManager().agreeSplashPrivacy();

        // 同意协议后重置用户id
        AppDepend.Ins.resetUserId();

        // 初始化统计、推送、分享 SDK 和铃声模块
        StatisticsHelper.init(BaseApplicatoin.getContext(), false);
        PushManager.Ins.init(BaseApplicatoin.getContext());
        WallpaperShareUtils.initShare(BaseApplicatoin.getContext());
        // The ringtone module gets the application object and a config built around
        // MRingToneConfig.
        RingtoneComponent.Ins.init(BaseApplicatoin.getApplication(), new RingtoneAppConfig.Builder().setRingtoneConfig(new MRingToneConfig()).build());

        // Splash 启动 App 流程
        activity.startAppFlow();
    }

    @Override
    public void onRefuse() {
        // 打印日志
        UmengEvent.logAgreePrivacy("dialog_refuse");

        // 退出应用
        activity.finish();
        try {
            // Killing its own process id ends the app rather than leaving it in the task; the try
            // block keeps exceptions from these calls inside the callback.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
