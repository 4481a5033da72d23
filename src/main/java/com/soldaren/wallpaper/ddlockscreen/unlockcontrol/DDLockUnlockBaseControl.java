/*
 * Abstract RelativeLayout base for lock-screen unlock controls. Subclasses must implement the four
 * protected hooks. No method here calls them, so when each one runs is left to the subclass.
 */
package com.soldaren.wallpaper.ddlockscreen.unlockcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 锁屏
 * <p>
 * 解屏 抽象基类
 */
public abstract class DDLockUnlockBaseControl extends RelativeLayout {
    /**
     * 完成锁屏
     */
    protected abstract void lock();

    /**
     * 完成解屏
     */
    protected abstract void unlock();

    /**
     * 锁屏动画
     */
    protected abstract void onLock();

    /**
     * 解屏动画
     */
    protected abstract void onUnlock();


    /**
     * These constructors only forward to RelativeLayout, so a subclass can be built in code or
     * inflated from XML.
     */
    public DDLockUnlockBaseControl(Context context) {
        super(context);
    }

    public DDLockUnlockBaseControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDLockUnlockBaseControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
