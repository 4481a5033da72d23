/*
 * A click listener that forwards a click to onNoDoubleClick only when more than the throttle
 * window (1000 ms by default) has passed since the last forwarded click.
 */
package com.belrolia.mengliao.im.ui.widgit.banner;

import android.view.View;

public abstract class BGAOnNoDoubleClickListener implements View.OnClickListener {
    private int mThrottleFirstTime = 1000;
    private long mLastClickTime = 0L;

    public BGAOnNoDoubleClickListener() {
    }

    public BGAOnNoDoubleClickListener(int throttleFirstTimeMilliSeconds) {
        mThrottleFirstTime = throttleFirstTimeMilliSeconds;
    }

    @Override
    public void onClick(View view) {
        long nowTime = System.currentTimeMillis();
        // The window is measured from the last accepted click: with 1000 ms, clicks at t=0 and
        // t=900 give one call, and a click at t=1001 gives another.
        if (nowTime - mLastClickTime > mThrottleFirstTime) {
            mLastClickTime = nowTime;
            onNoDoubleClick(view);
        }
    }

    public abstract void onNoDoubleClick(View view);
}
