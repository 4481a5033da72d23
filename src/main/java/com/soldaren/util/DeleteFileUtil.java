/*
 * Deletes depth-first: a directory's children are removed before the directory itself, their
 * failures are ignored, and only the top path's own delete decides the result.
 */
package com.soldaren.util;

import java.io.File;

/**
 * 删除文件或目录(包括目录下的全部内容)
 */
public class DeleteFileUtil {

	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
