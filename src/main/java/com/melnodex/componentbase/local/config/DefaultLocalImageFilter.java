/*
 * Image filter whose filter always returns false, so under the interface's rule no image is
 * excluded.
 */
package com.melnodex.componentbase.local.config;

/**
 * 默认本地图片过滤器
 */
public class DefaultLocalImageFilter implements LocalDataConfig.ImageFilter {

    public static DefaultLocalImageFilter create() {
        return new DefaultLocalImageFilter();
    }

    @Override
    public boolean filter(String path) {
        return false;
    }
}
