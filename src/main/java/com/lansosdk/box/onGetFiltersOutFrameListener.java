package com.lansosdk.box;

/**
 * BitmapGetFilters 每处理完一个滤镜回调一次, frame 是得到的图片.
 */
public interface onGetFiltersOutFrameListener {
    /**
     * frame is typed Object, so the receiver must cast it before use.
     */
    void onOutFrame(BitmapGetFilters v, Object frame);
}
