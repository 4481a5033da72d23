/*
 * Small device helpers: the model name comes from Build.MODEL, and dp conversion and the
 * fast-click check are passed straight to CommonUtils.
 */
package com.soldaren.wallpaper.utils;

import android.os.Build;
import android.view.View;

/**
 * 设备相关的工具方法。像素换算与防连点沿用 CommonUtils 的实现。
 */
public class DeviceUtils {

	/**
	 * 设备型号
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	public static int dp2px(float dpValue) {
		return CommonUtils.dip2px(dpValue);
	}

	/**
	 * 在 view 还未布局时测量它的自然宽高，测量后可读 getMeasuredWidth / getMeasuredHeight
	 */
	public static void measureView(View view) {
		// UNSPECIFIED with size 0 lets the view choose its own size on both axes; only the
		// measured size changes, not its layout.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}

	public static boolean isFastClick(long time) {
		return CommonUtils.isFastClick(time);
	}
}
