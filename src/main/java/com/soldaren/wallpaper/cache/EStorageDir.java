/*
 * Names the subfolders of each package's home folder on external storage. Four constants switch
 * between a Chinese and an English name on their own supportChinese flag. That flag starts true
 * and is cleared by DirManager.checkStorageDir when the Chinese folder can't be made. The other
 * three constants have fixed names.
 */
package com.soldaren.wallpaper.cache;

/**
 * 用户存储空间目录，仅适用于/sdcard下的应用存储根目录中的文件，且/sdcard必须已挂载。
 * 需要用户授权
 */
public enum EStorageDir {
    /**
     * 用户图片存储目录
     */
    USER_IMAGE {
        @Override
        public String getDirName() {
            return supportChinese ? "我的图片/" : "user_image/";
        }
    },

    /**
     * 用户视频存储目录
     */
    USER_VIDEO {
        @Override
        public String getDirName() {
            return supportChinese ? "我的视频/" : "user_video/";
        }
    },

    /**
     * 用户制作动态图片视频存储目录
     */
    USER_SLIDE {
        @Override
        public String getDirName() {
            return supportChinese ? "我制作的视频/" : "user_slide/";
        }
    },

    /**
     * 用户gif存储目录
     */
    USER_GIF {
        @Override
        public String getDirName() {
            return supportChinese ? "gif动图/" : "user_gif/";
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
     * 视频下载保存目录
     */
    VIDEO {
        @Override
        public String getDirName() {
            return "video/";
        }
    };

    public abstract String getDirName();
    /**
     * One flag per constant, not shared among them; once cleared, that constant's getDirName
     * returns the English name until the flag is set again.
     */
    boolean supportChinese = true;

    public boolean isSupportChinese() { return supportChinese; }
}
