/*
 * Detects which vendor system a device runs from three signals: system properties read by running
 * the getprop shell command, the package names of activities that answer the home intent, and
 * Build.BRAND. The private helpers getSystemProperty and hasHomeLauncher do the lookups. The
 * public checks are thin wrappers that pass them a fixed property key or launcher package. No
 * state is kept between calls, so each check repeats its process launch or package query.
 */
package com.soldaren.wallpaper.ddlockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.soldaren.common.log.DDLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 存放有关设备信息的方法
 * Methods for getting specific Android device information.
 */
 
@SuppressWarnings("deprecation")
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";

    /**
     * 获取指定属性的值
     * @param propName 所要获取属性值的属性名
     * @return 属性值
     */
    private static String getSystemProperty(Context context, String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Only the first line of the command's output is read; if the process prints nothing,
            // readLine returns null and that null goes back to the caller.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            DDLog.e(TAG, "Unable to read sysprop " + propName);
            // Any IOException, whether starting the process or reading from it, yields null;
            // getEMUIVersion maps that to 0, while getMIUIVersion hands it on unchanged.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DDLog.d(TAG, "Exception while closing InputStream");
                }
            }
        }
        return line;
    }

    private static boolean hasHomeLauncher(Context context, String pkgName) {
    	final PackageManager pm = context.getPackageManager();
    	final Intent kIntent = new Intent(Intent.ACTION_MAIN);
    	kIntent.addCategory(Intent.CATEGORY_HOME);
    	// With the home category, this lists every installed home activity, not only the current
    	// default launcher, so a true result means the package is installed as a home app, not
    	// that it is the active one.
    	List<ResolveInfo> resolveInfos = pm.queryIntentActivities(kIntent, PackageManager.MATCH_DEFAULT_ONLY);
    	for (ResolveInfo info : resolveInfos) {
    		String launcherName = info.activityInfo != null ? info.activityInfo.packageName : null;
    		// Package names are compared ignoring case, and entries without activityInfo are
    		// skipped.
    		if (launcherName != null && launcherName.equalsIgnoreCase(pkgName)) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * 获取emui（华为设备）的版本号，无法解析时返回0
     */
    public static float getEMUIVersion(Context context) {
    	String emui = getSystemProperty(context, "ro.build.version.emui");
    	if (emui == null) {
    		return 0;
    	}
    	// Stripping the prefix lets the number parse; e.g. the prefixed form of 4.1 becomes "4.1"
    	// and gives 4.1f, while a value such as "5.0.1" has two dots, throws NumberFormatException
    	// and falls to 0.
    	if (emui.startsWith("EmotionUI_")) {
    		emui = emui.replace("EmotionUI_", "");
    	}
    	
    	float version = 0;
    	try {
    		version = Float.parseFloat(emui);
    	} catch (NumberFormatException e) {
    		version = 0;
    	}
    	
    	return version;
    }
    
    public static String getMIUIVersion(Context context) { 	
    	// Returns the raw property string, or null if the command failed; no parsing is done.
    	return getSystemProperty(context, "ro.miui.ui.version.code");
    }
    
    public static boolean isEMUI(Context context) {
    	return hasHomeLauncher(context, "com.huawei.android.launcher");
    }
    
    public static boolean isMIUI(Context context) {
    	return hasHomeLauncher(context, "com.miui.home");
    }
    
    public static boolean isMeizuDevice() {
    	return "meizu".equalsIgnoreCase(Build.BRAND);
    }
    
    public static boolean isOppo(Context context) {
    	// Needs both the brand match and the vendor launcher to be installed, unlike the other
    	// brand checks, which read Build.BRAND alone and need no Context.
    	return "OPPO".equalsIgnoreCase(Build.BRAND) && hasHomeLauncher(context, "com.oppo.launcher");
    }
    
    /**
     * 判断设备是否是vivo手机
     */
    public static boolean isVivo() {
    	return "vivo".equalsIgnoreCase(Build.BRAND);
    }
}
