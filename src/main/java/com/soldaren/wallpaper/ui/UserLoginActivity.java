/*
 * Login screen offering two social logins, each allowed only while the policy checkbox is ticked;
 * otherwise a toast asks the user to agree first. The policy text gets two clickable spans that
 * open the user agreement and privacy pages. A successful login closes the progress dialog,
 * returns the user's name, token and id as the activity result and closes the screen.
 */
package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.ProtocolClickableSpan;

@StatisticsPage("用户登入")
public class UserLoginActivity extends BaseActivity {

    /**
     * Plain start; no result reaches the caller.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserLoginActivity.class));
    }

    /**
     * Both startForResult variants deliver the login result under requestCode to the given
     * activity or support fragment, with RESULT_OK and the extras set in loginWithShare.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), UserLoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    private TextView policyText;
    private CheckBox policyCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_user_login_activity_layout);

        policyCheckBox = findViewById(R.id.policy_check_cb);
        policyText = findViewById(R.id.policy_tv);

        setupProtocolText();

        // Both buttons read the checkbox at tap time, so ticking it later enables login without
        // rebuilding the listeners.
        findViewById(R.id.weixin_tv).setOnClickListener(v -> {
            if (policyCheckBox.isChecked()) {
                loginWithShare(ShareMedia.WEIXIN);
            } else {
                ToastUtil.showLong("请阅读并同意用户协议与隐私政策");
            }
        });

        findViewById(R.id.qq_tv).setOnClickListener(v -> {
            if (policyCheckBox.isChecked()) {
                loginWithShare(ShareMedia.QQ);
            } else {
                ToastUtil.showLong("请阅读并同意用户协议与隐私政策");
            }
        });

        findViewById(R.id.close_iv).setOnClickListener(v -> finish());
    }

    private void setupProtocolText() {
        String user = getString(R.string.wallpaperdd_protocol_user);
        String privacy = getString(R.string.wallpaperdd_protocol_privacy);
        // The format string receives both link titles, and their positions are then looked up in
        // the finished text.
        String policy = getString(R.string.wallpaperdd_login_protocol_text, user, privacy);
        SpannableStringBuilder span = new SpannableStringBuilder(policy);

        // Each span starts one character before its title and ends one after it, so a character on
        // each side is clickable too. A title of length 4 found at index 5 covers indices 4
        // through 9. Only the first occurrence is used.
        span.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolUser(UserLoginActivity.this);
            }
        }, false), policy.indexOf(user) - 1, policy.indexOf(user) + user.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolPrivacy(UserLoginActivity.this);
            }
        }, false), policy.indexOf(privacy) - 1, policy.indexOf(privacy) + privacy.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        policyText.setText(span);
        // A transparent highlight stops a coloured background flashing on the tapped link.
        policyText.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        // 该方法必须调用，否则点击超链接无响应
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loginWithShare(ShareMedia token) {
        // Shows a progress dialog before the login call; the success handler below closes it.
        WallpaperLoginUtils.showLoginDialog(mActivity);
        // Only success is handled here. The result is OK with the user (the chat, which starts this screen by
        // its action, logs him in with it), and then this screen closes.
        WallpaperLoginUtils.getInstance().login(mActivity, token, new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                WallpaperLoginUtils.closeLoginDialog();
                // Reads the just-stored user from the login utility. The numeric id is sent as a
                // string under "suid", the token under "openkey" and the name under "nickname".
                UserData user = WallpaperLoginUtils.getInstance().getUserData();
                UserLoginActivity.this.setResult(RESULT_OK, new Intent().putExtra("nickname", user.getName())
                        .putExtra("openkey", user.getUtoken()).putExtra("suid", String.valueOf(user.getSuid())));
                UserLoginActivity.this.finish();
            }
        });
    }
}
