/*
 * Answers device questions from Build fields: whether any 64-bit ABI is supported, and whether the
 * manufacturer or the brand matches given vendor names.
 */
package com.soldaren.common.utils;

import android.os.Build;

/**
 * 机型、厂商和CPU架构判断
 */
public class DeviceUtil {

    public static boolean is64ABI() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    private static boolean isManufacturer(String... names) {
        // Null fields become "", which matches none of the non-empty names passed in.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        for (String name : names) {
            // Either field may match, ignoring case, so a device whose brand is "Redmi" counts as
            // Xiaomi even when its manufacturer differs.
            if (manufacturer.equalsIgnoreCase(name) || brand.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXiaomi() {
        return isManufacturer("Xiaomi", "Redmi");
    }

    public static boolean isHuawei() {
        return isManufacturer("HUAWEI", "HONOR");
    }

    public static boolean isOppo() {
        return isManufacturer("OPPO");
    }

    public static boolean isVivo() {
        return isManufacturer("vivo");
    }
}
