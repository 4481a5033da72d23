/*
 * A clickable span for links in protocol text: it passes taps on to a supplied listener, ignoring
 * them when the listener is null, and draws the link in the app theme color, underlined only when
 * asked.
 */
package com.soldaren.wallpaper.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.wallpaper.R;

/**
 * 隐私协议中对应服务条款和隐私政策的点击手势span
 */
public class ProtocolClickableSpan extends ClickableSpan {
    private View.OnClickListener clickListener;
    /**
     * 超链接是否显示下划线
     */
    private boolean underlined = false;

    public ProtocolClickableSpan(View.OnClickListener clickListener, boolean underlined) {
        this.clickListener = clickListener;
        this.underlined = underlined;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(BaseApplicatoin.getContext().getResources().getColor(R.color.common_theme_color));
        ds.setUnderlineText(underlined);
    }
}
