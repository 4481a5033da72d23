/*
 * A LinearLayout holding the lock screen's bottom buttons; setupButtons finds four image buttons
 * among its children by id and gives the camera button a click listener.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.soldaren.wallpaper.R;

/**
 * 锁屏界面底部的按钮容器
 */
public class LockScreenButtonPanel extends LinearLayout {
	
	public LockScreenButtonPanel(Context context) {
		super(context);
	}
	
	/**
	 * findViewById searches this panel's children, so it finds the buttons only once they have
	 * been added.
	 */
	private void setupButtons() {
		ImageButton btnCamera =  (ImageButton) findViewById(R.id.btn_camera);
		ImageButton btnLighter = (ImageButton) findViewById(R.id.btn_lighter);
		ImageButton btnNightMode = (ImageButton) findViewById(R.id.btn_night_mode);
		ImageButton btnOpenApp = (ImageButton) findViewById(R.id.btn_open_app);
		
		btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	public LockScreenButtonPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockScreenButtonPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
