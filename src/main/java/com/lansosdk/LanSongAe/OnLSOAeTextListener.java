/*
 * Callback that can swap the text of a named text layer.
 */
package com.lansosdk.LanSongAe;

/**
 * 绘制文字图层前回调, 返回要显示的文字.
 */
public interface OnLSOAeTextListener {
    String onLSOAeText(String layerName, String text);
}
