/*
 * Computes the 16-byte MD5 digest of a byte array, returning null if the platform has no MD5
 * provider.
 */
package com.soldaren.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static byte[] getMd5(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte hash[] = md.digest();
            return hash;
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
}
