/*
 * Decides whether the device runs ColorOS 11.3 or later by reading a system property through
 * reflection, since android.os.SystemProperties is hidden from the public SDK.
 */
package com.soldaren.util.os;

import java.lang.reflect.Method;

/**
 * 厂商系统版本判断
 */
public class OsUtil {

	private static String getSystemProperty(String key) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * ColorOS版本是否为11.3及以上, 版本号取自ro.build.version.opporom(如"V11.3")
	 */
	public static boolean isColorOsOver11_3() {
		String version = getSystemProperty("ro.build.version.opporom");
		if (version == null) {
			return false;
		}
		// Stripping everything but digits and dots turns "V11.3" into "11.3", giving major 11 and
		// minor 3 and so true; an empty property splits to [""], fails to parse and gives false.
		version = version.replaceAll("[^0-9.]", "");
		String[] parts = version.split("\\.");
		try {
			int major = Integer.parseInt(parts[0]);
			int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			return major > 11 || (major == 11 && minor >= 3);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
