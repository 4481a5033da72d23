package com.soldaren.slidevideo.slide;

/**
 * LOADING and FAILED apply only to the first load of resources; ResolutionSelectView refuses
 * resolution changes only while ENCODING.
 */
public enum ESlidePreviewStatus {
    LOADING, // 第一次加载资源
    PREVIEW, // 预览
    ENCODING, // 录制中
    FAILED, // 第一次加载失败
}
