package com.lansosdk.box;

/**
 * 画板的刷新模式.
 */
public enum DrawPadUpdateMode {
    /**
     * 自动刷新, 按帧率定时更新.
     */
    AUTO_FLUSH,
    /**
     * 所有视频图层的画面都准备好后再更新.
     */
    ALL_VIDEO_READY
}
