/*
 * Base for interstitial ads: callers check isAdReady before calling showAd, which takes the host
 * activity and a container the ad may be moved into. Events arrive through the nested listener
 * registered with setListener.
 */
package com.soldaren.common.advertisement.interstitialad;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * 插屏对象的接口父类
 */
public abstract class InterstitialAdData {
    /**
     * 插屏广告数据是否ready
     * @return true 表示数据已经加载完成，可以展示了。
     */
    public abstract boolean isAdReady();

    /**
     * 显示插屏广告
     * @param activity 与广告一同展示的activity即主activity
     * @param rootContainer 插屏广告所在的容器，可以用于更换父容器
     */
    public abstract void showAd(Activity activity, RelativeLayout rootContainer);

    /**
     * Public ready flag kept apart from the abstract isAdReady(); nothing in this class ties the
     * two together.
     */
    public boolean isReady;

    private InterstitialAdListener listener;

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public interface InterstitialAdListener{
        void onAdReady();
        void onAdPresent();
        void onAdDismissed();
        void onAdFailed(String msg);
        void onAdClick();
    }
}
