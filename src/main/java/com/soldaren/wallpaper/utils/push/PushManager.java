/*
 * Registers the app with the MiPush SDK and turns incoming push payloads into notifications or
 * activity launches. init must run first, because it stores the context that the push-history
 * helpers use to read preferences. A pass-through payload is parsed from JSON, checked against a
 * history of the last ten shown album ids and reported as a statistics event. If the id is new,
 * the payload is also shown as a notification and added to that history. A clicked notification's
 * payload is parsed and launches SplashActivity with the album id.
 */
package com.soldaren.wallpaper.utils.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.ui.SplashActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public enum PushManager {
	@SuppressLint("StaticFieldLeak")
	Ins;

	private static final String TAG = "PushManager";
	private Context context;
	private static final String HISTORY_KEY = "push_histroy";
	private static final int NOTIFICATION_ID = 1924;

	public static final String WALLPAPER_MIPUSH_APP_ID = "YOUR_WALLPAPER_MIPUSH_APP_ID";
	public static final String WALLPAPER_MIPUSH_APP_KEY = "YOUR_WALLPAPER_MIPUSH_APP_KEY";
	public static final String VIDEODESK_MIPUSH_APP_ID = "YOUR_VIDEODESK_MIPUSH_APP_ID";
	public static final String VIDEODESK_MIPUSH_APP_KEY = "YOUR_VIDEODESK_MIPUSH_APP_KEY";


	PushManager() {
	}

	/**
	 * Keeps the given context for later preference access, but registers with its application
	 * context.
	 */
	public void init(@NonNull Context context) {
		this.context = context;
		registerMiPush(context.getApplicationContext());
	}

	private void registerMiPush(Context context) {
		// The app id and key pair is chosen by the app variant that is running.
		if (BaseApplicatoin.isWallpaperApp()) {
			MiPushClient.registerPush(context, WALLPAPER_MIPUSH_APP_ID, WALLPAPER_MIPUSH_APP_KEY);
		} else {
			MiPushClient.registerPush(context, VIDEODESK_MIPUSH_APP_ID, VIDEODESK_MIPUSH_APP_KEY);
		}

//这里设置log打印
		Logger.setLogger(context, new LoggerInterface() {

			// SDK log output is forwarded to DDLog under this class's tag; the tag setter is
			// ignored.
			@Override
			public void setTag(String tag) {
				// ignore
			}

			@Override
			public void log(String content, Throwable t) {
				DDLog.d(TAG, "log: " + content);
			}

			@Override
			public void log(String content) {
				DDLog.d(TAG, "log: " + content);
			}
		});
	}

	/**
	 * 检查是否已经收到过了
	 */
	private boolean isPushRecorded(int id) {
		// History is a semicolon-separated list of ids, and an id counts as recorded only when it
		// equals a whole entry, so "4;3;2" matches 3 but not 34.
		String historyRecord = SPUtil.loadPrefString(context, HISTORY_KEY);
		if (historyRecord == null || historyRecord.length() == 0) {
			return false;
		} else {
			String[] array = historyRecord.split(";");
			String idStr = String.valueOf(id);
			for (String item : array) {
				if (idStr.equalsIgnoreCase(item)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Expects JSON with push_album_id as a numeric string plus push_title and push_desp. A missing
	 * key or a non-numeric id throws before any event is sent; the exception is caught and logged,
	 * and nothing is shown or reported.
	 */
	public void dealWithCustomMessage(Context context, String custom, String srcTag) {
		if (context == null || custom == null) {
			return;
		}
		try {
			JSONObject customJson = new JSONObject(custom);
			String albumId = customJson.getString("push_album_id");
			int albumIdInt = Integer.valueOf(albumId);
			HashMap<String, String> map = new HashMap<>();
			map.put("push_id", String.valueOf(albumIdInt));
			String title = customJson.getString("push_title");
			String desp = customJson.getString("push_desp");

			// Both branches send the same event for the source tag, with show set to "true" or
			// "false"; tags other than "xiaomi" and "umeng" send no event.
			if (isPushRecorded(albumIdInt) == false) {
				map.put("show", "true");
				if ("xiaomi".equalsIgnoreCase(srcTag)) {
					StatisticsHelper.onEvent(context, "EVENT_MIPUSH_RECEIVED", map);
				} else if ("umeng".equalsIgnoreCase(srcTag)) {
					StatisticsHelper.onEvent(context, "EVENT_UMENG_PUSH_RECEIVED", map);
				}

				// 显示Notification
				SPUtil.savePrefInt(context, "PUSH_ALBUM_ID", albumIdInt);
				SPUtil.savePrefString(context, "PUSH_ALBUM_SRC", srcTag);

				Intent intent = new Intent(context, SplashActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Tapping the notification opens SplashActivity in a new task and dismisses the
				// notification.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setSmallIcon(CommonUtils.getLuancherIconId())
						.setContentTitle(title)
						.setContentText(desp)
						.setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
						.setTicker(title);

				//根据时间情况，确定声音和呼吸灯
				Calendar calendar = Calendar.getInstance();
				// The hour defaults to 10, which is inside the alert window, if no calendar is
				// returned.
				int hour = 10;
				if (calendar != null) {
					hour = calendar.get(Calendar.HOUR_OF_DAY);
				}
				// Sound, light and vibration are added only from 07:00 to 22:59, so the
				// notification is silent at night. The vibrate pattern waits 0 ms, vibrates for
				// 300, pauses for 500 and vibrates for 700.
				if (hour >= 7 && hour < 23) {
					builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					builder.setLights(Color.BLUE, 300, 300);
					builder.setVibrate(new long[]{0, 300, 500, 700});
				}

				Notification notify = builder.build();
				NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notifyMgr != null) {
					// Because the notification id is fixed, each new push replaces the previous
					// notification rather than stacking with it.
					notifyMgr.notify(NOTIFICATION_ID, notify);
				}

				// 记录本次推送信息
				recordPushHistory(albumIdInt);
			} else {
				map.put("show", "false");
				if ("xiaomi".equalsIgnoreCase(srcTag)) {
					StatisticsHelper.onEvent(context, "EVENT_MIPUSH_RECEIVED", map);
				} else if ("umeng".equalsIgnoreCase(srcTag)) {
					StatisticsHelper.onEvent(context, "EVENT_UMENG_PUSH_RECEIVED", map);
				}
			}

		} catch (Exception e) {
			DDLog.e(TAG, "dealWithCustomMessage: " + e.getMessage());
		}
	}

	/**
	 * Parses push_album_id from the clicked notification's JSON, saves it under PUSH_ALBUM_ID and
	 * launches SplashActivity with the id as an extra. If parsing fails, the error is logged and
	 * nothing starts.
	 */
	public void dealWithNotification(Context context, String extra) {
		if (context == null || extra == null) {
			return;
		}
		try {
			JSONObject customJson = new JSONObject(extra);
			String albumId = customJson.getString("push_album_id");
			int albumIdInt = Integer.valueOf(albumId);
            DDLog.d("dealWithNotification", "getInt: id = " + albumIdInt);
            SPUtil.savePrefInt(context, "PUSH_ALBUM_ID", albumIdInt);

            Intent intent = new Intent(context, SplashActivity.class);
			// NEW_TASK is required because the context may not be an activity. CLEAR_TOP with
			// SINGLE_TOP brings an existing SplashActivity forward instead of creating another one
			// on top of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("push_album_id", albumIdInt);
            DDLog.d("dealWithNotification", "startActivity");
			context.startActivity(intent);
		} catch (Exception e) {
			DDLog.e(TAG, "dealWithNotification: " + e.getMessage());
		}
	}

	/**
	 * Prepends the id and keeps at most ten entries, newest first.
	 */
	private void recordPushHistory(int id) {
		StringBuilder history = new StringBuilder(ConvertUtil.convertToString(SPUtil.loadPrefString(context,
				HISTORY_KEY), ""));

		// With an empty history, id 4 gives "4;", and split drops the trailing empty part; with
		// "3;2;1", id 4 gives "4;3;2;1".
		StringBuilder newHistory = new StringBuilder(String.valueOf(id) + ";" + history.toString());
		String[] array = newHistory.toString().split(";");
		// If prepending makes eleven entries, the list is rebuilt from the first ten, which drops
		// the oldest id.
		if (array.length > 10) {
			newHistory = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				if (i > 0) {
					newHistory.append(";");
				}
				newHistory.append(array[i]);
			}
		}
		SPUtil.savePrefString(context, HISTORY_KEY, newHistory.toString());
	}
}
