/*
 * Video filter whose filter always returns false, so no video path is ever filtered out by
 * default.
 */
package com.melnodex.componentbase.local.config;

/**
 * 默认本地视频过滤器，不过滤任何视频
 */
public class DefaultLocalVideoFilter implements LocalDataConfig.VideoFilter {

    public static DefaultLocalVideoFilter create() {
        return new DefaultLocalVideoFilter();
    }

    @Override
    public boolean filter(String path) {
        return false;
    }
}
