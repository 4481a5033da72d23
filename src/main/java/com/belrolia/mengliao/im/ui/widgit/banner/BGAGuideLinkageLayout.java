/*
 * A FrameLayout that hands each touch event to every child in turn, not only the child under the
 * finger, so all stacked children see the same gesture.
 */
package com.belrolia.mengliao.im.ui.widgit.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BGAGuideLinkageLayout extends FrameLayout {

    public BGAGuideLinkageLayout(Context context) {
        super(context);
    }
    public BGAGuideLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BGAGuideLinkageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children are visited in index order, and an exception thrown by one child is printed so
        // that the remaining children still get the event.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            try {
                // 注意不要用return view.dispatchTouchEvent(ev);
                view.dispatchTouchEvent(ev);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // The event is always reported as consumed, whatever the children returned, so the rest of
        // the gesture keeps coming to this layout.
        return true;
    }
}
