/*
 * Encrypts a string with AES/ECB/PKCS5Padding, keyed by the 16-byte MD5 digest of a fixed constant
 * (so AES-128), and emits URL-safe base64 without padding or line breaks; the two-argument form
 * prefixes a parameter name.
 */
package com.belrolia.mengliao.commonUtils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：AES(密钥为应用包名的MD5)后做URL安全的base64
 */
public class AESEncoder {
    private static final String SECRET = "com.belrolia.mengliao";

    /*只返回密文*/
    public static String getAESEncodeStrWithClearString(String clear) {
        try {
            byte[] raw = MessageDigest.getInstance("MD5").digest(SECRET.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
            byte[] enc = cipher.doFinal(clear.getBytes("UTF-8"));
            return Base64.encodeToString(enc, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            // Any failure returns the input unchanged, so a caller cannot tell from the result
            // whether encryption happened.
            return clear;
        }
    }

    /*返回"参数名=密文"，用作url的查询串*/
    public static String getAESEncodeStrWithClearString(String clear, String paramName) {
        return paramName + "=" + getAESEncodeStrWithClearString(clear);
    }
}
