/*
 * Loads the named native library through System.loadLibrary.
 */
package com.soldaren.util;

/**
 * 加载native库, 失败时抛出UnsatisfiedLinkError
 */
public class NativeLibLoadHelper {

	public static void load(String libName) {
		System.loadLibrary(libName);
	}
}
