/*
 * Holds one ad's display fields and reports its impressions and clicks as MobclickAgent events
 * tagged with the display style and packageName. A click also starts a ClickReportTask built from
 * productName, packageName and url.
 */
package com.soldaren.wallpaper.data;

import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ClickReportTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MelnodexAdData {
	public String picUrl;
	public String url;
	public String title;
	public String description;
	public boolean isApp;
	public String productName;
	public String packageName;

	public void onExposure(String style) {
		// 上报友盟
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("style", style);
		param.put("package", packageName);
		MobclickAgent.onEvent(AppUtils.getAppContext(), "EVENT_MELNODEX_AD_SHOW", param);
	}

	public void onClicked(String style) {
		// 上报友盟
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("style", style);
		param.put("package", packageName);
		MobclickAgent.onEvent(AppUtils.getAppContext(), "EVENT_MELNODEX_AD_CLICK", param);

		// The click event is sent before the report task starts.
		new ClickReportTask(AppUtils.getAppContext(), productName, packageName, url).execute();
	}
}
