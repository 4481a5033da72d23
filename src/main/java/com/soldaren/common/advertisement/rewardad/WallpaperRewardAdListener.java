package com.soldaren.common.advertisement.rewardad;

/**
 * onRewardVerify reports whether the reward was granted. onAdFailed gives the load error.
 */
public interface WallpaperRewardAdListener {
    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告视频关闭
     */
    void onAdClose();

    /**
     * 奖励校验结果
     * @param verify 是否奖励
     */
    void onRewardVerify(boolean verify);

    /**
     * 激励视频广告加载失败
     * @param msg 错误原因
     */
    void onAdFailed(String msg);
}
