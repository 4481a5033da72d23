/*
 * Builds a full-screen login popup from the wallpaperdd_popup_user_login_layout layout and records
 * which button closed it. The login_by_wechat and login_by_qq buttons close the popup only when
 * the policy checkbox is ticked; otherwise they show a toast and the popup stays open. The
 * no_login button and a tap on the root view close it whatever the checkbox says. After dismissal
 * the caller reads getClilckID to learn the choice. setupProtocolText turns the agreement sentence
 * into two tappable links that open the user and privacy protocol pages.
 */
package com.soldaren.wallpaper.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldaren.common.ui.view.BasePopupWindow;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.MyWebViewActivity;

/**
 * 登录界面的登陆窗口
 */
public class UserLoginPopup extends BasePopupWindow {
    private Context context;
    private View rootView;
    private View contentView;
    private CheckBox policyCheckBox;
    private TextView policyText;

    /**
     * Starts at -1 and is never reset, so it holds the id of the last button that closed this
     * instance.
     */
    private int clickedId = -1;

    public UserLoginPopup(Context context) {
        super(context);
        this.context = context;

        // The layout is inflated without a parent, so its size comes from setContentView and the
        // MATCH_PARENT width and height set below.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.wallpaperdd_popup_user_login_layout, null);
        View wechatLoginBtn = rootView.findViewById(R.id.login_by_wechat);
        contentView = rootView;
        policyCheckBox = contentView.findViewById(R.id.policy_check_cb);
        policyText = rootView.findViewById(R.id.policy_tv);
        // Must run after policyText is looked up, because it writes the spanned text into that
        // view.
        setupProtocolText();

        wechatLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickedId is set before dismiss, so anything that reads getClilckID once the
                // popup closes already sees the chosen button.
                if (policyCheckBox.isChecked()) {
                    clickedId = R.id.login_by_wechat;
                    dismiss();  // 响应点击事件之后，再退出
                } else {
                    ToastUtil.showLong("请阅读并同意用户协议与隐私政策");
                }
            }
        });
        rootView.findViewById(R.id.login_by_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (policyCheckBox.isChecked()) {
                    clickedId = R.id.login_by_qq;
                    dismiss();  // 响应点击事件之后，再退出
                } else {
                    ToastUtil.showLong("请阅读并同意用户协议与隐私政策");
                }
            }
        });
        // Skipping login needs no policy consent, unlike the two login buttons.
        rootView.findViewById(R.id.no_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedId = R.id.no_login;
                dismiss();
            }
        });

        TextView uploadNoticeTV = (TextView)rootView.findViewById(R.id.upload_notice_text);
        // Html.fromHtml turns the br tags into line breaks and the font tag into red text for the
        // third rule.
        uploadNoticeTV.setText(Html.fromHtml("请注意:<br/>" +
                "1. 清晰无水印，分辨率不得低于480*800；<br/>" +
                "2. 鼓励原创作品；<br/>" +
                "<font color=\"red\">3. 严禁上传色情反动等违规内容，违者封禁追责。</font>"));

        // A tap that reaches the root outside its child views closes the popup without touching
        // clickedId.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(rootView);

        // 显示参数
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        // An empty ColorDrawable draws nothing, so only the layout's own colours show behind the
        // content.
        setBackgroundDrawable(new ColorDrawable());
        // 显示动画
        setAnimationStyle(R.style.Common_Animation_PopupWindow_Center);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Returns the view id of the button that last closed the popup, or -1 if none has.
     */
    public final int getClilckID() {
        return clickedId;
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    /**
     * After this the popup must not be reused, because the protocol links and setupProtocolText
     * both read context.
     */
    public void onDestroy() {
        context = null;
        rootView = null;
    }

    /**
     * Formats the full sentence with both protocol names, finds each name in the result and covers
     * it with a ProtocolClickableSpan that opens the matching page through MyWebViewActivity.
     */
    private void setupProtocolText() {
        String privacyUserString = context.getString(R.string.wallpaperdd_protocol_user);
        String privacyPrivacyString = context.getString(R.string.wallpaperdd_protocol_privacy);
        String totalString = context.getString(R.string.wallpaperdd_login_protocol_text, privacyUserString, privacyPrivacyString);

        SpannableStringBuilder style = new SpannableStringBuilder(totalString);
        ProtocolClickableSpan userClickSpan = new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolUser(context);
            }
        }, false);
        // The span runs from one character before the name to one after it. For example, a name at
        // index 7 with length 4 gives the span [6, 12), which also takes in the character on each
        // side.
        style.setSpan(userClickSpan, totalString.indexOf(privacyUserString) - 1, totalString.indexOf(privacyUserString) + privacyUserString.length() + 1,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        ProtocolClickableSpan privacyClickSpan = new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebViewActivity.startProtocolPrivacy(context);
            }
        }, false);
        style.setSpan(privacyClickSpan, totalString.indexOf(privacyPrivacyString) - 1, totalString.indexOf(privacyPrivacyString) + privacyPrivacyString.length() + 1,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        ProtocolClickableSpan testClickSpan = new ProtocolClickableSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, false);
        style.setSpan(testClickSpan, totalString.length() - 1, totalString.length() - 1,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the spans. The transparent highlight colour hides the
        // selection tint that would otherwise flash when a link is tapped.
        policyText.setText(style);
        policyText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * When appear is true, fades the target's background from clear to 60% black over 150 ms; at
     * the end the alpha is 0.6 × 255 = 153. When appear is false, it closes the popup through the
     * base dismiss.
     */
    private void animateDim(boolean appear, View target) {
        if (target == null) {
            return;
        }

        if (appear) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 0.6f).setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alphaValue = ((Float) (animation.getAnimatedValue())).floatValue();
                    target.setBackgroundColor(Color.argb((int) (alphaValue * 255), 0, 0, 0));
                }
            });
            animator.start();
            return;
        }

        super.dismiss();
    }

}
