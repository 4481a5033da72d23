/*
 * Sends ad statistics events through StatisticsHelper using the application context. One method
 * reports plugin loading, with type, result and error code attached as string map entries. The
 * others send bare request, success, failure and invalid events with no parameters.
 */
package com.soldaren.common.advertisement;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsHelper;

import java.util.HashMap;

public class AdEvent {
	//多多广告插件加载统计事件
	private static final String loadDuoAdDexEvent = "EVENT_LOAD_DUO_AD_DEX";

	private static final String typeKey = "type";
	private static final String resKey = "res";
	private static final String errcodeKey = "errcode";

	// 请求百度广告的统计事件，包括请求、成功、失败和无效
	private static final String requestBaiduAdEvent = "EVENT_REQUEST_BAIDU_AD";
	private static final String requestBaiduAdSuccessEvent = "EVENT_REQUEST_BAIDU_AD_SUCCESS";
	private static final String requestBaiduAdFailedEvent = "EVENT_REQUEST_BAIDU_AD_FAILED";
	private static final String requestBaiduAdInvalidEvent = "EVENT_REQUEST_BAIDU_AD_INVALID";

	/**
	 * AdManager calls this with a plugin tag, then "success", "fail" or an exception message, then
	 * 0, a plugin error code or -100.
	 */
	public static void logLoadDuoAdDex(String type, String res, int errcode) {
		HashMap<String, String> map = new HashMap<>();

		map.put(typeKey, type);
		map.put(resKey, res);
		// The map holds only strings, so the code is stored as its decimal text; for example, -100
		// becomes "-100".
		map.put(errcodeKey, String.valueOf(errcode));

		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), loadDuoAdDexEvent, map);
	}

	public static void logRequestBaiduAd(){
		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), requestBaiduAdEvent);
	}

	public static void logRequestBaiduAdFailed(){
		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), requestBaiduAdFailedEvent);
	}

	public static void logRequestBaiduAdInvalid(){
		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), requestBaiduAdInvalidEvent);
	}

	public static void logRequestBaiduAdSuccess(){
		StatisticsHelper.onEvent(BaseApplicatoin.getContext(), requestBaiduAdSuccessEvent);
	}
}
