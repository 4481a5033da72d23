/*
 * Static helpers that decide ad behaviour from a fixed prohibit flag and from server settings read
 * through ServerConfig and converted with ConvertUtil. The flag is set once in the static
 * initializer and read by initDDMagicSDK and shouldHideAd. The other methods query AdManager or
 * the ad_stat setting directly.
 */
package com.soldaren.wallpaper.utils.advertisement;

import com.soldaren.common.advertisement.AdManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;

/**
 * 定义广告策略。
 */
public class AdStrategy {
    private static final String logTag = "AdStrategy";

    private static boolean adProhibit;

    static {
        initAdProhibit();
    }

    private static void initAdProhibit() {
        // The flag is fixed at false here, and nothing in this class assigns it again.
        adProhibit = false;
        DDLog.d(logTag, "isAdProhibit：isAdProhibit = " + adProhibit);
    }


    /**
     * 判断是否初始化好了多盟广告
     */
    public static boolean hasInitDuoMobAd() {
        boolean hasInitDuoMobBaiduAd = AdManager.getInstance().hasInitDuoMobBaiduAd();
        boolean hasInitDuoMobGdtAd = AdManager.getInstance().hasInitDuoMobGdtAd();
        DDLog.d(logTag, "hasInitDuoMobAd：hasInitDuoMobBaiduAd = " + hasInitDuoMobBaiduAd);
        DDLog.d(logTag, "hasInitDuoMobAd：hasInitDuoMobGdtAd = " + hasInitDuoMobGdtAd);
        // Returns true only when both the Baidu and the GDT backends report that they are
        // initialized.
        return hasInitDuoMobBaiduAd && hasInitDuoMobGdtAd;
    }

    public static void initDDMagicSDK() {
        if (!AdStrategy.isAdProhibit()) {
            return;
        }
        String config;
        // Each backend has its own config key and is converted to a string with null passed as the
        // fallback.
        config = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("duoduom_baidu_1"), null);
        AdManager.getInstance().initDuoMobBaiduAd(config);
        config = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("duoduom_gdt_1"), null);
        AdManager.getInstance().initDuoMobGdtAd(config);
    }

    /**
     * 此函数用来判断是否禁止投放广告。
     *
     * @return true表示禁止投放广告；false表示正常投放广告。
     */
    public static boolean isAdProhibit() {
        return adProhibit;
    }

    /**
     * 根据服务器配置判断是否隐藏广告。
     *
     * @return 返回true表示隐藏广告；false表示显示广告。
     */
    public static boolean shouldHideAd() {
        // Ads are hidden only when ad_enable converts to 0; the fallback passed is 0 when ads are
        // prohibited and 1 otherwise, which means 1 while the flag stays false.
        boolean hide = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("ad_enable"),
                AdStrategy.isAdProhibit() ? 0 : 1) == 0;
        DDLog.d(logTag, "shouldHideAd：hide = " + hide);
        return hide;
    }

    /**
     * 是否需要发送广告统计
     *
     * @return true：发送统计信息；false：不需要发送统计信息
     */
    public static boolean isSendAdStat(){
        // The ad_stat setting is converted to a boolean, with false passed as the fallback.
        return ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("ad_stat"), false);
    }

}
