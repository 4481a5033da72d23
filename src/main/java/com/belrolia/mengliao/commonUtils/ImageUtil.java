/*
 * Bitmap helpers: one reads a raw resource fully into memory, passes the bytes through
 * ACkey.decodebyte2 and decodes the result; the other scales a bitmap to an exact size.
 */
package com.belrolia.mengliao.commonUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import cn.symetix.aichang.aichangkey.ACkey;

/**
 * 图片工具类
 */
public class ImageUtil {

    /**
     * 读取加密的raw资源，经ACkey解密后生成图片
     */
    public static Bitmap decodeFromRawDecode(Context context, int resId, BitmapFactory.Options options) {
        try (InputStream is = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies in 4 KB chunks until end of stream, since the resource length is not known in
            // advance.
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            byte[] raw = bos.toByteArray();
            byte[] data = ACkey.decodebyte2(raw, raw.length);
            if (data == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /*缩放到指定宽高*/
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Independent x and y factors, so aspect ratio is not kept: 400x200 to 100x100 scales by
        // 0.25 and 0.5.
        matrix.postScale(((float) w) / width, ((float) h) / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
