/*
 * Loads two ad plugins on demand and remembers whether each has finished loading. Each init method
 * first checks its own pair of static flags and marks loading. It then initialises the shared
 * DuoMobApp with the application and asks DuoMobAdUtils to prepare the plugin from a named asset
 * into the given path. The listener callback logs the result via AdEvent, sets the inited flag on
 * success and clears the loading flag. All flags are static, so the single instance only gives
 * access to them.
 */
package com.soldaren.common.advertisement;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.dynamicdex.DuoMobApp;
import com.soldaren.common.BaseApplicatoin;

/**
 * 广告管理类，负责多多广告插件的加载。
 * 基本单例模式，懒加载
 */

public class AdManager {
    //标记多多广告插件是否正在加载、加载是否完成
    private static boolean baiduAdLoading = false;
    private static boolean baiduAdInited = false;
    private static boolean gdtAdLoading = false;
    private static boolean gdtAdInited = false;

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, giving
     * lazy creation without explicit locking.
     */
    private static class InstanceHolder {
        private static final AdManager instance = new AdManager();
    }

    public static AdManager getInstance() {

        return InstanceHolder.instance;
    }

    public boolean hasInitDuoMobBaiduAd(){
        return baiduAdInited;
    }

    public boolean hasInitDuoMobGdtAd(){
        return gdtAdInited;
    }

    public void initDuoMobBaiduAd(String path) {
        // A call during a load or after success does nothing, so no second load starts. After a
        // failure both flags are false again, and the next call retries.
        if (!baiduAdInited && !baiduAdLoading) {
            baiduAdLoading = true;
            DuoMobApp.Ins.init(BaseApplicatoin.getApplication());
            try {
                DuoMobAdUtils.Ins.prepareFmAssert(1, "duo_baidu_5.8.jpg",
                        path, new DuoMobAdUtils.DuoMobAdPrepareListener() {
                            @Override
                            public void loadFailed(int code) {
                                //多多广告加载失败
                                AdEvent.logLoadDuoAdDex("baidu", "fail", code);
                                // Leaving inited false and clearing loading lets a later
                                // initDuoMobBaiduAd call start a new attempt.
                                baiduAdInited = false;
                                baiduAdLoading = false;
                            }

                            @Override
                            public void loaded() {
                                //多多广告加载成功
                                AdEvent.logLoadDuoAdDex("baidu", "success", 0);
                                baiduAdInited = true;
                                baiduAdLoading = false;
                            }
                        });
            } catch (Exception e) {
                // Resetting the loading flag keeps the guard from blocking retries. The exception
                // message goes in the res field, and -100 tells this case apart from codes passed
                // to loadFailed.
                baiduAdLoading = false;
                AdEvent.logLoadDuoAdDex("baidu", e.getMessage(), -100);
            }
        }
    }

    public void initDuoMobGdtAd(String path) {
        if (!gdtAdInited && !gdtAdLoading) {
            gdtAdLoading = true;
            DuoMobApp.Ins.init(BaseApplicatoin.getApplication());
            try {
                // Uses the same flow as the other plugin but with type 2, its own asset and its
                // own flag pair, so the two loads do not affect each other.
                DuoMobAdUtils.Ins.prepareFmAssert(2, "duo_gdt_4.80.950.1.jpg",
                        path, new DuoMobAdUtils.DuoMobAdPrepareListener() {
                            @Override
                            public void loadFailed(int code) {
                                //多多广告加载失败
                                AdEvent.logLoadDuoAdDex("gdt", "fail", code);
                                gdtAdInited = false;
                                gdtAdLoading = false;
                            }

                            @Override
                            public void loaded() {
                                //多多广告加载成功
                                AdEvent.logLoadDuoAdDex("gdt", "success", 0);
                                gdtAdInited = true;
                                gdtAdLoading = false;
                            }
                        });
            } catch (Exception e) {
                // As in the other catch, only loading is cleared; inited stays false, so a later
                // call may retry.
                gdtAdLoading = false;
                AdEvent.logLoadDuoAdDex("gdt", e.getMessage(), -100);
            }
        }
    }


}
