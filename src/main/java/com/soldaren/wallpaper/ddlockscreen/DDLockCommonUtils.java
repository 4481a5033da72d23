/*
 * Opens the vendor and system settings screens that the lock-screen and auto-change setup pages
 * send users to. Every opener goes through startIntent, which turns any launch failure into false,
 * so a caller can try one screen after another until one opens. Fixed component names point at
 * specific vendor security apps, and standard Settings actions cover the developer, security and
 * app-list screens.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.ui.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ServerConfig;

/**
 * 锁屏 / 自动换壁纸 设置页用到的工具: 打开各手机系统的 自启动、悬浮窗、系统锁屏 等设置界面.
 * 每个 open 方法在界面打开时返回 true, 手机上没有该界面时返回 false.
 */
public class DDLockCommonUtils {
	private static final String TAG = DDLockCommonUtils.class.getSimpleName();

	/**
	 * Any exception from startActivity is logged and reported as false. That includes
	 * ActivityNotFoundException when no activity matches, and the error raised when a non-Activity
	 * context starts an activity without the new-task flag.
	 */
	private static boolean startIntent(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			DDLog.d(TAG, "can not start " + intent);
			return false;
		}
	}

	/**
	 * Builds an explicit intent for one package and class; if that app is not installed, the
	 * launch throws and the result is false.
	 */
	private static boolean startComponent(Context context, String pkg, String cls) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkg, cls));
		return startIntent(context, intent);
	}

	// 开发者选项 (MIUI 在此关闭系统锁屏)
	public static boolean openDeveloperOptions(Context context) {
		return startIntent(context, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
	}

	// 系统锁屏方式设置
	public static boolean openSystemLockSettings(Context context) {
		return startIntent(context, new Intent(Settings.ACTION_SECURITY_SETTINGS));
	}

	public static boolean openMIUIAutoStartManagement(Context context) {
		return startComponent(context, "com.miui.securitycenter",
				"com.miui.permcenter.autostart.AutoStartManagementActivity");
	}

	public static boolean openHuaweiAutoStartManagement(Context context) {
		return startComponent(context, "com.huawei.systemmanager",
				"com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
	}

	public static boolean openOppoAutoStart(Context context) {
		return startComponent(context, "com.coloros.safecenter",
				"com.coloros.safecenter.permission.startup.StartupAppListActivity");
	}

	// vivo i管家
	public static boolean openVivoCenter(Context context) {
		// getLaunchIntentForPackage returns null when the package is missing or has no launcher
		// entry, so that case answers false without trying a launch.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
		if (intent == null) {
			return false;
		}
		return startIntent(context, intent);
	}

	public static boolean opoenMIUIPermissionEditor(Context context) {
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.putExtra("extra_pkgname", context.getPackageName());
		return startIntent(context, intent);
	}

	public static boolean openHuaweiFloatingWindow(Context context) {
		return startComponent(context, "com.huawei.systemmanager",
				"com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
	}

	public static boolean openHuaweiNotifManagement(Context context) {
		return startComponent(context, "com.huawei.systemmanager",
				"com.huawei.notificationmanager.ui.NotificationManagmentActivity");
	}

	public static boolean openFlymeAppDetails(Context context) {
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.putExtra("packageName", context.getPackageName());
		return startIntent(context, intent);
	}

	/**
	 * 打开系统的应用列表, 返回给用户的操作提示; 打不开时返回 null, 不显示提示.
	 */
	public static String openSystemAppsList(Context context) {
		// The app-list screen is tried first; if it opens, the hint tells the user to find this
		// app by name among the others.
		if (startIntent(context, new Intent(Settings.ACTION_APPLICATION_SETTINGS))) {
			return "找到「" + CommonUtils.getAppName() + "」\n允许自启动和后台运行\n完成后按手机返回键";
		}
		// The fallback is this app's own details page, which already shows the app, so its hint
		// leaves out the finding step.
		if (startIntent(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + context.getPackageName())))) {
			return "允许自启动和后台运行\n完成后按手机返回键";
		}
		return null;
	}

	/**
	 * 打开设置教程页, type 为教程的分项 (syslock / sysmgr / floatwnd).
	 */
	public static void openTutorial(Context context, String type) {
		// The host comes from the "help_domain" server config entry, and type is appended
		// unescaped to the query string.
		String url = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/guide.php?type=" + type;
		Intent intent = new Intent(context, BdImgActivity.class);
		intent.putExtra("url", url);
		// The result of startIntent is dropped, so a failed launch is only logged.
		startIntent(context, intent);
	}
}
