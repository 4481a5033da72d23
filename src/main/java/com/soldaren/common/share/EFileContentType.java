package com.soldaren.common.share;

/**
 * 分享文件类型
 */
public enum EFileContentType {
    TEXT {
        @Override
        public String getType() {
            return "text/plain";
        }
    },
    IMAGE {
        @Override
        public String getType() {
            return "image/*";
        }
    },
    AUDIO {
        @Override
        public String getType() {
            return "audio/*";
        }
    },
    VIDEO {
        @Override
        public String getType() {
            return "video/*";
        }
    },
    FILE {
        @Override
        public String getType() {
            return "*/*";
        }
    };

    /**
     * MIME type for the content. The wildcard forms accept any subtype, and FILE accepts any type
     * at all.
     */
    public abstract String getType();
}
