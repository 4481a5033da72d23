package com.lansosdk.box;

/**
 * SDK 的数值工具和全局开关.
 */
public class MathUtil {
    /**
     * 为 true 时不检查 AE 模板图片的尺寸上限.
     */
    public static boolean ignoreImageLimit = false;

    public static float clamp(float value, float min, float max) {
        // Assumes min <= max; if min is greater, min is returned.
        return Math.max(min, Math.min(max, value));
    }
}
