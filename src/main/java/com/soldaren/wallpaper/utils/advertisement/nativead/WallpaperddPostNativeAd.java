/*
 * Configures native ads placed in the post feed by overriding the inherited native-ad hooks. The
 * ad source, valid-times count and video-play setting are read from the server config keys named
 * "streamad_*". Size, start position and interval are fixed values; start position and interval
 * switch on whether the inherited getAdStyle() reports FULLLINE, even though the style string here
 * is always "fullline".
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;

/**
 * 帖子流广告
 */
public class WallpaperddPostNativeAd extends WallpaperddNativeAd {

    public WallpaperddPostNativeAd(String page){
        super(page);
    }

    @Override
    public AdSize getAdSize() {
        // Width spans the whole screen, and height comes from a dimension resource that the cast
        // truncates to whole pixels.
        return new AdSize(ScreenUtil.getScreenWidth(),
                (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_native_fillline_ad_image_height));
    }

    @Override
    protected String getAdSourceStr() {
        // null is the fallback when the "streamad_src" key is absent or can't be converted.
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_src"), null);
    }

    @Override
    public int getAdStartPos(){
        // A FULLLINE ad first appears at position 3; any other style starts at position 8.
        if(getAdStyle() == EAdStyle.FULLLINE){
            return 3;
        }
        return 8;
    }

    @Override
    protected int getAdValidTimes(){
        // Falls back to 0 when the server gives no usable value.
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_ad_valid_times"), 0);
    }

    @Override
    public String getVideoAdPlayVideo() {
        // Falls back to "show" when the config key is absent.
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_ad_play_video"), "show");
    }

    @Override
    protected String getAdStyleStr() {
        return "fullline";
    }

    @Override
    public IADUtils getADUtil(EAdSource source) {
        return AdProvider.getImageNativeAdUtil(source, getAdStyle());
    }

    @Override
    public int getAdInterval(){
        // A FULLLINE ad repeats every 5 items, and other styles every 10.
        if(getAdStyle() == EAdStyle.FULLLINE){
            return 5;
        }
        return 10;
    }
}
