/*
 * Runs on its own thread to turn a list of image paths or web URLs into SlideSourceData entries,
 * each holding a full-size file path and a thumbnail path. It then makes sure a default music file
 * exists in the slide cache directory. Each event is handed to Utils.runOnUiThread for one
 * listener: onStart with the count, onProgress per usable image, onLoadMusic before a music copy,
 * onLoadMusicFinish once the music exists, and onFinish last. The listener has to be set before
 * start. cancel only takes effect at run's next check, and callbacks already posted still arrive.
 */
package com.soldaren.slidevideo.slide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.BitmapUtil;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class SlideDataResolver extends Thread {
    private static final String TAG = SlideDataResolver.class.getSimpleName();
    /**
     * Thumbnails are scaled to fit 200 dp on each side, converted to pixels once when the class
     * loads.
     */
    private static final int THUMB_WIDTH = (int) DensityUtil.dp2px(200);
    private static final int THUMB_HEIGHT = (int) DensityUtil.dp2px(200);
    private final ArrayList<String> paths;
    private SlideDataResolveListener listener;
    /**
     * Checked before and after each costly step in run; once it is true, run returns with no
     * further callbacks, including onFinish.
     */
    private boolean cancelled;

    public SlideDataResolver(@NonNull ArrayList<String> paths) {
        this.paths = paths;
        this.cancelled = false;
    }

    private void notifyLoadMusic() {
        if(listener == null) {
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoadMusic();
            }
        });
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        super.run();
        if(cancelled) {
            return;
        }
        notifyStart(paths.size());
        // A skipped entry (empty, missing or failed to load) produces no onProgress, but index
        // still counts it. With 3 paths where the second fails, progress reports indexes 1 and 3
        // of total 3.
        for(int i = 0; i < paths.size(); i++) {
            if(cancelled) {
                return;
            }
            String path = paths.get(i);
            if(TextUtils.isEmpty(path)) {
                continue;
            }
            String targetPath = null;
            Bitmap bitmap = null;
            // 下载或找到图片
            if(Patterns.WEB_URL.matcher(path).matches()) {
                File file = App.getConfig().config().findImageInCache(path);
                if(file == null) {
                    bitmap = App.getConfig().config().loadImageSync(path);
                    if(bitmap == null) {
                        continue;
                    }
                    file = App.getConfig().config().findImageInCache(path);
                    if(file != null) {
                        targetPath = file.getAbsolutePath();
                    } else {
                        continue;
                    }
                } else {
                    targetPath = file.getAbsolutePath();
                }
            } else if(FileUtil.fileExists(path)) {
                targetPath = path;
            } else {
                continue;
            }

            if(cancelled) {
                return;
            }
            // 生成缩略图
            String thumbPathName = "thumb_" + CacheUtil.generateCacheKey(path, false);
            String thumbPath = SlidePreviewActivity.SLIDE_CACHE_DIR + thumbPathName;
            if(!FileUtil.fileExists(thumbPath)) {
                // A loaded bitmap is required before making a thumbnail; if loading fails, the
                // whole image is skipped.
                if(bitmap == null) {
                    bitmap = App.getConfig().config().loadImageSync(targetPath);
                    if(bitmap == null) {
                        continue;
                    }
                }
                // The thumbnail is decoded again from the file on disk at RGB_565; if decoding or
                // saving fails, the full-size path serves as the thumbnail.
                bitmap = BitmapUtil.zoom(targetPath, THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.RGB_565, null);
                if(bitmap != null && FileUtil.saveBitmap(bitmap, SlidePreviewActivity.SLIDE_CACHE_DIR, thumbPathName, 100)) {
                    thumbPath = SlidePreviewActivity.SLIDE_CACHE_DIR + thumbPathName;
                } else {
                    thumbPath = targetPath;
                }
            }

            if(cancelled) {
                return;
            }
            // 封装SlideSourceData
            SlideSourceData slideSourceData = new SlideSourceData();
            slideSourceData.setPath(targetPath);
            slideSourceData.setThumbPath(thumbPath);
            notifyProgress(slideSourceData, paths.size(), i+1);
        }
        if(cancelled) {
            return;
        }
        // 查找默认音乐，不存在时从assets拷贝
        String targetMusicPath = SlidePreviewActivity.SLIDE_CACHE_DIR + "default.mp3";
        if(!FileUtil.fileExists(targetMusicPath)) {
            notifyLoadMusic();
            try {
                FileUtil.createDirectory(SlidePreviewActivity.SLIDE_CACHE_DIR);
                InputStream is = BaseApplicatoin.getApplication().getAssets().open("default.mp3");
                if(is != null) {
                    boolean isFinish = FileUtil.fileCopy(is, new File(targetMusicPath));
                    if (isFinish) {
                        notifyMusicFinish(targetMusicPath);
                    }
                }
            } catch (Exception e) {
                // A failed copy is only logged; onLoadMusicFinish is not called, but onFinish
                // still follows.
                DDLog.e(TAG, "loadData run：拷贝music失败");
            }
        } else {
            notifyMusicFinish(targetMusicPath);
        }
        if(cancelled) {
            return;
        }
        notifyFinish();
    }

    public void setSlideDataResolveListener(SlideDataResolveListener listener) {
        this.listener = listener;
    }

    /**
     * Each notify method drops the event when no listener is set, and copies its arguments into
     * finals for the posted runnable.
     */
    private void notifyStart(final int total) {
        if(listener == null) {
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(total);
            }
        });
    }

    private void notifyProgress(final SlideSourceData slideSourceData, final int total, final int index) {
        if(listener == null) {
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(slideSourceData, total, index);
            }
        });
    }

    private void notifyMusicFinish(final String path) {
        if(listener == null) {
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoadMusicFinish(path);
            }
        });
    }

    private void notifyFinish() {
        if(listener == null) {
            return;
        }
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        });
    }

    public interface SlideDataResolveListener {
        void onLoadMusic();
        void onLoadMusicFinish(String musicPath);
        void onStart(int total);
        void onProgress(SlideSourceData slideSourceData, int total, int index);
        void onFinish();
    }
}
