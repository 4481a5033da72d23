/*
 * Decides whether to prompt the user to upgrade the helper plugin, and shows that prompt as one
 * step of DialogQueueManage. canShow() applies server config and stored counters in order: a
 * feature switch, whether the plugin needs an update, a minimum interval since the last prompt,
 * and a per-version show limit. show() records the time, the incremented count and the version
 * code before building the two-button dialog. Dismissal from either button is passed on to the
 * queue's listener.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.video.WPPluginInstall;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.FormatUtils;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

public class PluginUpdateDialogImpl implements DialogQueueManage.IDialogListener {
    private static final String TAG = "PluginUpdateDialogImpl";
    private DDAlertDialog dialog;

    @Override
    public boolean canShow() {
        // Missing or unparsable config falls back to 0, which disables the prompt.
        int showPluginUpdateDialog = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("wpplugin_update_enable"), 0);
        if (showPluginUpdateDialog == 0) {
            DDLog.d(TAG, "小助手配置不升级");
            return false;
        }

        if (!VideoLiveWallpaperService.checkPluginIsNeedUpdate()) {
            DDLog.d(TAG, "小助手未安装/已是最新版");
            return false;
        }

        // The interval is in hours, default 6. For example, 6 gives 21,600,000 ms, so a prompt
        // shown 2 hours ago blocks this one and the log reports the remaining 4 hours. A stored
        // time of 0 means no prompt has been recorded, and the wait is skipped.
        int interval_time = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("wpplugin_update_interval_time"), 6);
        long plugin_update_time = AppDepend.Ins.provideDataManager().getLastPluginUpdateTime();
        if (plugin_update_time > 0) {
            if (System.currentTimeMillis() - plugin_update_time < interval_time * 3600 * 1000) {
                DDLog.d(TAG, "小助手升级间隔时间太短" + " 配置间隔时长: " + interval_time + "小时" + " 距下次升级时长: " + FormatUtils.getTimeStr((int) (interval_time * 3600 * 1000 - (System.currentTimeMillis() - plugin_update_time))));
                return false;
            }
        }

        //最新版本号大于上次存的版本号时，重新显示升级弹框
        int newCode = 6002120;
        int oldCode = AppDepend.Ins.provideDataManager().getUpdatePluginCode();
        if (newCode > oldCode) {
            AppDepend.Ins.provideDataManager().setPluginUpdateShowCount(0);
            AppDepend.Ins.provideDataManager().setPluginUpdateCancelCount(0);
            DDLog.d(TAG, "小助手升级重置展示、取消次数");
        }

        // The default limit is 3. With the stored count at 3 or more, canShow returns false until
        // this constant again exceeds the stored code.
        int showCountConfig = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("wpplugin_update_show_count"), 3);
        int showCountPlugin = AppDepend.Ins.provideDataManager().getPluginUpdateShowCount();
        if (showCountPlugin >= showCountConfig) {
            DDLog.d(TAG, "小助手升级弹框展示次数已满，不再提示升级");
            return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void show(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        // Returns before any counters are written, so a skipped show does not use up a prompt.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        int showCountPlugin = AppDepend.Ins.provideDataManager().getPluginUpdateShowCount();
        // The pre-increment makes the logged and stored value the count including this prompt; for
        // example, a stored 1 becomes 2.
        DDLog.d(TAG, "小助手升级 已展示次数: " + ++showCountPlugin);

        // 记录本次升级提示时间、次数，记录最新版本号
        AppDepend.Ins.provideDataManager().setPluginUpdateTime(System.currentTimeMillis());
        AppDepend.Ins.provideDataManager().setPluginUpdateShowCount(showCountPlugin);
        AppDepend.Ins.provideDataManager().setUpdatePluginCode(6002120);

        UmengEvent.logPluginUpdate("dialog_show");

        dialog = new DDAlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("多多桌面小助手升级了！体验更好，快去使用吧。")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("以后再说", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        UmengEvent.logPluginUpdate("dialog_cancel");
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("现在升级", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        UmengEvent.logPluginUpdate("dialog_confirm");
                        // Installs from the app's assets after the dialog closes; the left button
                        // only closes the dialog and logs.
                        WPPluginInstall.getInstance().installFromAssets();
                    }
                })
                .setOnDismissListener(new DDAlertDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DDAlertDialog dialog) {
                        // Both buttons dismiss the dialog, so this forwarding is what lets the
                        // queue advance after either choice.
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                    }
                })
                .show();
    }
}
