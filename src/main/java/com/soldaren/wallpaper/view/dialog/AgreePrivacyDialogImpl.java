/*
 * Builds and shows the first-launch privacy consent dialog. Its message text carries two tappable
 * policy titles that open the privacy policy page and the user agreement page. show() builds an
 * AgreePrivacyDialog from the formatted text made by buildMessage. canShow() and isShowDialog()
 * decide whether the dialog is needed, using stored consent and the launch count. dismiss() closes
 * the dialog and drops the reference.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.soldaren.common.ui.view.AgreePrivacyDialog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.MyWebViewActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.ProtocolClickableSpan;

public class AgreePrivacyDialogImpl {
    private AgreePrivacyDialog dialog;

    /**
     * Each span covers only the first occurrence of its title. The length 6 is the character count
     * of both 《隐私政策》 and 《用户协议》, brackets included. The formatted text must contain both titles,
     * since indexOf returns -1 otherwise and the span range would be invalid.
     */
    private SpannableStringBuilder buildMessage(Context context) {
        String title = context.getString(R.string.wallpaperdd_splash_permission_message,
                CommonUtils.getAppName(),
                "《隐私政策》", "《用户协议》", "《隐私政策》", "《用户协议》");
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        ssb.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolPrivacy(context);
            }
        }, false), title.indexOf("《隐私政策》"), title.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolUser(context);
            }
        }, false), title.indexOf("《用户协议》"), title.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * True only when the stored start count is 0 and consent has not yet been recorded; once
     * either value changes, this returns false.
     */
    public static boolean isShowDialog() {
        int startupTimes = AppDepend.Ins.provideDataManager().getAppStartCount();
        return !AppDepend.Ins.provideDataManager().isAgreeSplashPrivacy() && startupTimes == 0;
    }

    public boolean canShow() {
        return isShowDialog();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field makes a second dismiss() do nothing.
            dialog = null;
        }
    }

    public void show(Activity activity, AgreePrivacyDialog.Callback callback) {
        // Cancel and outside-touch closing are both disabled, so back presses and taps outside the
        // dialog do not close it.
        if (activity != null && !activity.isFinishing()) {
            UmengEvent.logAgreePrivacy("dialog_show");
            dialog = new AgreePrivacyDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.wallpaperdd_splash_permission_title))
                    .setMessage(buildMessage(activity))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setCallBack(callback)
                    .show();
        }
    }
}
