/*
 * Encrypts a string with AES using the fixed KEY and returns the ciphertext as Base64 text. A null
 * input or any failure yields null.
 */
package com.soldaren.common.utils;

import android.util.Base64;

import com.soldaren.common.log.DDLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上报参数的AES加密（AES/ECB/PKCS5Padding，结果Base64编码）
 */
public class AESUtil {
    private static final String TAG = "AESUtil";
    // 占位密钥: 第一次提交中没有与服务器约定的密钥; 内容服务器替身(stubs/java/contentserver)用这把密钥解出参数
    private static final byte[] KEY = "soldaren_aes_key".getBytes();

    public static String encryptString(String content) {
        if (content == null) {
            return null;
        }
        try {
            // ECB mode uses no IV, so init needs only the key.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Content is encoded as UTF-8 before encryption, and PKCS5 padding extends it to a
            // multiple of 16 bytes.
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 output on a single line with no line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            DDLog.e(TAG, "encryptString: " + e.getMessage());
            return null;
        }
    }
}
