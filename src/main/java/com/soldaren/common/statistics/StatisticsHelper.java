package com.soldaren.common.statistics;

import android.content.Context;

import com.soldaren.common.log.DDLog;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {
	private static final String TAG = "StatisticsHelper";

	/**
	 * Created lazily under the class lock so every caller shares one engine instance.
	 */
	private static StatisticsEngine engine;
	private static synchronized StatisticsEngine getEngine() {
		if (engine == null) {
			engine = new UmengStatisticsEngine();
		}
		return engine;
	}

	/**
	 * 获取配置参数
	 * @param context context
	 * @param key 配置项key
	 * @return value
	 */
	public static String getConfigParams(Context context, String key) {
		// Fixed values keyed case-insensitively; any other key returns null. Text values use
		// $name$-style placeholders filled in by callers.
		if ("second_base_url".equalsIgnoreCase(key)) {
			return "http://cdnwphlt.media-host.example";
		}

		if ("bdimg_search_url".equalsIgnoreCase(key)) {
			return "http://image.baidu.com/i?tn=wiseala&ie=utf8&from=index&fmpage=search&pos=top&active=1&word=%s#!search";
		}

		if ("upload_desc_hint_text".equalsIgnoreCase(key)) {
			return "写句话，更容易进热帖哦~";
		}

		if ("test_url".equalsIgnoreCase(key)) {
			return "http://ringcdn.media-host.example/wallpaper/thumb/t_31500.jpg";
		}

		if ("duo_ad_jar_url".equalsIgnoreCase(key)) {
			return "http://bbhlt.media-host.example/bb/jar/adsdk_0_10.jpg";
		}

		if ("share_pic_title".equalsIgnoreCase(key)) {
			return "竟然还有$name$这样的好图";
		}

		if ("share_pic_content".equalsIgnoreCase(key)) {
			return "我发现了一张美图“$name$”，点我设置成壁纸，很拉风哒";
		}

		if ("share_album_title".equalsIgnoreCase(key)) {
			return "$name$";
		}

		if ("share_album_content".equalsIgnoreCase(key)) {
			return "不好看算我输！高清套图“$name$”，全套$count$张。来自@美图乐园";
		}

		if ("share_post_title".equalsIgnoreCase(key)) {
			return "点开有惊喜 $name$";
		}

		if ("share_post_content".equalsIgnoreCase(key)) {
			return "$uploader$发布了一个新动态。来自@美图乐园";
		}

		if ("share_video_title".equalsIgnoreCase(key)) {
			return "我分享的$name$，绝对好看！";
		}

		if ("share_video_content".equalsIgnoreCase(key)) {
			return "这个$name$超好看，点我还能设置成桌面>>";
		}

		if ("share_comment_title".equalsIgnoreCase(key)) {
			return "$username$又发了一条神评，快来围观";
		}

		if ("share_comment_content".equalsIgnoreCase(key)) {
			return "$username$又发了一条神评，快来围观吧";
		}

		return null;
	}

	/**
	 * 初始化，同时设置debug模式
	 *
	 * @param context context
	 * @param debug false: 为生产环境，日志不会暴露到logcat true: 为调试测试
	 */
	public static void init(Context context, boolean debug) {
		// Debug mode is set before engine init, but the Umeng init then turns logging off again.
		setDebugMode(debug);
		getEngine().init(context);
	}

	/**
	 * 初始化，同时设置debug模式
	 *
	 * @param context context
	 * @param appKey 友盟的key
	 * @param channel app对应渠道
	 * @param pushSecret 友盟消息推送secret
	 * @param debug false: 为生产环境，日志不会暴露到logcat true: 为调试测试
	 */
	public static void init(Context context, String appKey, String channel, String pushSecret, boolean debug) {
		setDebugMode(debug);

		getEngine().init(context, appKey, channel, pushSecret);
	}

	/**
	 * 设置调试模式（打印SDK调试日志）
	 *
	 * @param debug false - not print; other print.
	 */
	public static void setDebugMode(boolean debug) {
		getEngine().setDebugMode(debug);
	}

	/**
	 * 记录Activity的生命周期，onResume时调用
	 */
	public static void onResume(Context context) {
		getEngine().onResume(context);
	}

	/**
	 * 记录Activity的生命周期，onPause时调用
	 */
	public static void onPause(Context context) {
		getEngine().onPause(context);
	}

	/**
	 * 页面开始
	 *
	 * @param pageName 页面名称
	 */
	public static void onPageStart(String pageName) {
		DDLog.d(TAG, pageName + "  onPageStart");
		getEngine().onPageStart(pageName);
	}

	/**
	 * 页面结束
	 *
	 * @param pageName - 与onPageStart对应的页面名称
	 */
	public static void onPageEnd(String pageName) {
		DDLog.d(TAG, pageName + "  onPageEnd");
		getEngine().onPageEnd(pageName);
	}

	/**
	 * 结束进程时调用
	 */
	public static void onKillProcess(Context context) {
		getEngine().onKillProcess(context);
	}

	/**
	 * 自定义事件
	 *
	 * @param id 事件id
	 */
	public static void onEvent(Context context, String id) {
		getEngine().onEvent(context, id);
	}

	/**
	 * 自定义事件，支持一个参数
	 *
	 * @param id 事件id
	 * @param label 标签名称
	 */
	public static void onEvent(Context context, String id, String label) {
		// label 为 null 时使用空串
		if (label == null) {
			label = "";
		}
		getEngine().onEvent(context, id, label);
	}

	/**
	 * 自定义事件，支持多个参数
	 *
	 * @param id 事件id
	 * @param param 事件参数 {(String key, String value)}
	 */
	public static void onEvent(Context context, String id, Map<String, String> param) {
		getEngine().onEvent(context, id, normalizeParams(param));
	}

	/**
	 * 自定义事件，支持多个参数，并附带一个数值
	 *
	 * @param id 事件id
	 * @param param 事件参数 {(String key, String value)}
	 * @param value 数值
	 */
	public static void onEventValue(Context context, String id, Map<String, String> param, int value) {
		getEngine().onEventValue(context, id, normalizeParams(param), value);
	}

	/**
	 * 上报错误
	 *
	 * @param error 错误信息
	 */
	public static void reportError(Context context, String error) {
		getEngine().reportError(context, error);
	}

	/**
	 * 上报错误
	 *
	 * @param e 需要上报的异常
	 */
	public static void reportError(Context context, Throwable e) {
		getEngine().reportError(context, e);
	}

	/* ------------ 以下为内部工具方法 ------------------- */

	/**
	 * 给保留的参数名加上下划线前缀，并去掉key或value为null的项
	 * @param param 参数
	 * @return 转换后的参数
	 */
	private static HashMap<String, String> normalizeParams(Map<String, String> param) {
		// Always returns a new map, empty for null input, so the engine never receives null.
		HashMap<String, String> newParam = new HashMap<>();
		if (param != null) {
			for (Map.Entry<String, String> eachEntry : param.entrySet()) {
				if (eachEntry.getValue() == null) {
					continue;
				}

				if (eachEntry.getKey() == null) {
					continue;
				}

				String key = eachEntry.getKey();
				// These keys are renamed with a leading underscore; all other keys pass through
				// unchanged.
				switch (key) {
					// 原字符key	   最终使用的key
					case "id":        // _id
						key = "_id";
						break;
					case "ts":        // _ts
						key = "_ts";
						break;
					case "du":        // _du
						key = "_du";
						break;
					case "$stfl":     // _$stfl
						key = "_$stfl";
						break;
					case "$!deeplink": // _$!deeplink
						key = "_$!deeplink";
						break;
					case "$!link":    // _$!link
						key = "_$!link";
						break;
				}

				// Two source keys mapping to one final key, such as "id" and "_id", overwrite each
				// other in map iteration order.
				newParam.put(key, eachEntry.getValue());
			}
		}

		return newParam;
	}
}
