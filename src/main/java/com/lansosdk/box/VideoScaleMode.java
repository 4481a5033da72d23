package com.lansosdk.box;

/**
 * 视频画面在图层里的填充方式.
 */
public enum VideoScaleMode {
    /**
     * 按图层比例裁剪填满.
     */
    VIDEO_SCALE_TYPE,
    /**
     * 拉伸填满.
     */
    FILL,
    /**
     * 完整显示, 留出空白.
     */
    FIT
}
