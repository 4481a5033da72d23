package com.soldaren.common.share;

import java.util.Map;

/**
 * 授权相关接口
 */
public interface AuthListener {
    /**
     * 开始授权
     *
     * @param share_media 授权类型
     */
    void onStart(ShareMedia share_media);

    /**
     * 授权回调
     *
     * @param share_media 授权类型
     * @param platform    平台
     * @param data        传递的数据
     */
    void onComplete(ShareMedia share_media, int platform, Map<String, String> data);

    /**
     * 授权错误
     *
     * @param share_media 授权类型
     * @param platform    平台
     * @param t           错误
     */
    void onError(ShareMedia share_media, int platform, Throwable t);

    /**
     * 授权取消
     *
     * @param share_media 授权类型
     * @param platform    平台
     */
    void onCancel(ShareMedia share_media, int platform);
}
