/*
 * Checks whether a path names an existing, readable regular file; null or blank paths give false.
 */
package com.soldaren.common.share;

import java.io.File;

public class Util {
	public static boolean fileExists(String path) {
		return path == null || path.trim().length() == 0
				? false : fileExists(new File(path));
	}

	public static boolean fileExists(File path) {
		return path == null ? false : path.isFile() && path.exists()
				&& path.canRead();
	}
}
