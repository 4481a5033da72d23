/*
 * Reads and changes screen brightness in two ways: the system-wide setting through
 * Settings.System, and the brightness of a single activity window through its layout params. The
 * settings calls print any exception and carry on. Readers then fall back to 0 or false, and
 * writers leave the setting as it was.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

public class BrightnessTools {
	/**
	 * Returns 0 when the setting cannot be read.
	 */
	public static int getScreenBrightness(Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
							resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}

	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
							Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

	//需要设置修改System的权限
	public static void saveBrightness(ContentResolver resolver, int brightness) {
		try {
			Uri uri = Settings.System.getUriFor("screen_brightness");
			Settings.System.putInt(resolver, "screen_brightness", brightness);
			resolver.notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps the 0–255 setting scale onto the window's 0.0–1.0 range, e.g. 128 × (1/255) gives
		// about 0.502.
		lp.screenBrightness = (float) brightness * (1f / 255f);
		Log.d("lxy", "set  lp.screenBrightness == " + lp.screenBrightness);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Any exception from the write is printed and ignored, so the mode stays as it was on failure.
	 */
	public static void stopAutoBrightness(Activity activity) {
		try {
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
