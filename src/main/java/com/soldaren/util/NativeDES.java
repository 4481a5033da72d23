package com.soldaren.util;

/**
 * Stand-in for the native DES library that encrypts request parameters, which can't be had here.
 * It reports the library as not loaded, so requests go to the plain service URL unencrypted.
 */
public class NativeDES {

	/**
	 * Always false. Encrypt always throws IllegalStateException, so callers must check this first.
	 */
	public static boolean isLoadLibSuccess() {
		return false;
	}

	public String Encrypt(String src) {
		throw new IllegalStateException("native DES library not loaded");
	}
}
