/*
 * Subclass of the common CircleImageView that adds nothing; its three constructors pass straight
 * to the parent so the view can be inflated from layouts under this name.
 */
package com.belrolia.mengliao.timchat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像：与commonUtils.CircleImageView相同，会话列表使用此名称
 */
public class CircleImageView extends com.belrolia.mengliao.commonUtils.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
