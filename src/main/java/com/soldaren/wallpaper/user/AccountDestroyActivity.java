/*
 * Lets a signed-in user delete their account in three steps: an agreement icon must be toggled on
 * to enable the confirm text, a dialog asks for confirmation, and then the accountDestroy request
 * runs behind a non-cancelable progress dialog. On success the login utility logs out and a
 * success tip appears. On failure an error tip appears. From onCreate until onDestroy the activity
 * observes "event_user_status_changed" on the event bus and finishes itself when the bundle
 * reports "oper_logout".
 */
package com.soldaren.wallpaper.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

@StatisticsPage("注销")
public class AccountDestroyActivity extends BaseActivity implements Observer {

    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, AccountDestroyActivity.class));
    }

    /**
     * Mirrors the agreement toggle. It starts false, so the confirm text stays inert until the
     * user taps the icon.
     */
    private boolean checked = false;
    private ImageView checkIcon;
    private TextView checkText;
    private TextView confirmButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_account_destroy);
        ((TextView) findViewById(R.id.title_name_tv)).setText("注销账号");
        BackClickListener listener = new BackClickListener();
        findViewById(R.id.title_back_iv).setOnClickListener(listener);
        findViewById(R.id.cancel_tv).setOnClickListener(listener);
        checkIcon = findViewById(R.id.check_iv);
        checkText = findViewById(R.id.check_tv);
        // This lambda reads confirmButton, which is only assigned further down. That works because
        // the listener runs on a tap, after onCreate has finished. Each tap flips checked and sets
        // the icon selection, the button's enabled state and its colour to match.
        checkIcon.setOnClickListener(v -> {
            checked = !checked;
            if (checked) {
                checkIcon.setSelected(true);
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_theme_color));
            } else {
                checkIcon.setSelected(false);
                confirmButton.setEnabled(false);
                confirmButton.setTextColor(ContextCompat.getColor(this, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
            }
        });
        confirmButton = findViewById(R.id.confirm_tv);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the flag as well as the enabled state means the dialog only appears
                // while the agreement is toggled on.
                if (checked) {
                    showConfirmDialog();
                }
            }
        });
        TextView tip2Tv = findViewById(R.id.read_tip2_tv);
        tip2Tv.setText(getString(R.string.wallpaperdd_account_destroy_text2, CommonUtils.getAppName()));
        String tip3 = getString(R.string.wallpaperdd_account_destroy_tip3);
        // tip3 is passed as the format argument of tip2, so it appears inside tip2Str. The span
        // colours the first occurrence found by indexOf. For example, a tip3 of length 4 found at
        // index 6 colours the characters from 6 up to 10, excluding 10.
        String tip2Str = getString(R.string.wallpaperdd_account_destroy_tip2, tip3);
        SpannableString spannableString = new SpannableString(tip2Str);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.wallpaperdd_account_destroy_tip_color)),
                tip2Str.indexOf(tip3), tip2Str.indexOf(tip3) + tip3.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        checkText.setText(spannableString);
        // Paired with the unregister in onDestroy so the event bus stops calling a destroyed
        // activity.
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
    }

    @Override
    public void update(Observable obj, EventInfo info) {
        // Event names are compared ignoring case. A missing bundle is ignored, and a missing key
        // defaults to "", so the comparison never sees null.
        if (StringUtils.equalsIgnoreCase(info.getEventName(), "event_user_status_changed")) {
            Bundle b = info.getBundle();
            if (null != b) {
                String ev_name = b.getString("key_user_status_changed", "");
                if (ev_name.equalsIgnoreCase("oper_logout")) {
                    finish();
                }
            }
        }
    }

    private void showConfirmDialog() {
        new DDAlertDialog.Builder(this)
                .setTitle("注销账号")
                .setMessage("点击确认注销，你的账号将被立即注销，所有内容会被删除，不可撤销，再次登录会创建一个新的账号，请谨慎操作！")
                .setLeftButton("取消", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightButton("确定", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // The confirmation dialog is dismissed before the progress dialog opens,
                        // so only one dialog is visible at a time.
                        dialog.dismiss();
                        showProgressDialog();
                        // The response bytes are not read. Only the success or failure path
                        // matters.
                        AppDepend.Ins.provideDataManager().accountDestroy().enqueue(new HttpCallback<byte[]>() {
                            @Override
                            public void onSuccess(ApiResponse<byte[]> response) {
                                // The spinner is hidden before logging out, so it does not stay on
                                // screen if the activity then finishes.
                                hideProgressDialog();
                                WallpaperLoginUtils.getInstance().logout();
                                DDTipToast.Builder.getInstance(mActivity)
                                        .setIconType(2)
                                        .setTipWord("注销账号成功")
                                        .show();
                            }

                            @Override
                            public void onFail(String errMsg, int retCode) {
                                hideProgressDialog();
                                // An empty server message is replaced with a generic failure text,
                                // so the tip always has words.
                                if (TextUtils.isEmpty(errMsg)) {
                                    errMsg = "注销账号失败";
                                }
                                DDTipToast.Builder.getInstance(mActivity)
                                        .setIconType(3)
                                        .setTipWord(errMsg)
                                        .show();
                            }
                        });
                    }
                }).show();
    }

    private void showProgressDialog() {
        if (progressDialog == null || !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("正在注销，请稍候...");
        }
        progressDialog.show();
    }

    /**
     * Nulling the field after dismissing makes the next showProgressDialog call build a fresh
     * dialog.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shared by the title back icon and the cancel text. Both simply close the screen.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
