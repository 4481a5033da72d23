/*
 * Supplies the server-set values for native ads placed inside the image list. The base class turns
 * these values into ad positions, ad networks and views. Each value is read from a ServerConfig
 * key prefixed "streamad_", with a fallback default. Size, interval and start position depend on
 * the style the base class resolves from "streamad_style".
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
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;

public class WallpaperddImageNativeAd extends WallpaperddNativeAd {
    private static final String TAG = "WallpaperddImageNativeAd";

    public WallpaperddImageNativeAd(String page) {
        super(page);
    }

    @Override
    public AdSize getAdSize() {
        // A full-line ad spans the screen width at a height taken from a dimension resource. Any
        // other style uses the shared image cell size, so the ad fits the grid like a wallpaper
        // tile.
        if (getAdStyle() == EAdStyle.FULLLINE) {
            // 平铺的图片列表广告，以整个屏幕宽度为宽度
            return new AdSize(ScreenUtil.getScreenWidth(), (int)CommonUtils.getAppContext().getResources().getDimension(R.dimen.wallpaperdd_native_fillline_ad_image_height));
        } else {
            return new AdSize(App.getImgWidth(), App.getImgHeight());
        }
    }

    @Override
    public int getAdInterval() {
        // Both branches read the same key with the same default of 10. For full-line style, the
        // base class multiplies the result by the column count, so the value counts rows.
        if (getAdStyle() == EAdStyle.FULLLINE) {
            int adInterval = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_interval"), 10);

            DDLog.d(TAG, "getAdInterval: adInterval = " + adInterval);
            return adInterval;
        } else {
            int adInterval = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_interval"), 10);

            DDLog.d(TAG, "getAdInterval: adInterval = " + adInterval);
            return adInterval;
        }
    }

    @Override
    public int getAdStartPos() {
        // The full-line default of 6 counts rows and is scaled by the column count in the base
        // class. The other default of 10 counts items. The base constructor calls this method,
        // which resolves and caches the ad style at that point.
        if (getAdStyle() == EAdStyle.FULLLINE) {
            int adStartPos = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_startpos"), 6);

            DDLog.d(TAG, "getAdStartPos: adStartPos = " + adStartPos);
            return adStartPos;
        } else {
            int adStartPos = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_startpos"), 10);

            DDLog.d(TAG, "getAdStartPos: adStartPos = " + adStartPos);
            return adStartPos;
        }
    }

    @Override
    protected String getAdSourceStr() {
        // A null result makes the base getAdSource fall back to its default Baidu source.
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_src"), null);
    }

    @Override
    protected String getAdStyleStr() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_style"), "picblock");
    }

    @Override
    protected int getAdValidTimes() {
        // The default of 0 keeps reusing the ad cached for a position, except where the base
        // class's Baidu policy forces a refetch.
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("streamad_ad_valid_times"), 0);
    }

    @Override
    public String getVideoAdPlayVideo() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("streamad_ad_play_video"), "show");
    }

    @Override
    public IADUtils getADUtil(EAdSource source) {
        return AdProvider.getImageNativeAdUtil(source, getAdStyle());
    }
}
