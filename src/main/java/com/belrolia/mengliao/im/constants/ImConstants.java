/*
 * Holds text labels for friend relationship states and a shared, mutable static unread flag.
 */
package com.belrolia.mengliao.im.constants;

/**
 * im 相关常量保存类
 */

public class ImConstants {
    public static final String NotAddFriends = "未加好友";
    public static final String waitForVerification = "等待验证";
    public static final String addedFriends = "已添加";
    public static final String acceptFriends = "接受";
    public static boolean unRead = false;
}
