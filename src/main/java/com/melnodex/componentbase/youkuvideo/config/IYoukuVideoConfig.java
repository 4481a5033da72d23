package com.melnodex.componentbase.youkuvideo.config;

/**
 * What the host app tells the Youku video component.
 */
public interface IYoukuVideoConfig {
    /**
     * True means the host wants the video component to show ads.
     */
    boolean isShowYoukuVideoAd();
}
