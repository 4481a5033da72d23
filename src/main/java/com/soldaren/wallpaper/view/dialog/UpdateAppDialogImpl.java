/*
 * Offers an app update as one step of DialogQueueManage when server config names a newer version
 * and a download URL. canShow() prefixes the configured version with a resource string and
 * compares it with the installed version through compareVersions. show() builds a non-cancelable
 * two-button dialog. Its confirm button starts DownloadAppTask, and its dismissal is passed on to
 * the queue's listener.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.DownloadAppTask;
import com.soldaren.wallpaper.utils.ServerConfig;

public class UpdateAppDialogImpl implements DialogQueueManage.IDialogListener {
    private DDAlertDialog dialog;

    @Override
    public boolean canShow() {
        String strConfigVersion = (String) ServerConfig.getInstance().getConfig("update_version");
        // An empty or absent version means no update is offered, and the URL is not read.
        if (TextUtils.isEmpty(strConfigVersion)) {
            return false;
        }
        String strConfigUrl = (String) ServerConfig.getInstance().getConfig("update_url");
        Resources resource = BaseApplicatoin.getContext().getResources();
        // Compared numerically part by part, so version 2.10 sorts above 2.9.
        String updateVersion = resource.getString(R.string.app_version_prefix) + strConfigVersion;
        // The update is offered only when the configured version is strictly newer and the URL is
        // non-empty; equal versions return false.
        return compareVersions(updateVersion, CommonUtils.getVersion()) > 0
                && strConfigUrl != null && strConfigUrl.length() > 0;
    }

    /**
     * Returns 1, -1 or 0. Leading non-digits are stripped and the rest is split on runs of
     * non-digits, so "v3.1" gives [3, 1]. Parts are compared left to right as longs, with a
     * missing or empty part counting as 0. For example, "1.2" against "1.2.0" compares 1=1, 2=2
     * and 0=0 and returns 0. "3" against "2.9.9" returns 1 at the first part.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.replaceAll("^\\D+", "").split("\\D+");
        String[] pb = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void show(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || activity.isDestroyed()) {
            // Returns before the show event is logged, so skipped shows are not counted.
            return;
        }
        UmengEvent.logAppUpdate("dialog_show");
        dialog = new DDAlertDialog.Builder(activity)
                .setTitle("升级提示")
                .setMessage("壁纸多多有新的版本啦，立即下载升级吧！")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("以后再说", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        UmengEvent.logAppUpdate("dialog_cancel");
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("现在升级", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        UmengEvent.logAppUpdate("dialog_confirm");
                        // The URL is read again at tap time, and the download starts only if it is
                        // still non-empty.
                        String strConfigUrl = (String) ServerConfig.getInstance().getConfig("update_url");
                        if (!TextUtils.isEmpty(strConfigUrl)) {
                            new DownloadAppTask(activity, CommonUtils.getAppName(),
                                    BaseApplicatoin.getContext().getPackageName(),
                                    strConfigUrl).execute();
                        }
                    }
                }).setOnDismissListener(new DDAlertDialog.OnDismissListener() {
            @Override
            public void onDismiss(DDAlertDialog dialog) {
                // Both buttons dismiss the dialog, so this forwarding lets the queue show its next
                // dialog after either choice.
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        })
                .show();
    }
}
