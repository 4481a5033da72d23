/*
 * Decodes image files using a power-of-two sample size chosen from a target size, then optionally
 * scales the result with a Matrix. decodeBitmap first reads only the bounds, picks the sample
 * size, then decodes for real. The zoom methods build on it, either fitting inside the target or
 * stretching to it. Scaling creates a new bitmap and recycles the input, so callers must keep only
 * the returned bitmap.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.soldaren.common.log.DDLog;

import java.io.IOException;

/**
 * 图片解码与缩放
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 读取图片宽高，写入sizes[0]和sizes[1]
     */
    public static boolean getBitmapSize(String path, int[] sizes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        sizes[0] = options.outWidth;
        sizes[1] = options.outHeight;
        return true;
    }

    /**
     * 按目标宽高取采样率解码，得到的图片不小于目标宽高
     */
    public static Bitmap decodeBitmap(String path, int width, int height, Bitmap.Config config, BitmapFactory.Options options) {
        if (StringUtil.isEmpty(path)) {
            return null;
        }
        // A caller's Options object is reused, and its fields are overwritten, including
        // inJustDecodeBounds and inSampleSize.
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // A non-positive target width or height decodes the image at full size.
        if (width > 0 && height > 0) {
            // Doubles the sample size while the next halving still meets both targets. A 4000x3000
            // image with target 1000x700 stops at 4, giving 1000x750, because 8 would give only
            // 500 wide.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            DDLog.e(TAG, "decodeBitmap: out of memory, " + path);
            return null;
        }
    }

    /**
     * 解码并等比缩放到能放进 width x height 的大小
     */
    public static Bitmap zoom(String path, int width, int height, Bitmap.Config config, BitmapFactory.Options options) {
        Bitmap bitmap = decodeBitmap(path, width, height, config, options);
        // Without a valid target, the sampled bitmap is returned as decoded.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Uses the smaller ratio so both sides fit and the aspect ratio is kept. Fitting 1000x750
        // into 800x800 gives 0.8 and a result of 800x600.
        float scale = Math.min(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
        // Images already within the target are never enlarged.
        if (scale >= 1.0f) {
            return bitmap;
        }
        return zoom(bitmap, scale, scale);
    }

    public static Bitmap zoom(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        // An identity scale returns the same object and recycles nothing.
        if (scaleX == 1.0f && scaleY == 1.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (out != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return out;
    }

    /**
     * 解码并缩放到指定宽高
     */
    public static Bitmap zoomImg(String path, int width, int height) {
        Bitmap bitmap = decodeBitmap(path, width, height, Bitmap.Config.ARGB_8888, null);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Scales each axis separately, so the result is exactly width x height and may be
        // stretched.
        return zoom(bitmap, width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
    }

    public static Bitmap getVideoThumbnail(String videoPath, int maxSize) {
        try {
            // An IOException from the thumbnail call is logged and becomes null.
            return VideoUtil.getVideoThumbnail(videoPath, maxSize);
        } catch (IOException e) {
            DDLog.printStackTrace(e);
            return null;
        }
    }
}
