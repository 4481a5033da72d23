/*
 * Lets a user attach a phone number to their account with a six-digit code. A send-code tap checks
 * the number against a pattern, generates the code on the device, and asks the server to send it
 * to that phone. On success it starts a 60-second resend countdown and saves the phone, code and
 * send time through the data manager. A bind tap compares the entered code and phone with the
 * in-memory pair from the last send, then reports the phone to the server. On creation, a send
 * made within the last 55 seconds is restored from the saved values, so reopening the screen keeps
 * the same code and the remaining countdown.
 */
package com.soldaren.wallpaper.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.common.utils.StringUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.ServerConfig;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@StatisticsPage("手机号绑定")
public class BindPhoneActivity extends BaseActivity {
    private static final String TAG = BindPhoneActivity.class.getSimpleName();
    /**
     * Intent extra key; when it is true, restoreVerifyState replaces the tip text with a
     * post-login message.
     */
    private static final String KEY_IS_FROM_LOGIN = "key_is_from_login";
    private TextView bindTitleTipView;
    private EditText phoneEditText;   //输入手机号的EditText
    private EditText passEditText;   //输入验证码的EditText
    private TextView sendCodeView;      //获取验证码的按钮
    private Button bindButton;
    private ResendTimer resendTimer;
    /**
     * Code and phone from the most recent send, or restored from storage. A bind succeeds only
     * when both entered values equal these exactly; because a valid code must be six characters,
     * nothing can match the empty defaults before a send.
     */
    private String verifyCode = "";
    private String bindPhone = "";
    private ProgressDialog progressDialog;
    /**
     * Resend countdown length of 60 000 ms; ResendTimer ticks once per second over it.
     */
    private static final long COUNTDOWN_MILLIS = 60 * 1000;


