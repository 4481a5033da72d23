/*
 * Builds one-entry parameter maps under fixed event ids (page create, list item click) and sends
 * them through StatisticsHelper, using the context from BaseApplicatoin.
 */
package com.soldaren.common.statistics;

import android.content.Context;

import com.soldaren.common.BaseApplicatoin;

import java.util.HashMap;

public class BaseUmengEvent {
	private static final String PAGE_CREATE_EVENT = "PAGE_CREATE";
	private static final String PAGE_NAME_KEY = "name";

	private static final String CLICK_LIST_ITEM_EVENT = "CLICK_LIST_ITEM";
	private static final String CLICK_NAME_KEY = "name";

	public static Context getContext() {
		return BaseApplicatoin.getContext();
	}

	/**
	 * 点击列表项
	 *
	 * @param name 列表项名称
	 */
	public static void logClickListItem(String name) {
		HashMap<String, String> param = new HashMap<>();
		param.put(CLICK_NAME_KEY, name);
		StatisticsHelper.onEvent(getContext(), CLICK_LIST_ITEM_EVENT, param);
	}

	/**
	 * 页面创建
	 *
	 * @param name 页面名称
	 */
	public static void logPageCreate(String name) {
		// The name goes under the key "name". A null name is dropped when StatisticsHelper
		// normalizes the parameters, leaving an empty map.
		HashMap<String, String> params = new HashMap<>();
		params.put(PAGE_NAME_KEY, name);
		StatisticsHelper.onEvent(getContext(), PAGE_CREATE_EVENT, params);
	}
}
