/*
 * Shows a GIF in a GifImageView together with a progress wheel and a message TextView. It first
 * tries the fully cached file, then shows a cached thumbnail as a placeholder, and otherwise
 * downloads the full file on a worker thread. Downloads in flight are tracked in the static
 * memoryCache, keyed by url, which holds weak references to whichever views currently show that
 * url. A recycled row that asks for the same url again is re-pointed at the running download
 * instead of starting a second one. Every download callback posts its work to the main-thread
 * handler and only touches views whose tag still equals the url. On finish, the temporary file is
 * renamed to the cache path and handed to the File overload of displayImage, which decodes and
 * sizes it.
 */
package com.soldaren.wallpaper.gif;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.ConvertUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 搞笑的帮助类
 */

public class GifHelper {
    private static final String TAG = "GifHelper";

    /**
     * Per-url record of one running download: the latest views bound to it, plus the id and
     * display width needed when the file arrives. The views are weakly held so that a pending
     * download does not keep detached views alive.
     */
    public static class ProgressViews {

        public WeakReference<GifImageView> gifImageViewWeakReference;
        public WeakReference<DownloadProgressView> progressWheelWeakReference;
        public WeakReference<TextView> textViewWeakReference;
        public int id;
        public String url;
        public String thumbUrl;
        public int displayWidth;
        public int currentProgress;

        public ProgressViews(int id, String url, String thumbUrl, int displayWidth, int progress,
                             GifImageView gifImageView, DownloadProgressView progressWheel, TextView textView) {
            this.id = id;
            this.url = url;
            this.thumbUrl = thumbUrl;
            this.displayWidth = displayWidth;
            this.currentProgress = progress;
            this.gifImageViewWeakReference = new WeakReference<GifImageView>(gifImageView);
            this.progressWheelWeakReference = new WeakReference<DownloadProgressView>(progressWheel);
            this.textViewWeakReference = new WeakReference<TextView>(textView);
        }
    }

    /**
     * Created lazily by the first displayImage call, so most callbacks check it for null. An entry
     * lives from the start of a download until the failed, cancel or finish callback removes it.
     */
    public static ConcurrentHashMap<String, ProgressViews> memoryCache;
    public static Handler handler;
    static {
        // Bound to the main looper because the download runs on a worker thread, and every
        // callback posts its view changes through this handler.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Records a list-item click, and records a GIF view event only when id is non-negative. Both
     * requests are enqueued with a null callback, so their results are ignored.
     */
    private static void logGifView(final Context context, final int id) {
        BaseUmengEvent.logClickListItem("搞笑");
        AppDepend.Ins.provideDataManager().logClickListItem("搞笑").enqueue(null);
        if (id >= 0) {
            AppDepend.Ins.provideDataManager().logGif(id, 105, "view").enqueue(null);
        }
    }

    /**
     * Requires a non-null gifImageView and url, and returns silently if either is null.
     * progressWheel and textView are dereferenced immediately, so callers must also pass them
     * non-null.
     */
    public static void displayImage(
            final int id, final String url, final String thumbUrl, final int displayWidth, final GifImageView gifImageView,
            final DownloadProgressView progressWheel, final TextView textView) {
        if (null == gifImageView || null == url) {
            return;
        }
        // The tag is the binding that every callback compares with its url. When a recycled view
        // is rebound to another url its tag changes, so the older download leaves it alone.
        gifImageView.setTag(url);
        // All three views are hidden first so that a reused view does not keep showing its
        // previous image, progress or message.
        gifImageView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        // 优先显示已缓存的原图
        final String cachePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF) + "/"
                + CacheUtil.generateCacheKey(url, true);
        // The download writes to this same path plus ".tmp" and renames on finish, so a file at
        // cachePath is always a completed download.
        DDLog.d(TAG, "gif图片的缓存路径是" + cachePath);
        File imageFile = new File(cachePath);
        if (imageFile.exists()) {
            // If the cached file cannot be decoded, the result is false and the code falls through
            // to the thumbnail and a fresh download of the original.
            boolean result = displayImage(id, imageFile, gifImageView, displayWidth);
            if (result) {
                progressWheel.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                return;
            }
        }

        // 如果原图不存在，则使用缩略图
        final String thumbCachePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF) + "/"
                + CacheUtil.generateCacheKey(thumbUrl, true);
        // The thumbnail is only a placeholder. The code goes on to download the original either
        // way.
        File thumbImageFile = new File(thumbCachePath);
        if (thumbImageFile.exists()) {
            gifImageView.setImageURI(Uri.parse(thumbCachePath));
            gifImageView.setVisibility(View.VISIBLE);
        }

