/*
 * Immutable pair of horizontal and vertical scale factors; toString prints 1.0x2.0 style.
 */
package com.lansosdk.LanSongAe.value;

/**
 * 横向和纵向的缩放比例, 1 为原大小.
 */
public class ScaleValue {
    private final float scaleX;
    private final float scaleY;

    public ScaleValue(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public String toString() {
        return scaleX + "x" + scaleY;
    }
}
