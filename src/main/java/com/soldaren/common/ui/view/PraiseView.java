/*
 * Shows a small popup of text centered above an anchor view. The popup then floats upward while
 * fading out, and is dismissed when the animation ends. Text and color are set on the single
 * TextView before show is called.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点赞后在控件上方飘起并淡出的文字（如"+1"）
 */
public class PraiseView extends PopupWindow {
    private static final long DURATION = 800;
    private final TextView textView;

    public PraiseView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(Color.argb(0xFF, 0xFF, 0x6C, 0x88));
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        // The popup neither takes focus nor receives touches, so taps go to the views underneath.
        setTouchable(false);
        // With no background drawable, only the text itself is visible.
        setBackgroundDrawable(null);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * 在anchor的上方显示，yOffset为相对anchor顶部的偏移
     */
    public void show(View anchor, int yOffset) {
        // An anchor that is not attached to a window has no token to show a popup against, so the
        // call is ignored.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // Measured here because the popup has not been laid out yet, and its size is needed for
        // positioning.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        // showAsDropDown offsets from the anchor's bottom-left corner. Subtracting the anchor and
        // text heights puts the bottom of the text at the top of the anchor. An anchor of 100x40,
        // text of 30x20 and yOffset 0 give x 35 and y -60.
        int y = -anchor.getHeight() - textView.getMeasuredHeight() + yOffset;
        showAsDropDown(anchor, x, y);

        AnimationSet set = new AnimationSet(true);
        // The text rises by twice its own height over the 800 ms while alpha goes from 1 to 0.
        set.addAnimation(new TranslateAnimation(0, 0, 0, -textView.getMeasuredHeight() * 2));
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted to the view's queue instead of running inside the animation
                // callback. The isShowing check covers the window having been closed in the
                // meantime.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(set);
    }
}
