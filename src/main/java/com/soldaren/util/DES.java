/*
 * Wraps the JCE DES cipher for byte arrays and adds String forms that store cipher bytes as
 * uppercase hex text. encrypt(String) encrypts the platform-charset bytes of the text with the
 * emptyString bytes as key and hex-encodes the result, and decrypt(String) undoes this through
 * hex2byte and a new String. Both String forms print any exception and return null instead of
 * throwing.
 */
package com.soldaren.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
	private static final String emptyString = "";

	private static final String algorithm = "DES";

	/**
	 * Masks each signed byte with 0xFF to get 0..255 before hex formatting, then uppercases once
	 * at the end, so {(byte)0xAB, 0x10} becomes "AB10".
	 */
	public static String byte2hex(byte[] b) { // 二进制转字符串
		String hs = emptyString;
		String stmp = emptyString;

		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			hs = hs + ((stmp.length() == 1) ? emptyString + stmp : stmp);
		}
		return hs.toUpperCase();
	}

	/**
	 * Builds the key exactly as encrypt does, so only the same key bytes recover the data; unlike
	 * encrypt, a null key is not replaced here.
	 */
	public static byte[] decrypt(byte[] src, byte[] key) throws Exception {
		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance(algorithm);
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

		return cipher.doFinal(src);
	}

	public static byte[] encrypt(byte[] src, byte[] key) throws Exception {
		if (key == null) {
			key = emptyString.getBytes();
		}

		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// 从原始密匙数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey securekey = keyFactory.generateSecret(dks);
		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance(algorithm);
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

		return cipher.doFinal(src);
	}

	/**
	 * Reads the input two bytes per step as one base-16 pair, so "0A1F" gives {0x0A, 0x1F} and
	 * "FF" wraps to (byte)-1; an odd length is rejected before the loop starts.
	 */
	public static byte[] hex2byte(byte[] b) { // 字符串转二进制
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException(emptyString);
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	public static final String decrypt(String data) {
		try {
			return new String(decrypt(hex2byte(data.getBytes()), emptyString.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static final String encrypt(String data) {
		try {
			return byte2hex(encrypt(data.getBytes(), emptyString.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
