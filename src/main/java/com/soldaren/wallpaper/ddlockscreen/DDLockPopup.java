/*
 * Bottom popup shown after setting a lock screen, with one action button whose target depends on
 * the last mode method called. normalMode and permissionRequestedMode both rewrite the three texts
 * and the permissionMode flag, and the click handler reads that flag. Both buttons dismiss the
 * popup; the action button does so before starting its screen.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.wallpaper.R;

/**
 * 设为锁屏后在详情页底部弹出的提示.
 * normalMode: 锁屏已开启, 按钮进入锁屏设置 (密码等);
 * permissionRequestedMode: 没有悬浮窗权限, 按钮进入系统的悬浮窗权限设置.
 */
public class DDLockPopup extends PopupWindow {
	private final Activity activity;
	private final TextView titleText;
	private final TextView messageText;
	private final TextView actionButton;
	/**
	 * Starts false, so a popup shown without calling either mode method behaves as normal mode on
	 * click.
	 */
	private boolean permissionMode = false;

	public DDLockPopup(Activity activity) {
		this.activity = activity;
		View view = View.inflate(activity, R.layout.wallpaperdd_ddlock_popup, null);
		titleText = (TextView) view.findViewById(R.id.ddlock_popup_title_tv);
		messageText = (TextView) view.findViewById(R.id.ddlock_popup_message_tv);
		actionButton = (TextView) view.findViewById(R.id.ddlock_popup_action_tv);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (permissionMode) {
					openOverlayPermission();
				} else {
					DDLockPopup.this.activity.startActivity(new Intent(DDLockPopup.this.activity, DDLockSettingsActivity.class));
				}
			}
		});
		view.findViewById(R.id.ddlock_popup_close_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Translucent background colour from resources; setFocusable(true) below lets the popup
		// take key events such as Back.
		setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.wallpaperdd_translucent)));
		setFocusable(true);
	}

	/**
	 * 锁屏已设置成功
	 */
	public void normalMode() {
		permissionMode = false;
		titleText.setText("已设为锁屏壁纸");
		messageText.setText("可以在锁屏设置中设置图案或数字密码");
		actionButton.setText("锁屏设置");
	}

	/**
	 * 缺少悬浮窗权限, 锁屏无法显示
	 */
	public void permissionRequestedMode() {
		permissionMode = true;
		titleText.setText("需要开启悬浮窗权限");
		messageText.setText("锁屏需要「显示悬浮窗」权限，开启后再设置一次");
		actionButton.setText("去开启");
	}

	private void openOverlayPermission() {
		try {
			// ACTION_MANAGE_OVERLAY_PERMISSION with a package URI opens this app's overlay switch;
			// on systems without that screen the launch throws.
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName()));
			activity.startActivity(intent);
		} catch (Exception e) {
			// Falls back to the system app list; the hint text it returns is ignored here, so no
			// hint is shown.
			DDLockCommonUtils.openSystemAppsList(activity);
		}
	}
}
