/*
 * Provides native ads for the live-wallpaper video list, with every setting read from the
 * "videoad_*" server config keys. The style string defaults to "picblock". getAdSize,
 * getAdStartPos and getADUtil switch on whether the inherited getAdStyle() is FULLLINE. FULLLINE
 * ads span the screen width, and other styles take one grid tile sized from
 * LiveWallpaperListFragment's column count. Start position and interval are logged each time they
 * are read.
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.EAdStyle;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.video.LiveWallpaperListFragment;

/**
 * 视频流广告
 */
public class WallpaperddVideoNativeAd extends WallpaperddNativeAd {
    private static final String logTag = "WallpaperddVideoNativeAd";

    public WallpaperddVideoNativeAd(String page){
        super(page);
    }

    @Override
    public AdSize getAdSize() {
        if(getAdStyle() == EAdStyle.FULLLINE){
            // FULLLINE uses the full screen width and a fixed dimension-resource height, the same
            // as the post feed.
            return new AdSize(ScreenUtil.getScreenWidth(),
                    (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_native_fillline_ad_image_height));
        }else{
            int column = LiveWallpaperListFragment.VIDEO_LIST_COLUMN;
            int margin = CommonUtils.dip2px(1);
            // The gaps between columns come out of the screen width before dividing. With 2
            // columns, a 1080 px screen and a 3 px margin, that gives (1080 - 3) / 2 = 538.
            int width = (ScreenUtil.getScreenWidth() - margin * (column - 1)) / column;
            // Dividing by 0.656 makes the tile taller than it is wide: 538 / 0.656 ≈ 820.1,
            // truncated to 820.
            int height = (int)((float)width / 0.656F);
            return new AdSize(width, height);
        }
    }

    @Override
    protected String getAdSourceStr() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("videoad_src"), null);
    }

    @Override
    public int getAdStartPos(){
        if(getAdStyle() == EAdStyle.FULLLINE){
            // Both styles read the same "videoad_startpos" key but fall back differently: 6 for
            // FULLLINE and 10 for other styles.
            int adStartpos = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("videoad_startpos"), 6);
            DDLog.d(logTag,"getAdStartPos: adStartPos = " + adStartpos);
            return adStartpos;
        }else{
            int adStartpos = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("videoad_startpos"), 10);
            DDLog.d(logTag,"getAdStartPos: adStartPos = " + adStartpos);
            return adStartpos;
        }
    }

    @Override
    protected int getAdValidTimes(){
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("videoad_ad_valid_times"), 0);
    }

    @Override
    public String getVideoAdPlayVideo() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("videoad_ad_play_video"), "show");
    }

    @Override
    protected String getAdStyleStr() {
        // A missing "videoad_style" key falls back to "picblock".
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("videoad_style"), "picblock");
    }

    @Override
    public IADUtils getADUtil(EAdSource source) {
        // The util depends on both the source and the current style.
        return AdProvider.getVideoNativeAdUtil(source, getAdStyle());
    }

    @Override
    public int getAdInterval(){
        if(getAdStyle() == EAdStyle.FULLLINE){
            // Both branches use the same key and the same fallback of 10, so the interval is the
            // same for either style.
            int adInterval = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("videoad_interval"), 10);
            DDLog.d(logTag,"getAdInterval: adInterval = " + adInterval);
            return adInterval;
        }else{
            int adInterval = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("videoad_interval"), 10);
            DDLog.d(logTag,"getAdInterval: adInterval = " + adInterval);
            return adInterval;
        }
    }
}
