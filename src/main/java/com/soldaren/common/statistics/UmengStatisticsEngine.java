/*
 * Implements the statistics engine by forwarding each call to the UMConfigure and MobclickAgent
 * SDK classes. init configures the SDK only if it is not yet initialized, but always applies
 * encryption, logging off and per-process statistics. It selects manual page collection only in
 * the main process, found by matching the current process name to the package name. Event calls
 * pass the application context rather than the given one.
 */
package com.soldaren.common.statistics;

import android.app.ActivityManager;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UmengStatisticsEngine implements StatisticsEngine {

	/**
	 * 判断当前进程是否是主进程(进程名和包名相同)
	 * @param context context
	 * @return 是否是主进程
	 */
	private boolean isMainProcess(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		// Any missing system data makes this report not-main, so the page collection mode is then
		// left unset.
		if (am == null) {
			return false;
		}

		String processName = null;
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
		if (runningAppProcesses == null) {
			return false;
		}
		// The last entry whose pid matches wins. With no match processName stays null and the
		// check below returns false.
		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
			if (appProcess.pid == pid) {
				processName = appProcess.processName;
			}
		}

		if (processName == null) {
			return false;
		}

		return processName.equals(context.getPackageName()); // 主进程的进程名等于包名
	}

	@Override
	public void preInit(Context context) {
		// Guarded by the init status, so pre-initialization is skipped once full initialization
		// has happened.
		if (!UMConfigure.getInitStatus()) {
			Context applicationContext = context.getApplicationContext();
			UMConfigure.preInit(applicationContext, null, null);
		}
	}

	@Override
	public void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	@Override
	public void init(Context context) {
		// Delegates with null key, channel and push secret, so it shares the init-once check and
		// the settings applied below.
		init(context, null, null, null);
	}

	@Override
	public void setDebugMode(boolean debug) {
		UMConfigure.setLogEnabled(debug);
	}

	@Override
	public void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context.getApplicationContext(), id);
	}

	@Override
	public void init(Context context, String appKey, String channel, String pushSecret) {
		if (!UMConfigure.getInitStatus()) {
			UMConfigure.init(context.getApplicationContext(), appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
		}

		UMConfigure.setEncryptEnabled(true); // 加密传输
		// Runs after StatisticsHelper.init has already called setDebugMode, so logging is off
		// after init whatever debug value was passed. A later setDebugMode call can still turn it
		// on.
		UMConfigure.setLogEnabled(false); // 关闭debug信息
		UMConfigure.setProcessEvent(true); // 友盟统计sdk分进程统计
		if (isMainProcess(context)) {
			// 只在主进程设置页面采集模式
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL); // 统一采用手动统计方式
		}
	}

	@Override
	public void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onKillProcess(Context context) {
		MobclickAgent.onKillProcess(context);
	}

	@Override
	public void onEvent(Context context, String id, String label) {
		MobclickAgent.onEvent(context.getApplicationContext(), id, label);
	}

	@Override
	public void onEvent(Context context, String id, HashMap<String, String> param) {
		MobclickAgent.onEvent(context.getApplicationContext(), id, param);
	}

	@Override
	public void onEventValue(Context context, String id, Map<String, String> param, int value) {
		MobclickAgent.onEventValue(context.getApplicationContext(), id, param, value);
	}

	@Override
	public void reportError(Context context, String error) {
		// Unlike the event methods, this passes the context to the SDK as given.
		MobclickAgent.reportError(context, error);
	}

	@Override
	public void reportError(Context context, Throwable e) {
		MobclickAgent.reportError(context, e);
	}
}
