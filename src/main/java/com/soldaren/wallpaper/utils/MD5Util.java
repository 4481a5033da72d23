package com.soldaren.wallpaper.utils;

import java.security.MessageDigest;

/**
 * MD5工具类
 */

public class MD5Util {

    /**
     * One shared digest object; calls to getMd5 are synchronized on the class. If MD5 were
     * unavailable, digest would stay null.
     */
    private static MessageDigest digest = null;
    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public static synchronized String getMd5(String key) {
        // Uses the platform's default charset, so non-ASCII keys can hash differently on other
        // platforms.
        byte[] btInput = digest.digest(key.getBytes());
        StringBuilder sb = new StringBuilder(40);

        for(byte bt : btInput) {
            // Bytes below 0x10 get a leading zero, so 0x0a becomes "0a" and the result is always
            // 32 hex characters.
            if ((bt&0xff)>>4 == 0) {
                sb.append("0").append(Integer.toHexString(bt&0xff));
            } else {
                sb.append(Integer.toHexString(bt&0xff));
            }
        }

        return sb.toString();
    }

    public static void main(String[] args) {
        System.out.println(MD5Util.getMd5("hello world"));
    }
}
