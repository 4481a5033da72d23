/*
 * Opens the user detail screen when an avatar is clicked. If a page name was set through the
 * chainable setLogPage, it also reports a CLICK_USER_HEAD statistics event tagged with that page.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.HashMap;

/**
 * 用户头像点击通用监听器
 */

public class CommonUserHeadClickListener implements IUserHeadClickListener {

	/**
	 * Null by default, in which case no statistics event is sent.
	 */
	private String logPage;

	public CommonUserHeadClickListener() {

	}

	@Override
	public void onUserHeadClick(Activity activity, UserData userData) {
		if (activity == null || userData == null) {
			return;
		}

		UserDetailActivity.start(activity, userData);

		if (logPage != null) {
			HashMap<String, String> map = new HashMap<>();
			map.put("page", logPage);
			StatisticsHelper.onEvent(CommonUtils.getAppContext(), "CLICK_USER_HEAD", map);
		}
	}

	public CommonUserHeadClickListener setLogPage(String page) {
		this.logPage = page;
		return this;
	}
}
