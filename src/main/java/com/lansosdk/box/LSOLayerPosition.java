package com.lansosdk.box;

/**
 * 定义了Layer 在View/Video中的位置.
 * @hide
 */
public enum LSOLayerPosition {
    /**
     * 无
     */
    NONE,
    /**
     * 左上角
     */
    LeftTop,
    /**
     * 左下角
     */
    LeftBottom,
    /**
     * 右上角
     */
    RightTop,
    /**
     * 右下角
     */
    RightBottom,
    /**
     * 最左边
     */
    LEFT,
    /**
     * 最顶部,
     */
    TOP,

    /**
     * 最右边
     */
    RIGHT,
    /**
     * 最下面
     */
    BOTTOM,
    /**
     * 中央
     */
    Center,
}