        // 已在下载中，只更新要显示的视图
        if (memoryCache == null) {
            memoryCache = new ConcurrentHashMap<>();
        } else {
            // An existing entry means this url is already downloading. Re-pointing it at the new
            // views and returning keeps one download per url, for example when a row is scrolled
            // away and back while the download is still running.
            ProgressViews progressViews = memoryCache.get(url);
            if (progressViews != null) {
                progressViews.id = id;
                progressViews.thumbUrl = thumbUrl;
                progressViews.displayWidth = displayWidth;
                progressViews.gifImageViewWeakReference = new WeakReference<GifImageView>(gifImageView);
                progressViews.progressWheelWeakReference = new WeakReference<DownloadProgressView>(progressWheel);
                progressViews.textViewWeakReference = new WeakReference<TextView>(textView);
                return;
            }
        }

        // The entry is stored before the thread starts so that the first callback can already find
        // it.
        ProgressViews progressViews = new ProgressViews(id, url, thumbUrl,displayWidth, 0, gifImageView, progressWheel, textView);
        memoryCache.put(url, progressViews);

        // 缓存不存在，则进行网络加载
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes to a ".tmp" file so that a partial download is never mistaken for a
                // cached image by the existence check above.
                HttpRequest.downloadFile(url,cachePath + ".tmp", 0, new IDownSoftListener() {
                    // Resets the wheel to 0, shows it and hides the message. Unlike the other
                    // callbacks, it acts on the stored views without comparing the view tag.
                    @Override
                    public void onDownloadStart(final long totalSize) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 下载GIF开始，显示进度条
                                DDLog.d(TAG, "下载GIF开始");
                                // The entry is looked up when the callback runs rather than
                                // captured, so it reflects the views from the latest displayImage
                                // call for this url.
                                ProgressViews item = memoryCache.get(url);
                                if (item == null) {
                                    return;
                                }
                                WeakReference<DownloadProgressView> pw = item.progressWheelWeakReference;
                                if (pw != null) {
                                    DownloadProgressView pv = pw.get();
                                    if (pv != null) {
                                        pv.setDonut_progress(0);
                                        pv.setVisibility(View.VISIBLE);
                                    }
                                }
                                WeakReference<TextView> tv = item.textViewWeakReference;
                                if (tv != null) {
                                    TextView textView = tv.get();
                                    if (textView != null) {
                                        textView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });

                    }

                    // Converts bytes to a percentage and drives the wheel, but only while the
                    // image view still shows this url.
                    @Override
                    public void onDownloadProgress(final long current, final long total) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (memoryCache == null) {
                                    return;
                                }
                                ProgressViews item = memoryCache.get(url);
                                if (item == null) {
                                    return;
                                }
                                GifImageView view = null;
                                WeakReference<GifImageView> iv = item.gifImageViewWeakReference;
                                if (iv != null) {
                                    view = iv.get();
                                }

                                DownloadProgressView pw = null;
                                WeakReference<DownloadProgressView> pv = item.progressWheelWeakReference;
                                if (pv != null) {
                                    pw = pv.get();
                                }

                                if (view != null && url.equalsIgnoreCase(ConvertUtil.convertToString(view.getTag(), ""))) {
                                    // 仅当视图仍对应该url时更新显示
                                    int progress = -1;
                                    if (total > 0) {
                                        // The multiplication is done in long before the cast. For
                                        // example, current 512000 and total 2048000 gives 51200000
                                        // / 2048000 = 25. An unknown total leaves progress at -1.
                                        progress = (int) (current * 100 / total);
                                    }
                                    DDLog.d(TAG, "下载gif的进度是" + progress + "%" + "    " +
                                            "现在大小" + current + "   总大小" + total);

                                    if (pw != null) {
                                        pw.setProgress(progress/100);
                                        pw.setDonut_progress(progress);
                                        pw.setVisibility(View.VISIBLE);

                                        // With an unknown total (progress -1), the wheel is given
                                        // the fixed value 20 after the donut progress was set.
                                        if (progress < 0) {
                                            pw.setProgress(20.0F);
                                        }
                                    }
                                }
                            }
                        });
                    }

                    // Shows a "load failed, tap to retry" message in place of the wheel.
                    @Override
                    public void onDownloadFailed(final int which) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 下载GIF出现异常，显示提示信息
                                DDLog.d(TAG, "下载gif图片出现异常" + which);

                                if (memoryCache == null) {
                                    return;
                                }
                                ProgressViews item = memoryCache.get(url);
                                if (item == null) {
                                    return;
                                }

                                // The entry is removed even when the view has moved on to another
                                // url, so the next displayImage for this url starts a new
                                // download.
                                memoryCache.remove(url);

                                GifImageView view = null;
                                WeakReference<GifImageView> iv = item.gifImageViewWeakReference;
                                if (iv != null) {
                                    view = iv.get();
                                }

                                DownloadProgressView pw = null;
                                WeakReference<DownloadProgressView> pv = item.progressWheelWeakReference;
                                if (pv != null) {
                                    pw = pv.get();
                                }
                                TextView tv = null;
                                WeakReference<TextView> it = item.textViewWeakReference;
                                if (it != null) {
                                    tv = it.get();
                                }

                                if (view != null && url.equalsIgnoreCase(ConvertUtil.convertToString(view.getTag(), ""))) {
                                    // 仅当视图仍对应该url时更新显示
                                    if (pw != null) {
                                        pw.setVisibility(View.GONE);
                                    }
                                    if (tv != null) {
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setText("图片加载失败, 点击重试");
                                    }
                                }
                            }
                        });
                    }

                    // Mirrors the failure path, with a cancel message instead.
                    @Override
                    public void onDownloadCancel() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 取消下载GIF，显示取消信息
                                DDLog.d(TAG, "取消下载gif图片");

                                if (memoryCache == null) {
                                    return;
                                }
                                ProgressViews item = memoryCache.get(url);
                                if (item == null) {
                                    return;
                                }

                                memoryCache.remove(url);

                                GifImageView view = null;
                                WeakReference<GifImageView> iv = item.gifImageViewWeakReference;
                                if (iv != null) {
                                    view = iv.get();
                                }

                                DownloadProgressView pw = null;
                                WeakReference<DownloadProgressView> pv = item.progressWheelWeakReference;
                                if (pv != null) {
                                    pw = pv.get();
                                }
                                TextView tv = null;
                                WeakReference<TextView> it = item.textViewWeakReference;
                                if (it != null) {
                                    tv = it.get();
                                }

                                if (view != null && url.equalsIgnoreCase(ConvertUtil.convertToString(view.getTag(), ""))) {
                                    // 仅当视图仍对应该url时更新显示
                                    if (pw != null) {
                                        pw.setVisibility(View.GONE);
                                    }
                                    if (tv != null) {
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setText("取消下载");
                                    }
                                }
                            }
                        });
                    }

                    // Promotes the temporary file to the cache path, then shows it if the view is
                    // still bound.
                    @Override
                    public void onDownloadFinish() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                File oldFile = new File(cachePath + ".tmp");

                                // The rename happens before the entry checks, so the file is
                                // cached even when no view is waiting for it any more.
                                if (oldFile.exists()) {
                                    File newFile = new File(cachePath);
                                    oldFile.renameTo(newFile);
                                }
                                // 下载GIF结束，开始显示GIF图片
                                if (memoryCache == null) {
                                    return;
                                }
                                ProgressViews item = memoryCache.get(url);
                                if (item == null) {
                                    return;
                                }

                                // Removing the entry lets later displayImage calls for this url
                                // take the cache-hit branch instead of joining this download.
                                memoryCache.remove(url);

                                GifImageView view = null;
                                WeakReference<GifImageView> iv = item.gifImageViewWeakReference;
                                if (iv != null) {
                                    view = iv.get();
                                }

                                DownloadProgressView pw = null;
                                WeakReference<DownloadProgressView> pv = item.progressWheelWeakReference;
                                if (pv != null) {
                                    pw = pv.get();
                                }
                                TextView tv = null;
                                WeakReference<TextView> it = item.textViewWeakReference;
                                if (it != null) {
                                    tv = it.get();
                                }

                                if (view != null && url.equalsIgnoreCase(ConvertUtil.convertToString(view.getTag(), ""))) {
                                    // 仅当视图仍对应该url时更新显示
                                    File imageFile = new File(cachePath);
                                    // Uses the id and width from the entry, which are the values
                                    // from the latest displayImage call. The boolean result is not
                                    // checked here.
                                    displayImage(item.id, imageFile, view, item.displayWidth);
                                    view.setVisibility(View.VISIBLE);

                                    if (pw != null) {
                                        pw.setVisibility(View.GONE);
                                    }
                                    if (tv != null) {
                                        tv.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });

                    }

                });
            }
        }).start();
    }

    /**
     * Builds the same path that displayImage uses for the full GIF. It returns null when context
     * or url is null, and context is otherwise not used.
     */
    public static String getCachePath(Context context, String url) {
        String cachePath = null;
        if (context != null && url != null) {
            String name = CacheUtil.generateCacheKey(url, true);
            cachePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF) + "/" + name;
        }
        return cachePath;
    }

    /**
     * Decodes the file into a GifDrawable and sets it on the view, returning true. It returns
     * false on null arguments, on an IOException, or on a zero intrinsic size when scaling is
     * needed. With CENTER_CROP or FIT_XY the view keeps its layout size. Otherwise the view is
     * resized to displayWidth, keeping the GIF's aspect ratio.
     */
    public static boolean displayImage(final int id, File imageFile, GifImageView gifImageView, int displayWidth) {
        if (imageFile != null && gifImageView != null) {
            DDLog.d(TAG, "准备加载gif" + imageFile.getAbsolutePath() + "显示宽度为" + displayWidth);
            GifDrawable gifDrawable = null;
            try {
                gifDrawable = new GifDrawable(imageFile);
                int height = gifDrawable.getIntrinsicHeight();
                int width = gifDrawable.getIntrinsicWidth();
                DDLog.d(TAG, "图片原始height是" + height + "  图片原始宽是:" + width);
                if (gifImageView.getScaleType() == ImageView.ScaleType.CENTER_CROP ||
                        gifImageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
                    // 按照固定大小进行显示，什么都不用做
                    DDLog.d(TAG, "按照固定大小进行显示");
                } else {
                    if (width < 1 || height < 1) {
                        return false;
                    }

                    // A displayWidth below 1 means the GIF is shown at its intrinsic width.
                    if (displayWidth < 1) {
                        displayWidth = width;
                    }

                    // Integer arithmetic, with the multiplication done first to keep precision.
                    // For example, a 400x300 GIF shown at width 720 gets 300 * 720 / 400 = 540.
                    int displayHeight = height * displayWidth / width;
                    DDLog.d(TAG, "缩放完的gif是" + displayWidth + " X " + displayHeight);
                    // 修改View的宽高属性
                    ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
                    // The existing layout params are edited in place. When the view has none, the
                    // drawable is set without resizing.
                    if (layoutParams != null) {
                        layoutParams.height = displayHeight;
                        layoutParams.width = displayWidth;
                    }
                }
                gifImageView.setImageDrawable(gifDrawable);
                // Logged only after a successful set, so both cache hits and finished downloads
                // count as a view.
                logGifView(gifImageView.getContext(), id);
                return true;
            } catch (IOException e) {
                DDLog.d(TAG, "显示gif出现异常" + e);
            }
        }
        return false;
    }

}
