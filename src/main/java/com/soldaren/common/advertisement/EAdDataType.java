package com.soldaren.common.advertisement;

/**
 * The kind of media an ad carries: one image, a video, or several images.
 */
public enum EAdDataType {
    IMAGE, //图片
    VIDEO, //视频
    GROUP_IMAGE, //多图
}
