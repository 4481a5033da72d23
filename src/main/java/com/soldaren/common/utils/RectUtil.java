/*
 * Geometry helpers that change a rectangle in place: stacking another rectangle's height below it,
 * moving it by rotating its centre around a pivot, and scaling it about its centre.
 */
package com.soldaren.common.utils;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtil {
    /**
     * 在v方向叠加。
     * @param src
     * @param delta
     */
    public static void rectAddV(RectF src, RectF delta, int shadowSpace) {
        if (src == null || delta == null) {
            return;
        }
        float left = src.left;
        float top = src.top;
        float right = src.right;
        float bottom = src.bottom;
        if (src.width() <= delta.width()) {
            right = left + delta.width();
        }
        float height = delta.height();
        bottom += height + shadowSpace;
        src.set(left, top, right, bottom);
    }

    public static void rectAddV(Rect src, Rect delta, int shadowSpace, int colorMinHeight) {
        if (src == null || delta == null) {
            return;
        }
        int left = src.left;
        int top = src.top;
        int right = src.right;
        int bottom = src.bottom;
        if (src.width() <= delta.width()) {
            right = left + delta.width();
        }
        // colorMinHeight is a floor on the added height: a 10 px delta with floor 24 and
        // shadowSpace 4 adds 28.
        int height = Math.max(delta.height(), colorMinHeight);
        bottom += height + shadowSpace;
        src.set(left, top, right, bottom);
    }

    /**
     * 旋转图形
     * @param rect
     * @param cx 旋转中心的X坐标
     * @param cy 旋转中心的Y坐标
     * @param degrees 旋转角度
     */
    public static void rotateRect(RectF rect, float cx, float cy, float degrees) {
        float ox = rect.centerX();
        float oy = rect.centerY();

        float sin = (float) Math.sin(Math.toRadians((double)degrees));
        float cos = (float) Math.cos(Math.toRadians((double)degrees));

        // Only the centre is rotated and the rect is then translated, so its size and axis
        // alignment stay the same. Centre (10,0) around (0,0) by 90 degrees gives sin 1 and cos 0,
        // so the new centre is (0,10).
        float x = (ox - cx) * cos - (oy - cy) * sin + cx;
        float y = (ox - cx) * sin + (oy - cy) * cos + cy;

        rect.offset(x - ox, y - oy);
    }

    /**
     * 按中心缩放图形。scale 缩放比例, 1是100%，大于1是放大，小于是缩小
     * 缩放后，left/top向左侧和上侧扩展，right/bottom向下侧和右侧扩展
     */
    public static void scaleRect(RectF rect, float scale) {
        float s = rect.width();
        float g = rect.height();

        // Half the size change goes to each side: width 100 at scale 1.2 gives sd 10, so left
        // moves 10 outward, right moves 10 outward, and the width becomes 120.
        float sd = (scale * s - s) / 2;
        float gd = (scale * g - g) / 2;
        rect.left -= sd;
        rect.top -= gd;
        rect.right += sd;
        rect.bottom += gd;
    }
}
