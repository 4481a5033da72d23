/*
 * Scales, rotates and optionally mirrors an NV21 camera frame into an I420 buffer by
 * nearest-neighbour sampling: each output pixel is traced back through map to one source pixel.
 * Chroma is taken once per 2x2 output block from the source chroma pair covering the sampled luma
 * point and split into separate U and V planes.
 */
package com.bralefen.jni;

/**
 * 摄像头NV21帧的缩放、旋转、镜像并转为I420（人脸检测用的小图）。
 * 最近邻取样的Java实现。
 */
public class LibYuv {

    /**
     * @param src      NV21源，srcW x srcH（横向）
     * @param dst      I420输出，dstW x dstH
     * @param degree   顺时针旋转角度 0/90/180/270
     * @param mirror   1 时水平镜像
     * @param toI420   保留参数，输出总为I420
     */
    public static void turnAndRotation(byte[] src, int srcW, int srcH, byte[] dst, int dstW, int dstH,
                                       int degree, int mirror, int toI420) {
        // Bad sizes or short buffers return silently and leave dst unchanged; both buffers need
        // 1.5 bytes per pixel.
        if (src == null || dst == null || dstW <= 0 || dstH <= 0
                || src.length < srcW * srcH * 3 / 2 || dst.length < dstW * dstH * 3 / 2) {
            return;
        }
        // At 90 and 270 degrees the rotated image swaps width and height, so 640x480 becomes
        // 480x640 before scaling to dst.
        boolean swap = degree == 90 || degree == 270;
        // 旋转后的源尺寸
        int rw = swap ? srcH : srcW;
        int rh = swap ? srcW : srcH;
        int ySize = dstW * dstH;
        int cw = dstW / 2;
        int ch = dstH / 2;
        for (int y = 0; y < dstH; y++) {
            for (int x = 0; x < dstW; x++) {
                int sx = map(x, dstW, rw, mirror, y, dstH, rh, degree, srcW, srcH, true);
                int sy = map(x, dstW, rw, mirror, y, dstH, rh, degree, srcW, srcH, false);
                dst[y * dstW + x] = src[sy * srcW + sx];
                // Odd positions, and for odd dst sizes the last column or row, have no chroma
                // slot; with dstW 5, cw is 2, so x=4 is skipped.
                if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < cw && y / 2 < ch) {
                    // NV21 chroma rows are srcW bytes of interleaved pairs, one row for every two
                    // luma rows.
                    int uvIndex = srcW * srcH + (sy / 2) * srcW + (sx / 2) * 2;
                    // NV21: V在前U在后
                    dst[ySize + (y / 2) * cw + x / 2] = src[uvIndex + 1];
                    dst[ySize + cw * ch + (y / 2) * cw + x / 2] = src[uvIndex];
                }
            }
        }
    }

    private static int map(int x, int dstW, int rw, int mirror, int y, int dstH, int rh, int degree,
                           int srcW, int srcH, boolean wantX) {
        // 目标点对应旋转后图像中的点
        int rx = x * rw / dstW;
        int ry = y * rh / dstH;
        if (mirror == 1) {
            // Mirroring happens in rotated coordinates, so it flips the output horizontally.
            rx = rw - 1 - rx;
        }
        int sx;
        int sy;
        switch (degree) {
            case 90:
                // With srcW 640 and srcH 480 at 90 degrees, output (0,0) maps to source (0,479),
                // the bottom-left pixel.
                sx = ry;
                sy = srcH - 1 - rx;
                break;
            case 180:
                sx = srcW - 1 - rx;
                sy = srcH - 1 - ry;
                break;
            case 270:
                sx = srcW - 1 - ry;
                sy = rx;
                break;
            default:
                sx = rx;
                sy = ry;
                break;
        }
        return wantX ? sx : sy;
    }
}
