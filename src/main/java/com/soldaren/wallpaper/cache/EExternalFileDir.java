/*
 * Names the subfolders of the app's external files dir. DirManager.checkExternalDir makes them in
 * declaration order after the cache folders. getExternalFileDir appends one to the files root, or
 * to the internal files external/ folder when no card is mounted.
 */
package com.soldaren.wallpaper.cache;

/**
 * 应用外部文件目录下的子目录
 */
public enum EExternalFileDir {
    /**
     * 设备信息目录，/Android/data/[包名]/files/device
     */
    DEVICE {
        @Override
        public String getDirName() {
            return "device/";
        }
    },

    /**
     * 配置文件存储目录，/Android/data/[包名]/files/config
     */
    CONFIG {
        @Override
        public String getDirName() {
            return "config/";
        }
    },

    /**
     * 用户图片存储目录
     */
    USER_IMAGE {
        @Override
        public String getDirName() {
            return "user_image/";
        }
    },

    /**
     * 用户制作动态图片存储目录
     */
    USER_SLIDE {
        @Override
        public String getDirName() {
            return "user_slide/";
        }
    },

    /**
     * 用户视频存储目录
     */
    USER_VIDEO {
        @Override
        public String getDirName() {
            return "user_video/";
        }
    },

    /**
     * 用户gif存储目录
     */
    USER_GIF {
        @Override
        public String getDirName() {
            return "user_gif/";
        }
    },

    /**
     * 下载目录
     */
    DOWNLOAD {
        @Override
        public String getDirName() {
            return "download/";
        }
    },

    /**
     * 分享图片存储目录
     */
    SHARE {
        @Override
        public String getDirName() {
            return "share/";
        }
    },

    /**
     * 壁纸插件存储目录
     */
    WPPLUGIN {
        @Override
        public String getDirName() {
            return "wpplugin/";
        }
    },

    /**
     * 视频缩略图缓存目录
     */
    VIDEO_THUMB {
        @Override
        public String getDirName() {
            return "video_thumb/";
        }
    };

    /**
     * Names are relative and end in a slash. DOWNLOAD and VIDEO_THUMB share names with
     * EExternalCacheDir constants but sit under a different root.
     */
    public abstract String getDirName();
}
