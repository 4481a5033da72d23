/*
 * Lets the caller change filter parameters by finish percent.
 */
package com.lansosdk.box;

import java.util.List;

/**
 * 调节动画每帧回调: 按完成的百分比 (0-1) 调整滤镜的参数.
 */
public interface OnLanSongSDKAdjustAnimationListener {
    void onAdjustAnimation(List filters, float finishPercent);
}
