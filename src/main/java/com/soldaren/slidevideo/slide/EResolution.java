/*
 * Lists three output resolutions. Each constant supplies a numeric id, a display label and a
 * portrait width and height through abstract getters, and isShowAd works out from the ids whether
 * a resolution is flagged for an ad.
 */
package com.soldaren.slidevideo.slide;

/**
 * 分辨率
 */
public enum EResolution {
    SUPER {
        @Override
        public int getId() {
            return 0;
        }

        @Override
        public String getDesc() {
            return "1080P";
        }

        @Override
        public int getWidth() {
            return 1080;
        }

        @Override
        public int getHeight() {
            return 1920;
        }
    },
    HIGH {
        @Override
        public int getId() {
            return 1;
        }

        @Override
        public String getDesc() {
            return "720P";
        }

        @Override
        public int getWidth() {
            return 720;
        }

        @Override
        public int getHeight() {
            return 1280;
        }
    },
    STANDARD {
        @Override
        public int getId() {
            return 2;
        }

        @Override
        public String getDesc() {
            return "480P";
        }

        @Override
        public int getWidth() {
            return 480;
        }

        @Override
        public int getHeight() {
            return 720;
        }
    };

    public abstract int getId();

    public abstract String getDesc();

    /**
     * Width is the shorter side because every constant is portrait; for example, HIGH is 720 by
     * 1280.
     */
    public abstract int getWidth();
    public abstract int getHeight();

    /**
     * 是否插入广告
     */
    public boolean isShowAd() {
        // Compares ids rather than constants, so only SUPER (id 0) and HIGH (id 1) return true,
        // and STANDARD (id 2) returns false.
        return getId() == SUPER.getId() || getId() == HIGH.getId();
    }
}
