/*
 * Reports whether Youku video ads may show. The server config "youku_video_ad_enable" must convert
 * to 1, using 0 as the toInt fallback, and AdStrategy must not report ads as closed.
 */
package com.soldaren.wallpaper.kernel;

import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoConfig;
import com.soldaren.common.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.AdStrategy;

public class YoukuConfig implements IYoukuVideoConfig {

    @Override
    public boolean isAdEnabled() {
        String val = ServerConfig.getInstance().getConfig("youku_video_ad_enable");
        if (ConvertUtil.toInt(val, 0) == 1) {
            if (!AdStrategy.isAdClosed()) {
                return true;
            }
        }

        return false;
    }
}
