/*
 * Passes a local image file to a system app so the user can set it as wallpaper. Both public
 * methods first check the context, the path and that the file exists. DeviceUtil brand checks then
 * choose between an ACTION_ATTACH_DATA chooser limited to one package and a fixed theme-manager
 * wallpaper activity. Either way the file goes in as a JPEG content URI through FileProviderUtil.
 */
package com.soldaren.wallpaper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.soldaren.common.utils.DeviceUtil;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.FileUtil;

import java.io.File;

public class SetWallpaperUtil {
	private static final String MIME_TYPE_KEY= "mimeType"; //表示设置壁纸时mimeType的键值
	private static final String MIME_TYPE_JPEG = "image/jpeg";

	/**
	 * Returns true once the chooser starts and false when anything throws; an empty pkg leaves the
	 * chooser open to any app accepting attach-data.
	 */
	private static boolean attachToPackage(Context context, File file, String pkg) {
		try {
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			FileProviderUtil.setIntentDataAndType(intent, MIME_TYPE_JPEG, file, true);
			intent.putExtra(MIME_TYPE_KEY, MIME_TYPE_JPEG);
			if (!StringUtils.isEmpty(pkg)) {
				intent.setPackage(pkg);
			}
			context.startActivity(Intent.createChooser(intent, "系统设置"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 调用系统应用设置壁纸
	 * @param context 上下文 context
	 * @param filePath 要设置为壁纸的图片文件路径
	 */
	public static void setWallpaper(Context context, String filePath) {
		if (context == null || TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		if (!FileUtil.fileExists(file)) {
			return;
		}
		// Each brand check maps to a gallery package. A device matching none of the four checks
		// gets no action, and the void return gives the caller no signal.
		if (DeviceUtil.isHuawei()) {
			attachToPackage(context, file, "com.android.gallery3d");
		} else if (DeviceUtil.isXiaomi()) {
			openMiuiWallpaperDetail(context, file);
		} else if (DeviceUtil.isOppo()) {
			attachToPackage(context, file, "com.coloros.gallery3d");
		} else if (DeviceUtil.isVivo()) {
			attachToPackage(context, file, "com.vivo.gallery");
		}
	}

	public static boolean sysSetWallpaper(Context context, String filePath, String pkg) {
		if (context == null || TextUtils.isEmpty(filePath)) {
			return false;
		}
		File file = new File(filePath);
		if (!FileUtil.fileExists(file)) {
			return false;
		}
		// On the device type routed to the theme-manager activity, the pkg argument is ignored.
		if (DeviceUtil.isXiaomi()) {
			return openMiuiWallpaperDetail(context, file);
		} else {
			return attachToPackage(context, file, pkg);
		}
	}

	private static boolean openMiuiWallpaperDetail(Context context, File file) {
		try {
			Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
			FileProviderUtil.setIntentDataAndType(intent, MIME_TYPE_JPEG, file, true);
			intent.putExtra(MIME_TYPE_KEY, MIME_TYPE_JPEG);
			// With an explicit component, startActivity throws if that activity is absent, and the
			// method returns false.
			intent.setComponent(new ComponentName("com.android.thememanager",
					"com.android.thememanager.activity.WallpaperDetailActivity"));
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
