/*
 * Linearly interpolates each ARGB channel between two colors.
 */
package com.soldaren.common.utils;

import android.graphics.Color;

/**
 * 颜色计算
 */
public class ColorUtil {

    /**
     * 按fraction(0~1)在两种颜色之间取渐变色
     */
    public static int computeColor(int fromColor, int toColor, float fraction) {
        // Fraction is clamped to 0..1 and each channel is truncated toward zero; e.g. alpha from 0
        // to 255 at 0.5 gives 127.5, stored as 127.
        fraction = Math.max(0f, Math.min(1f, fraction));
        int a = (int) (Color.alpha(fromColor) + (Color.alpha(toColor) - Color.alpha(fromColor)) * fraction);
        int r = (int) (Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * fraction);
        int g = (int) (Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * fraction);
        int b = (int) (Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
