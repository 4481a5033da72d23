/*
 * Enables the video ad only when server config youku_video_ad_enable converts to exactly 1 and
 * AdStrategy does not hide ads.
 */
package com.soldaren.wallpaper.kernel;

import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoConfig;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;

public class MYoukuVideoConfig implements IYoukuVideoConfig {
	@Override
	public boolean isShowYoukuVideoAd() {
		return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("youku_video_ad_enable"),
				0) == 1 && !AdStrategy.shouldHideAd();
	}
}
