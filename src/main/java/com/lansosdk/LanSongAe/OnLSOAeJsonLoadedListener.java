package com.lansosdk.LanSongAe;

/**
 * json 解析完成回调, 在主线程; 数组与传入路径一一对应, 解析失败的位置为 null.
 */
public interface OnLSOAeJsonLoadedListener {
    /**
     * Check each element for null before use; position i matches jsonPaths[i].
     */
    void onCompositionsLoaded(LSOAeDrawable[] drawables);
}
