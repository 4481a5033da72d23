/*
 * Called once every filter has been applied.
 */
package com.lansosdk.box;

/**
 * BitmapGetFilters 所有滤镜处理完成回调.
 */
public interface onGetFiltersCompletedListener {
    void onCompleted(BitmapGetFilters v);
}
