/*
 * Configures the album feed's native ad slot from server config: the ad source, where ads start,
 * how often they repeat and how many times a loaded ad stays valid, with the image native ad
 * utility chosen per source. Start position and interval take config values only when the
 * configured feed style parses to FULLLINE; otherwise fixed values apply.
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

public class WallpaperddAlbumNativeAd extends WallpaperddNativeAd {

    private static final String TAG = "WallpaperddAlbumNativeAd";

    public WallpaperddAlbumNativeAd(String adPosId) {
        super(adPosId);
    }

    @Override
    public IADUtils getADUtil(EAdSource adSource) {
        return AdProvider.getImageNativeAdUtil(adSource, getAdStyle());
    }

    /**
     * The style key defaults to "picblock". With FULLLINE, the interval is the streamad_interval
     * value, defaulting to 10; any other style gives 8.
     */
    @Override
    public int getAdInterval() {
        String adStyleStr = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_style"), "picblock");
        EAdStyle adStyle = getAdStyle(adStyleStr);
        if (adStyle == EAdStyle.FULLLINE) {
            int adInterval = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_interval"), 10);
            DDLog.d(TAG, "getAdInterval: adInterval = " + adInterval);
            return adInterval;
        } else {
            return 8;
        }
    }

    /**
     * Full screen width by the fill-line image height dimension, both in pixels.
     */
    @Override
    public AdSize getAdSize() {
        int width = ScreenUtil.getScreenWidth();
        int height = (int) CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_native_fillline_ad_image_height);

        return new AdSize(width, height);
    }

    @Override
    protected String getAdSourceStr() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_src"), null);
    }

    /**
     * Always "fullline", whatever the streamad_style key that the interval and start-position
     * methods read.
     */
    @Override
    protected String getAdStyleStr() {
        return "fullline";
    }

    /**
     * Same style check as getAdInterval: FULLLINE reads streamad_startpos, defaulting to 6, and
     * any other style gives 3.
     */
    @Override
    public int getAdStartPos() {
        String adStyleStr = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_style"), "picblock");
        EAdStyle adStyle = getAdStyle(adStyleStr);
        if (adStyle == EAdStyle.FULLLINE) {
            int adStartPos = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_startpos"), 6);
            DDLog.d(TAG, "getAdStartPos: adStartPos = " + adStartPos);
            return adStartPos;
        } else {
            return 3;
        }
    }

    @Override
    protected int getAdValidTimes() {
        // Read from streamad_ad_valid_times, with 0 as the default.
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_ad_valid_times"), 0);
    }

    @Override
    public String getVideoAdPlayVideo() {
        return null;
    }
}
