/*
 * Names the subfolders that DirManager.checkExternalDir creates under the app's external cache
 * dir, and that getExternalCacheDir appends to that root. Each constant overrides getDirName with
 * a fixed relative name ending in a slash, so a file name can be appended directly. Folders are
 * created in declaration order, and the first failure leaves the later ones unmade.
 */
package com.soldaren.wallpaper.cache;

public enum EExternalCacheDir {
    /**
     * 列表数据缓存目录
     */
    LIST {
        @Override
        public String getDirName() {
            return "list/";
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
     * 自动换壁纸文件目录
     */
    AUTO_CHANGE {
        @Override
        public String getDirName() {
            return "auto_change/";
        }
    },

    /**
     * 录制文件目录
     */
    RECORD {
        @Override
        public String getDirName() {
            return "record/";
        }
    },

    /**
     * AE模板缓存目录
     */
    AE_TEMPLATE {
        @Override
        public String getDirName() {
            return "aetemp/";
        }
    },

    /**
     * lsbox缓存目录
     */
    LS_BOX {
        @Override
        public String getDirName() {
            return "lsbox/";
        }
    },

    /**
     * 字体目录
     */
    FONT {
        @Override
        public String getDirName() {
            return "font/";
        }
    },

    /**
     * ImageLoader磁盘缓存目录
     */
    IMAGE {
        @Override
        public String getDirName() {
            return "imageloader/";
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
    },

    /**
     * 视频缓存目录
     */
    VIDEO {
        @Override
        public String getDirName() {
            return "video/";
        }
    },

    /**
     * 铃声目录
     */
    RINGTONE {
        @Override
        public String getDirName() {
            return "ringtone/";
        }
    },

    /**
     * 临时缓存目录
     */
    CACHE {
        @Override
        public String getDirName() {
            return "cache/";
        }
    };

    /**
     * Every constant returns a name with no leading slash and exactly one trailing slash;
     * DirManager inserts the separator before it, so a leading slash would double it.
     */
    public abstract String getDirName();
}
