/*
 * Abstracts the analytics backend that StatisticsHelper creates lazily and calls for
 * initialization, lifecycle tracking, paired page start and end, custom events with optional
 * parameters or a number, and error reports.
 */
package com.soldaren.common.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

interface StatisticsEngine {
	void preInit(Context context);

	void init(Context context);

	void init(Context context, String appKey, String channel, String pushSecret);

	void setDebugMode(boolean debug);

	void onResume(Context context);

	void onPause(Context context);

	void onPageStart(String pageName);

	void onPageEnd(String pageName);

	void onKillProcess(Context context);

	void onEvent(Context context, String id);

	void onEvent(Context context, String id, String label);

	/**
	 * Takes a HashMap, which StatisticsHelper supplies after renaming reserved keys and dropping
	 * null entries.
	 */
	void onEvent(Context context, String id, HashMap<String, String> param);

	void onEventValue(Context context, String id, Map<String, String> param, int value);

	void reportError(Context context, String error);

	void reportError(Context context, Throwable e);
}
