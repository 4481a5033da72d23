/*
 * Provides native ads for the user-post feed. Placement, source and enable settings come from the
 * "user_post_streamad_*" server config keys. bindView sends Tencent ads to NativeGdt2AdView for
 * rendering and keeps each one in a set, so the host's onResume can forward resume to them.
 * onDestroy clears and nulls that set, after which onResume does nothing. A Tencent bind must not
 * follow onDestroy, because the set is then null.
 */
package com.soldaren.wallpaper.utils.advertisement.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.soldaren.common.advertisement.AdSize;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.advertisement.adutil.AdProvider;
import com.soldaren.common.advertisement.adutil.IADUtils;
import com.soldaren.common.advertisement.nativead.NativeAdData;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户帖子流广告
 */
public class WallpaperddUserPostNativeAd extends WallpaperddNativeAd {

    /**
     * Keeps strong references to every Tencent unified ad bound so far; being a set, it stores an
     * ad instance only once even if it is rebound.
     */
    private Set<NativeAdData> gdtUnifiedAds = new HashSet<NativeAdData>();

    public WallpaperddUserPostNativeAd(String page){
        super(page);
    }

    @Override
    protected void bindView(Activity activity, @NonNull ViewGroup adViewContainer, NativeAdData adData){
        // isGDTUnifiedAd2 is always true here, so the branch depends only on the ad being non-null
        // and coming from a Tencent source.
        if(adData != null && isGDTUnifiedAd2() && ((adData.getAdSource() == EAdSource.TENCENT) || adData.getAdSource() == EAdSource.MELNODEX_MAGIC_TENCENT)) {
            // Renders with this class's 16:9 size and the inherited video autoplay setting.
            NativeGdt2AdView.showFillLineAd(activity, adViewContainer, adData, getAdSize(), mPage, videoAdAutoPlay());
            gdtUnifiedAds.add(adData);
        } else {
            super.bindView(activity, adViewContainer, adData);
        }
    }

    @Override
    public AdSize getAdSize() {
        // Example: a 1080 px screen with dp2px(20) at density 3 (60 px) gives width 1020 and
        // height 1020*9/16 = 573.75, truncated to 573.
        int margin = 20;
        int width = ScreenUtil.getScreenWidth() - (int) DensityUtil.dp2px(margin);
        int height = width * 9 / 16;
        return new AdSize(width, height);
    }

    @Override
    public boolean isGDTUnifiedAd2() {
        return true;
    }

    @Override
    protected String getAdSourceStr() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("user_post_streamad_src"), null);
    }

    @Override
    public int getAdStartPos(){
        // The first ad defaults to position 2, and later ads default to every 6 items (see
        // getAdInterval).
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("user_post_streamad_startpos"), 2);
    }

    @Override
    protected int getAdValidTimes(){
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("user_post_streamad_ad_valid_times"), 0);
    }

    @Override
    public String getVideoAdPlayVideo() {
        return ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("user_post_streamad_ad_play_video"), "show");
    }

    @Override
    protected String getAdStyleStr() {
        return "fullline";
    }

    @Override
    public IADUtils getADUtil(EAdSource source) {
        return AdProvider.getUserPostNativeAdUtil(source);
    }

    @Override
    public int getAdInterval(){
        return ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("user_post_streamad_interval"), 6);
    }

    @Override
    public boolean isShowAd() {
        // The ad is shown only when "user_post_streamad_enable" equals 1 and the inherited check
        // also passes.
        boolean userPostEnable = (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("user_post_streamad_enable"), 0) == 1);
        return userPostEnable && super.isShowAd();
    }

    public void onDestroy() {
        // The null check makes a repeated onDestroy harmless.
        if (gdtUnifiedAds != null) {
            gdtUnifiedAds.clear();
            gdtUnifiedAds = null;
        }
    }

    public void onResume() {
        if (gdtUnifiedAds != null) {
            // Forwards the host's resume to each retained Tencent ad.
            for (NativeAdData ad : gdtUnifiedAds) {
                if (ad != null) {
                    ad.onResume();
                }
            }
        }
    }
}
