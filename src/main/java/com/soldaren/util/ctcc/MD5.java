/*
 * Hashes the UTF-8 bytes of the string with MD5 and renders the 16-byte digest as 32 uppercase hex
 * characters, padding single-digit bytes with a zero; an unavailable algorithm or charset yields
 * an empty string.
 */
package com.soldaren.util.ctcc;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的MD5摘要, 结果为32位大写十六进制串
 */
public class MD5 {
	public static String getMD5ofStr(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
