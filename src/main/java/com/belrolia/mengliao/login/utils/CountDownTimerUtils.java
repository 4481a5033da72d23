/*
 * Drives a resend countdown on a TextView. On each tick it disables clicks and shows the remaining
 * whole seconds, tinted with the color set through setTextColor. When time runs out, the view
 * shows its resend label and becomes clickable again.
 */
package com.belrolia.mengliao.login.utils;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {
    //用来控制控件 TextView mTextView
    private TextView mTextView;
    private int textColor;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * @param textView          传入的控件
     * @param millisInFuture    总时长
     * @param countDownInterval 间隔
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture,
                               long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) { //计时过程显示
        mTextView.setClickable(false);
        // Integer division truncates, so 59,800 ms left shows as "59 s".
        mTextView.setText(millisUntilFinished / 1000 + " s");
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(textColor);
        // The span covers the whole text, so the number and the unit share the color.
        spannableString.setSpan(span,0,spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() { //计时完毕时触发
        mTextView.setText("重新发送");
        mTextView.setClickable(true);
    }
}
