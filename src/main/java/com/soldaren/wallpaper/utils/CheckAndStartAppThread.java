/*
 * Polls once a second, for up to 120 checks, until a given package is installed, then launches it
 * and reports an activation event to statistics. A static set of package names stops a second
 * thread from polling the same package while one is running. The name is removed when the loop
 * ends, whether or not the app was found.
 */
package com.soldaren.wallpaper.utils;

import android.content.Intent;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;
import java.util.HashSet;

public class CheckAndStartAppThread extends Thread {
	private static final String TAG = CheckAndStartAppThread.class.getSimpleName();
	private String packageName;
	private static HashSet<String> runningPackages = new HashSet<>();

	public CheckAndStartAppThread(String name) {
		packageName = name;
		DDLog.d(TAG, "getAEZipParser new thread.");
	}

	@Override
	public void run() {
		if (runningPackages.contains(packageName)) {
			DDLog.d(TAG, "same task exists! return!");
			return;
		} else {
			runningPackages.add(packageName);
		}

		DDLog.d(TAG, "new CheckAndStartAppThread starts!");
		// 120 checks with a one-second sleep between them give about two minutes of waiting.
		for (int i = 0; i < 120; i++) {
			if (CommonUtils.isAppInstalled(packageName)) {
				Intent intent = CommonUtils.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
				CommonUtils.getAppContext().startActivity(intent);
				HashMap<String, String> map = new HashMap<>();
				map.put("status", "activated");
				map.put("name", packageName);
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "EVENT_DOWNLOAD_APP", map);
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			DDLog.d(TAG, "check " + (i + 1) + "times");
		}

		runningPackages.remove(packageName);
	}
}
