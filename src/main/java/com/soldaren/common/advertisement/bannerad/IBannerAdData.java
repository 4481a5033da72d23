/*
 * Abstract banner ad: subclasses load the ad, report its source and id, supply its view and
 * destroy it, while the base only holds the event listener and a public ad-view reference for
 * callers to set and read.
 */
package com.soldaren.common.advertisement.bannerad;

import android.view.View;

import com.melnodex.mobads.baidu.IAdView;
import com.soldaren.common.advertisement.EAdSource;

/**
 * bannerAd接口父类
 */
public abstract class IBannerAdData {
    /**
     * 加载广告数据
     */
    public abstract void loadData();

    /**
     * 获取广告渠道
     * @return 广告渠道
     */
    public abstract EAdSource getAdSource();

    /**
     * 获取广告id
     */
    public abstract String getAdId();

    /**
     * 销毁广告
     */
    public abstract void destory();

    /**
     * 获取广告控件
     * @return 广告控件View
     */
    public abstract View getView();

    /**
     * Null until setAdViewListener is called, so subclasses must check it before firing events.
     */
    private IBannerAdListener adViewListener;

    public IAdView adViewIns;

    public IBannerAdListener getAdViewListener() {
        return adViewListener;
    }

    public void setAdViewListener(IBannerAdListener listener) {
        adViewListener = listener;
    }
}
