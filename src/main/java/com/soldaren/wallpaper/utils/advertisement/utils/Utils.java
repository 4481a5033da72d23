/*
 * Sends an ad statistics event through the data manager, but only when AdStrategy allows it. The
 * event is tagged with a short code for the ad source and an id taken from the ad view's hash
 * code.
 */
package com.soldaren.wallpaper.utils.advertisement.utils;

import android.view.View;

import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;

public class Utils {
	/** log ads action. */
	public static void logAdStat(EAdSource adSource, String action, View adView,
								 String resType, String tag1, String tag2) {
		if (!AdStrategy.isSendAdStat()) {
			return;
		}

		String adSourceStr = "";
		// adSource must be non-null, because a switch on a null enum throws NullPointerException;
		// sources without a case are sent as an empty code.
		switch (adSource) {
			case BAIDU:
			case MELNODEX_MAGIC_BAIDU:
				adSourceStr = "bd";
				break;

			case TENCENT:
			case MELNODEX_MAGIC_TENCENT:
				adSourceStr = "tx";
				break;

			case MELNODEX:
				adSourceStr = "dd";
				break;

			case TOUTIAO:
				adSourceStr = "tt";
				break;

			default:
				adSourceStr = "";
				break;
		}

		// A null view gives the id "-1".
		String adId = (adView == null ? "-1" : ConvertUtil.convertToString(Integer.valueOf(adView.hashCode()), "-1"));

		AppDepend.Ins.provideDataManager().logAdStat(adSourceStr, action, adId, resType, tag1, tag2).enqueue(null);
	}
}
