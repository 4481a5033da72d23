/*
 * Singleton that covers the screen with a view added to the window manager of the activity given
 * on first use, so touches land on that view while locked. The locked flag pairs lock with unlock:
 * lock adds the view only when not locked, and unlock removes it only when locked, so repeated
 * calls do not add or remove twice.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 拦截触摸事件的类，用单例模式实现，在锁屏时禁止一切触摸事件
 * 有状态 locked，只有在锁屏情况下才拦截触摸事件
 * 必须在解锁时调用 unlock 方法解除锁定状态
 */
@Deprecated
public class LockLayer {

	/**
	 * Created by the first getInstance call; activities passed later are ignored, so the layer
	 * stays bound to the first activity's window manager.
	 */
	private static LockLayer instance;

	private Activity activity;

	private LayoutParams layoutParams;

	private WindowManager windowManager;

	private boolean locked;

	private View lockView;

	private LockLayer(Activity activity) {
		this.activity = activity;
		initLayout();
	}

	private void initLayout() {
		locked = false;
		this.lockView = new View(activity);
		this.windowManager = this.activity.getWindowManager();
        this.layoutParams = new LayoutParams();            //创建参数对象
        this.layoutParams.width = LayoutParams.MATCH_PARENT;                                //不需要过多的理会
        this.layoutParams.height = LayoutParams.MATCH_PARENT;                              //不需要过多的理会
        // A system-level window type, which places the view above ordinary application windows.
        this.layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;                                //窗口类型
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN 
        		| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; 
	}	
	
	public synchronized static LockLayer getInstance(Activity activity) {
		if (instance == null) {
			instance = new LockLayer(activity);
		}
		return instance;
	}

	/**
	 * 锁定触摸界面
	 */
	public synchronized void lock() {
		if (lockView != null && this.locked == false) {
			this.windowManager.addView(lockView, this.layoutParams);
		}
		this.locked = true;
	}

	/**
	 * Set before calling lock; unlock removes whichever view is set at that moment.
	 */
	public synchronized void setLockView(View view) {
		lockView = view;
	}

	// 解除锁定
	public synchronized void unlock() {
		if (this.windowManager != null && this.locked) {
			this.windowManager.removeView(lockView);
		}
		this.locked = false;
	}

}