    /**
     * Handles the send-code tap; a phone that fails isValidPhone only shows a toast and sends no
     * request.
     */
    private class SendCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String phone = phoneEditText.getText().toString();
            if (!isValidPhone(phone)) {
                ToastUtil.showLong("请输入正确的手机号");
            } else {
                requestVerifyCode(phone);
            }
        }
    }

    /**
     * Handles the bind tap: the phone must pass the pattern, the code must be six characters, and
     * both must equal the stored pair. A wrong code and a phone edited after sending both end in
     * the same incorrect-code toast.
     */
    private class BindClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String phone = phoneEditText.getText().toString();
            if (!isValidPhone(phone)) {
                ToastUtil.showLong("请输入正确的手机号");
            } else {
                String code = passEditText.getText().toString();
                if (!isValidVerifyCode(code)) {
                    ToastUtil.showLong("请输入正确的验证码");
                } else {
                    if (code.equals(verifyCode) && phone.equals(bindPhone)) {
                        bindPhone(phone);
                    } else {
                        ToastUtil.showLong("请输入正确的验证码");
                    }
                }
            }
        }
    }

    /**
     * Opens the screen with the default tip text, as if not coming from login.
     */
    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean isFromLogin) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(KEY_IS_FROM_LOGIN, isFromLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_bind_phone_layout);
        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_name_tv)).setText("绑定手机号");

        findViewById(R.id.wallpaperdd_cancel_bind_btn).setOnClickListener(v -> finish());

        bindTitleTipView = findViewById(R.id.bind_title_tip_tv);
        phoneEditText = findViewById(R.id.wallpaperdd_phone_et);
        passEditText = findViewById(R.id.wallpaperdd_pass_et);
        sendCodeView = findViewById(R.id.wallpaperdd_send_pass_tv);
        bindButton = findViewById(R.id.wallpaperdd_bind_btn);

        sendCodeView.setOnClickListener(new SendCodeClickListener());
        bindButton.setOnClickListener(new BindClickListener());

        // Must run after the views are looked up, because it writes into the phone field and the
        // send-code view.
        restoreVerifyState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views of a destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    // 倒计时
    private class ResendTimer extends CountDownTimer {

        /**
         * Ticks every 1000 ms until millisInFuture runs out, then calls onFinish.
         */
        private ResendTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != sendCodeView) {
                // Integer division floors the remaining seconds, e.g. 59 400 ms shows 59.
                String text = "重新发送(" + millisUntilFinished / 1000 + ")";
                sendCodeView.setText(String.valueOf(text));
                sendCodeView.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            if (null != sendCodeView) {
                sendCodeView.setText("获取验证码");
                // Restores the theme color; both restoreVerifyState and requestVerifyCode switch
                // to the grey color while the button is disabled.
                sendCodeView.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
                sendCodeView.setEnabled(true);
            }
        }
    }

    /**
     * 如果55秒之内有获取验证码的请求，把记录的电话号码、验证码和剩余时间恢复
     */
    private void restoreVerifyState() {
        boolean isFromLogin = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(KEY_IS_FROM_LOGIN)) {
            isFromLogin = intent.getBooleanExtra(KEY_IS_FROM_LOGIN, false);
        }
        if (isFromLogin) {
            bindTitleTipView.setText("登录成功！请绑定手机");
        }
        long lastTime = AppDepend.Ins.provideDataManager().getLastVerifyCodeTime();
        // Uses a 55-second window rather than the full 60. For example, a send 50 s ago passes and
        // leaves a 10 000 ms countdown, while a send 57 s ago is ignored and the button stays
        // ready. A lastTime of zero or less means nothing was saved.
        if (lastTime > 0 && System.currentTimeMillis() - lastTime <= COUNTDOWN_MILLIS - 5 * 1000) {    //记录了这些值，而且未超过55秒
            String phone = AppDepend.Ins.provideDataManager().getLastBindPhone();
            String code = AppDepend.Ins.provideDataManager().getLastVerifyCode();
            // The saved values are checked again; if either fails, the screen starts fresh with no
            // restored state.
            if (isValidPhone(phone) && isValidVerifyCode(code)) {
                phoneEditText.setText(phone);
                bindPhone = phone;
                verifyCode = code;
                sendCodeView.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
                sendCodeView.setEnabled(false);
                // Remaining time is 60 000 minus the elapsed time, which the 55-second check keeps
                // at 5 000 ms or more.
                resendTimer = new ResendTimer(COUNTDOWN_MILLIS - (System.currentTimeMillis() - lastTime));
                resendTimer.start();
            }
        }
    }

    // 获取验证码
    private void requestVerifyCode(String phone) {
        // The button is disabled at once so repeated taps cannot start parallel requests. It is
        // enabled again either by the timer's onFinish or by the failure callback.
        sendCodeView.setText("获取中...");
        sendCodeView.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_account_destroy_uncheck_confirm_color));
        sendCodeView.setEnabled(false);    //防止重复获取
        // The in-memory pair is replaced before the request is sent, while the saved copies are
        // written only in onSuccess.
        bindPhone = phone;
        verifyCode = generateVerifyCode();
        DDLog.d(TAG, "verifyCode generated");
        AppDepend.Ins.provideDataManager().getVerifyCode(phone, verifyCode).enqueue(new HttpCallback<byte[]>() {
            @Override
            public void onSuccess(ApiResponse<byte[]> response) {
                // Cancels any earlier countdown so that two timers never update the button at the
                // same time.
                if (resendTimer != null) {
                    resendTimer.cancel();
                    resendTimer = null;
                }
                resendTimer = new ResendTimer(COUNTDOWN_MILLIS);
                resendTimer.start();
                ToastUtil.showLong("发送短信成功");
                // Saves time, phone and code so restoreVerifyState can resume this send if the
                // screen is reopened within 55 s.
                AppDepend.Ins.provideDataManager().saveVerifyCodeTime();
                AppDepend.Ins.provideDataManager().saveBindPhone(bindPhone);
                AppDepend.Ins.provideDataManager().saveVerifyCode(verifyCode);
            }

            @Override
            public void onFail(String reason, int code) {
                if (sendCodeView != null) {
                    sendCodeView.setText("获取验证码");
                    sendCodeView.setTextColor(ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
                    sendCodeView.setEnabled(true);
                }
                // Shows the server's reason when one is given, otherwise a generic failure text.
                if (!StringUtil.isEmpty(reason)) {
                    ToastUtil.showLong(reason);
                } else {
                    ToastUtil.showLong("发送短信失败");
                }
            }
        });
    }

    private boolean isValidVerifyCode(String code) {
        // Only the length is checked, so any six characters pass here; digits are not required.
        return !StringUtil.isEmpty(code) && code.length() == 6;
    }

    /**
     * 从服务器配置中获取手机号验证的正则表达式
     */
    private boolean isValidPhone(String text) {
        if (StringUtil.isEmpty(text)) {
            return false;
        }
        // The pattern is read as Base64 text from the server config key "phone_number_rule". The
        // second argument is the built-in Base64 fallback passed to ConvertUtil.
        String ruleStr64 = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("phone_number_rule"),
                "XigoMTNbMC05XSl8KDE0WzAtOV0pfCgxNVswLTldKXwoMTZbMC05XSl8KDE3WzAtOV0pfCgxOFswLTldKXwoMTlbMC05XSkpXGR7OH0k");
        // The value must be Base64 of a regular expression, because it is decoded before being
        // compiled; text that is not valid Base64 makes Base64.decode throw.
        String ruleStr = new String(Base64.decode(ruleStr64.getBytes(), Base64.DEFAULT));
        Pattern pattern = Pattern.compile(ruleStr);
        Matcher matcher = pattern.matcher(text);
        // find() accepts a match anywhere in the text, so whether the whole input must match
        // depends on anchors inside the pattern itself.
        return matcher.find();
    }

    /**
     * 生成验证码
     */
    private String generateVerifyCode() {
        StringBuilder sb = new StringBuilder();
        // Each of the six digits is drawn independently from 0 to 9, so leading zeros are kept,
        // e.g. "047193".
        Random random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * The reference is cleared only when the dialog is showing; a dialog that is not showing keeps
     * its reference.
     */
    private void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        // Builds a new non-cancelable dialog whenever there is none or the activity is not
        // finishing; an existing dialog is reused only while the activity is finishing.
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
     * 手机号码输入无误后提交服务器并且绑定
     */
    private void bindPhone(String phone) {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the callbacks
        // below dismisses it.
        showProgressDialog();
        AppDepend.Ins.provideDataManager().reportPhone(phone).enqueue(new HttpCallback<byte[]>() {
            @Override
            public void onSuccess(ApiResponse<byte[]> response) {
                dismissProgressDialog();
                // The local user phone is updated only after the server accepts the report.
                AppDepend.Ins.provideDataManager().setUserPhone(phone);
                DDTipToast.Builder.getInstance(BindPhoneActivity.this)
                        .setIconType(2)
                        .setTipWord("绑定手机成功")
                        .show();
                StatisticsHelper.onEvent(BindPhoneActivity.this, "EVENT_BIND_PHONE_SUCCESS");
                // Broadcasts the success event before finishing, so other screens can react to the
                // new binding.
                EventManager.getInstance().sendEvent("event_bind_phone_success");
                finish();
            }

            @Override
            public void onFail(String reason, int code) {
                dismissProgressDialog();
                // Falls back to a default message when the server gives none; icon type 3 marks
                // failure, against type 2 used for success above.
                if (TextUtils.isEmpty(reason)) {
                    reason = "绑定手机失败";
                }
                DDTipToast.Builder.getInstance(BindPhoneActivity.this)
                        .setIconType(3)
                        .setTipWord(reason)
                        .show();

            }
        });
    }
}
