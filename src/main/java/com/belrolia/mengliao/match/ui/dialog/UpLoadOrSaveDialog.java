/*
 * Holds a static helper that takes a video's first frame, scales it and writes it as a JPEG
 * thumbnail, reporting failures inside its try blocks as false.
 */
package com.belrolia.mengliao.match.ui.dialog;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;

/**
 * 录制完成后上传或保存；createVideoThumbnail生成视频封面
 */
public class UpLoadOrSaveDialog {

    /**
     * 取视频第一帧缩放到width x height，存为jpg到thumbPath，成功返回true
     */
    public static boolean createVideoThumbnail(String videoPath, int width, int height, String thumbPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            // Asks for time 0 µs; getFrameAtTime may return null, which the check below turns into
            // false.
            bitmap = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            try {
                // Released in finally so the retriever is freed even when setDataSource throws;
                // errors from release are ignored.
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
        if (bitmap == null) {
            return false;
        }
        // Scales to exactly width x height without keeping the aspect ratio; true turns on
        // filtering for a smoother result.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (FileOutputStream out = new FileOutputStream(thumbPath)) {
            // Quality 90; try-with-resources closes the stream, and the result of compress becomes
            // the return value.
            return thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
