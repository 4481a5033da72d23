package com.melnodex.componentbase.youkuvideo.config;

/**
 * Fallback when no Youku video config is given: ads off.
 */
public class DefaultYoukuVideoConfig implements IYoukuVideoConfig {
    @Override
    public boolean isShowYoukuVideoAd() {
        // Returning false keeps ads hidden when the host sets no config.
        return false;
    }
}
