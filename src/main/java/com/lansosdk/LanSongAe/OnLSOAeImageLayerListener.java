package com.lansosdk.LanSongAe;

import android.graphics.Bitmap;

/**
 * 每帧绘制图片图层前回调, 返回这一帧要用的图片; 返回 null 时用图层当前的图片.
 */
public interface OnLSOAeImageLayerListener {
    /**
     * A layer holds only one listener, set through AEDrawable's setImageLayerListenerById or
     * setImageLayerListenerByName.
     */
    Bitmap onLSOAeImageLayer(LSOAeImageLayer layer, int frame);
}
