package com.melnodex.mobads.baidu;

/**
 * Baidu native ad loader; results arrive through IBaiduNativeNetworkListener.
 */
public interface IBaiduNative {
    /**
     * In BaiduAds, each call posts one onNativeFail.
     */
    void makeRequest();
}
