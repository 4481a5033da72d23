/*
 * Enumerates the three ad layout styles as plain constants with no fields.
 */
package com.soldaren.common.advertisement;

public enum EAdStyle {
    /**
     * 广告样式，全行、图片块、全屏
     */
    FULLLINE,
    PICBLOCK,
    FULLSCREEN
}
