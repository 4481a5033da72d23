package com.soldaren.util;

/**
 * Stand-in for the upload to the Baidu cloud storage (BCS) service, whose SDK and account can't
 * be had here: every upload answers failure, which the caller reports as an upload error.
 */
public class BcsUtils {

	public static boolean putObject(String localPath, String objectName, int makeType) {
		return false;
	}
}
