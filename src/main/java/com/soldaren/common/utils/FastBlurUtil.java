/*
 * Blurs a bitmap by scaling it down by sampleSize and then averaging each pixel with its
 * neighbours, first along rows and then along columns, which together give a square box blur. The
 * source is left untouched and a new mutable ARGB_8888 bitmap is returned. doBlurAsync runs this
 * on the disk executor and posts the result, which may be null, to the main thread.
 */
package com.soldaren.common.utils;

import android.graphics.Bitmap;

import com.soldaren.common.AppExecutors;

/**
 * 图片模糊（先缩小再做盒式模糊），在后台线程计算，结果回到主线程
 */
public class FastBlurUtil {

    public interface BlurCallback {
        void onBlurFinish(Bitmap result);
    }

    public static void doBlurAsync(final Bitmap source, final int radius, final int sampleSize, final BlurCallback callback) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            final Bitmap result = doBlur(source, radius, sampleSize);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (callback != null) {
                    callback.onBlurFinish(result);
                }
            });
        });
    }

    public static Bitmap doBlur(Bitmap source, int radius, int sampleSize) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        // Integer division with a floor of 1; e.g. 100x50 at sampleSize 4 becomes 25x12.
        int w = Math.max(1, source.getWidth() / sampleSize);
        int h = Math.max(1, source.getHeight() / sampleSize);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the scaled copy without blurring.
        if (radius < 1) {
            return bitmap;
        }
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurPass(pix, w, h, radius, true);
        blurPass(pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 水平或垂直方向的盒式平均
     */
    private static void blurPass(int[] pix, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] a = new int[len], r = new int[len], g = new int[len], b = new int[len];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                // Row-major index: a horizontal pass walks row line, and a vertical pass walks
                // column line.
                int p = pix[horizontal ? line * w + i : i * w + line];
                // Channels are copied out first so that the averages use this line's unblurred
                // values rather than pixels already rewritten.
                a[i] = p >>> 24; r[i] = (p >> 16) & 0xff; g[i] = (p >> 8) & 0xff; b[i] = p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                int sa = 0, sr = 0, sg = 0, sb = 0, n = 0;
                // The window is clipped at the edges, so n shrinks there; e.g. with radius 2, i =
                // 0 averages only indices 0 to 2 (n = 3). Each pass costs about w*h*radius steps.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    sa += a[k]; sr += r[k]; sg += g[k]; sb += b[k]; n++;
                }
                // Each average is at most 255, so the channels fit back into their bytes without
                // masking.
                pix[horizontal ? line * w + i : i * w + line] = ((sa / n) << 24) | ((sr / n) << 16) | ((sg / n) << 8) | (sb / n);
            }
        }
    }
}
