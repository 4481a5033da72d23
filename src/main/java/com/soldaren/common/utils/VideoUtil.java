/*
 * Video helpers for looking up an existing MediaStore thumbnail, grabbing and scaling a frame into
 * a thumbnail file, and reading a video's duration. queryVideoThumbnails and getVideoDuration use
 * the application context stored by init, so init must run before them. createVideoThumbnails
 * calls getVideoThumbnail to get the bitmap and FileUtil.saveBitmap to write it, then frees the
 * bitmap. Failures are mostly logged and reported as null or 0 rather than thrown.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soldaren.common.log.DDLog;

import java.io.File;
import java.io.IOException;

public class VideoUtil {
    private static final String logTag = "VideoUtil";
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private VideoUtil() {
    }

    /**
     * 初始化
     *
     * @param context 上下文对象，建议使用 {@link Context#getApplicationContext()}
     */
    public static void init(Context context) {
        // Stores the application context instead of the given one so the static field does not
        // hold an Activity.
        appContext = context.getApplicationContext();
    }

    public static String queryVideoThumbnails(long videoId) {
        try {
            // Filters thumbnails by VIDEO_ID and fetches only the DATA column, which holds the
            // file path; before init the null context raises an exception that the outer catch
            // logs, returning null.
            Cursor cursor = appContext.getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId,
                    null,
                    null
            );
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                    String url = cursor.getString(columnIndex);
                    // A path is returned only when it names an existing, readable regular file;
                    // stale MediaStore entries yield null.
                    if (!StringUtil.isEmpty(url) && new File(url).isFile()) {
                        File f = new File(url);
                        if (f.exists() && f.canRead()) {
                            return url;
                        }
                    }
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            DDLog.e(logTag, "queryVideoThumbnails: " + e.getMessage());
        }
        return null;
    }

    public static String createVideoThumbnails(String videoUrl, String folderUrl, String fileName) throws IOException {
        File videoFile = new File(videoUrl);
        if (!videoFile.isFile() || !videoFile.exists() || !videoFile.canRead()) {
            return null;
        }
        File folderFile = new File(folderUrl);
        // The result of mkdirs is not checked; a failure shows up as saveBitmap returning false.
        if (!folderFile.exists() || !folderFile.isDirectory()) {
            folderFile.mkdirs();
        }
        File fileThumbnail = new File(folderUrl, fileName);
        // An existing file with the target name is reused as is, so repeated calls do not
        // regenerate the thumbnail.
        if (!fileThumbnail.isFile() || !fileThumbnail.exists()) {
            // Frames are capped at 640 pixels on the longer side and saved with 70 passed as the
            // last saveBitmap argument.
            Bitmap bitmap = getVideoThumbnail(videoUrl, 640);
            if (bitmap == null) {
                return null;
            }
            boolean result = FileUtil.saveBitmap(bitmap, folderUrl, fileName, 70);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (!result) {
                return null;
            }
        }
        return fileThumbnail.getPath();
    }

    public static Bitmap getVideoThumbnail(String videoUrl, int maxSize) throws IOException {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }

        File file = new File(videoUrl);
        if (!file.exists()) {
            return null;
        }

        Bitmap result = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            // A negative time leaves the choice of frame to the retriever; corrupt or unreadable
            // files leave result null.
            result = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up
            }
        }
        if (result == null) {
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int maxlength = Math.max(w, h);
        if (maxlength > maxSize) {
            // Scales so the longer side equals maxSize while keeping the aspect ratio, e.g.
            // 1920x1080 with maxSize 640 gives scale 0.333 and a 640x360 bitmap.
            float scale = maxSize * 1.0f / maxlength;
            DDLog.d(logTag, "getVideoThumbnail: scale = " + scale);
            w = Math.round(scale * w);
            h = Math.round(scale * h);
            Bitmap newBitmap = Bitmap.createScaledBitmap(result, w, h, true);
            // The source bitmap is recycled only when a separate scaled copy was made, because
            // createScaledBitmap may return the same object.
            if (result != newBitmap && !result.isRecycled()) {
                result.recycle();
            }
            result = newBitmap;
        }
        return result;
    }

    public static long getVideoDuration(String urlPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(appContext, FileProviderUtil.getUriForFile(new File(urlPath)));
            // Duration metadata is a string of milliseconds; a missing value makes parseLong
            // throw, which sends control to the MediaPlayer fallback. The finally block releases
            // the retriever before the return completes.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            DDLog.e(logTag, "duration_Retriever_err: " + urlPath);
        } finally {
            retriever.release();
        }
        // 读取元数据失败时改用 MediaPlayer 获取时长
        long duration;
        // The fallback opens the file path directly and prepares synchronously, so it blocks the
        // calling thread; 0 is returned if this also fails.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(urlPath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            DDLog.e(logTag, "duration_player_err: " + urlPath);
            return 0L;
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }
}
