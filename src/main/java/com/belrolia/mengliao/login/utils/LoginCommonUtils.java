/*
 * Static helpers for login input: one checks that a string looks like an 11-digit mobile number,
 * and the other digests a password string.
 */
package com.belrolia.mengliao.login.utils;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginCommonUtils {

    public static boolean isMobileNO(String mobiles) {
        // Empty or null input returns false. Otherwise the string must be 1, then one of 3, 4, 5,
        // 7 or 8, then exactly nine more digits.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches("[1][34578]\\d{9}");
    }

    public static String getMD5(String pswd) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        messageDigest.update(pswd.getBytes());

        return getString(messageDigest.digest());
    }

    /**
     * Appends each byte's signed decimal value with no separator, so the bytes {-1, 16} give
     * "-116" and the output length varies.
     */
    private static String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(b[i]);
        }
        return sb.toString();
    }

}
