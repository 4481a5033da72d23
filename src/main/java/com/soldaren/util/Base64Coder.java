/*
 * Encodes a string as URL-safe Base64 without line breaks: its bytes come from the given charset,
 * or the platform default if that charset is unsupported, and are XORed with the repeated key
 * bytes when a key is given; null gives null.
 */
package com.soldaren.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64编码: 字符串按指定字符集转为字节, 有key时先与key循环异或, 结果可用作文件名(URL安全, 不换行)
 */
public class Base64Coder {

	public static String encodeString(String src, String charset, String key) {
		if (src == null) {
			return null;
		}
		byte[] data;
		try {
			data = src.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			data = src.getBytes();
		}
		if (key != null && key.length() > 0) {
			byte[] keyBytes = key.getBytes();
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
			}
		}
		return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
	}
}
