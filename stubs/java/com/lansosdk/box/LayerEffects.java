/*
 * Stands in for the native video SDK (LanSong): the GPU drawing this class does in the SDK is not
 * available here, so it keeps only the state its callers read and draws nothing.
 */
package com.lansosdk.box;

import android.graphics.PointF;

public class LayerEffects {
    private float red = 1f, green = 1f, blue = 1f, alpha = 1f;

    public void setLayerSize(int width, int height) {
    }

    public void setRedPercent(float v) {
        red = v;
    }

    public void setGreenPercent(float v) {
        green = v;
    }

    public void setBluePercent(float v) {
        blue = v;
    }

    public void setAlphaPercent(float v) {
        alpha = v;
    }

    public void setVisibleCircle(float radius, PointF center) {
    }

    public void setVisibleCircleBorder(float cx, float cy, float radius, float border, float borderColor) {
    }

    public void setVisibleRect(float left, float top, float right, float bottom) {
    }

    public void setVisibleRectBorder(float left, float top, float right, float bottom, float border) {
    }

    public void release() {
    }
}
