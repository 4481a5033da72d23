/*
 * Stand-in for Umeng social share (com.umeng.socialize), which no registry serves.
 * The share platforms, converted from and to names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, SMS, EMAIL, MORE;

    /** The constant with the given name, or null when there is none. */
    public static SHARE_MEDIA convertToEmun(String name) {
        if (name == null) {
            return null;
        }
        for (SHARE_MEDIA media : values()) {
            if (media.name().equals(name)) {
                return media;
            }
        }
        return null;
    }

    /** Package of the client app that receives shares for this platform, or null for system ones. */
    public String getClientPackage() {
        switch (this) {
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case WEIXIN:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:
                return "com.tencent.mm";
            case SINA:
                return "com.sina.weibo";
            default:
                return null;
        }
    }
}
