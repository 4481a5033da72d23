package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.App;

import java.io.File;

public class ImageLoaderUtil {
    private static final String LOG_TAG = ImageLoaderUtil.class.getSimpleName();
    /**
     * Loader worker threads; initImageLoader pairs this with priority NORM_PRIORITY - 2, which is
     * 3.
     */
    private static final int THREAD_POOL_SIZE = 3;
    private static final int MEMORY_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * The option sets and listeners start out null and are built by their getters on first use,
     * then shared by every call, so read them through the getters.
     */
    private static DisplayImageOptions defaultOptions = null;
    private static DisplayImageOptions listOptions = null;
        private static SimpleImageLoadingListener commonListener = null;
    private static SimpleImageLoadingListener listListener = null;

    /**
     * 加载图片
     *
     * @param path 图片的路径
     * @param v    自定义的ImageView
     */
    public static void displayImage(String path, ImageView v) {

        // Unlike displayListImage, no tag check is made, so the same path on the same view is
        // loaded again on each call.
        displayImage(path, v, getOptions(), getCommonImageLoadingListener());
    }

    public static void displayListImage(String path, ImageView v) {
        displayListImage(path, v, getListOptions(), getListImageLoadingListener());
    }

    /**
     * With no view, the result only reaches the listener. An empty or null path is reported at
     * once as a DECODING_ERROR failure, or dropped silently if the listener is null too.
     */
    public static void loadImage(String path, ImageLoadingListener imageLoadingListener) {
        if (StringUtils.isEmpty(path)) {
            if (imageLoadingListener != null) {
                imageLoadingListener.onLoadingFailed(path, null,
                        new FailReason(FailReason.FailType.DECODING_ERROR, new Throwable("uri can not be null")));
            }
            return;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
            path = "file://" + path;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.FILE) {
            path = Uri.decode(path);
        }
        ImageLoader.getInstance().loadImage(path, getOptions(), imageLoadingListener);
    }

    /**
     * Blocks the calling thread until decoding ends; returns null for an empty path, otherwise
     * whatever the loader returns.
     */
    public static Bitmap loadImageSync(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
            path = "file://" + path;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.FILE) {
            path = Uri.decode(path);
        }
        return ImageLoader.getInstance().loadImageSync(path, getOptions());
    }

    public static void displayImage(String path, ImageView v, ImageLoadingListener listener) {
        displayImage(path, v, getOptions(), listener);
    }

    public static void displayListImage(String path, ImageView v, ImageLoadingListener listener) {
         displayListImage(path, v, getListOptions(), listener);
    }

    private static SimpleImageLoadingListener getListImageLoadingListener() {
        if (listListener == null) {
            listListener = new CdnFallbackListener2();
        }
        return listListener;
    }

    public static void displayImage(String path, ImageView v, DisplayImageOptions displayImageOptions) {
        displayImage(path, v, displayImageOptions, getCommonImageLoadingListener());
    }

    public static void displayListImage(String path, ImageView v, DisplayImageOptions displayImageOptions) {
        displayListImage(path, v, displayImageOptions, getListImageLoadingListener());
    }

    /**
     * A null view or empty path returns silently, with no placeholder and no listener call, unlike
     * loadImage.
     */
    public static void displayImage(String path, ImageView v, DisplayImageOptions displayImageOptions, ImageLoadingListener listener) {
        if (v == null) {
            return;
        }
        if (StringUtils.isEmpty(path)) {
            return;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
            path = "file://" + path;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.FILE) {
            path = Uri.decode(path);
        }
        ImageLoader.getInstance().displayImage(path, v, displayImageOptions, listener);
    }

    public static void displayListImage(String path, ImageView v, DisplayImageOptions displayImageOptions, ImageLoadingListener listener) {
        DDLog.d(LOG_TAG, "displayListImage: uri = " + path);
        if (v == null) {
            return;
        }
        // Skips the request when the view already carries this exact path, so rebinding a list row
        // to the same image does not reload it. The tag holds the raw path as passed in, before
        // the prefix and decoding below, so the match only hits when callers pass the path in the
        // same form each time.
        if (v.getTag(R.id.wallpaperdd_tag_imageloader_uri) != null
                && v.getTag(R.id.wallpaperdd_tag_imageloader_uri).equals(path)) {
            return;
        }
        v.setTag(R.id.wallpaperdd_tag_imageloader_uri, path);
        // displayImageOptions must not be null. Because the tag and placeholder are set before the
        // empty-path return, an empty path still clears the old image to the loading drawable.
        if (displayImageOptions.shouldShowImageOnLoading()) {
            v.setImageDrawable(
                    displayImageOptions.getImageOnLoading(CommonUtils.getAppContext().getResources()));
        }
        if (StringUtils.isEmpty(path)) {
            return;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
            path = "file://" + path;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.FILE) {
            path = Uri.decode(path);
        }
        ImageLoader.getInstance().displayImage(path, v, displayImageOptions, listener);
    }

    /**
     * v must not be null; the comparison is against the raw path stored by displayListImage.
     */
    public static boolean isSameTag(String path, ImageView v) {
        if (v.getTag(R.id.wallpaperdd_tag_imageloader_uri) == null) {
            return false;
        }
        return v.getTag(R.id.wallpaperdd_tag_imageloader_uri).equals(path);
    }

    /**
     * Passes a target ImageSize so the loader can decode at that size instead of full size.
     */
    public static void loadImage(String path, ImageSize imageSize, final ImageLoadingListener imageLoadingListener) {
        if (StringUtils.isEmpty(path)) {
            if (imageLoadingListener != null) {
                imageLoadingListener.onLoadingFailed(path, null,
                        new FailReason(FailReason.FailType.DECODING_ERROR, new Throwable("uri can not be null")));
            }
            return;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.UNKNOWN) {
            path = "file://" + path;
        }
        if (ImageDownloader.Scheme.ofUri(path) == ImageDownloader.Scheme.FILE) {
            path = Uri.decode(path);
        }
        ImageLoader.getInstance().loadImage(path, imageSize, getOptions(), imageLoadingListener);
    }

    public static SimpleImageLoadingListener getCommonImageLoadingListener() {
        if (commonListener == null) {
            commonListener = new CdnFallbackListener();
        }
        return commonListener;
    }

    public static DisplayImageOptions getListOptions() {
        if (listOptions == null) {
            // No memory cache, disk cache on, EXIF orientation applied, RGB_565 at 2 bytes a
            // pixel, scaled exactly to the view, with App.mLoadingDrawable as placeholder. That
            // drawable is read only once, when these options are first built.
            listOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(App.mLoadingDrawable)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
        return listOptions;
    }

    /**
     * Differs from the list options only in having no loading image and the library's default
     * scale type.
     */
    public static DisplayImageOptions getOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }
        return defaultOptions;
    }

    /**
     * Must run once before any other method here, since each goes through
     * ImageLoader.getInstance(), which refuses to load until init has been called. Files go to the
     * IMAGE external cache dir under MD5 names, and LIFO serves the newest queued request before
     * older ones.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = new File(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE));
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(THREAD_POOL_SIZE).threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(MEMORY_CACHE_SIZE).diskCacheFileCount(2000)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * 直接从imageloader的缓存中获取图片文件
     *
     * @param uri 图片的uri
     * @return 图片的缓存文件
     */
    public static File findInCache(String uri) {
        // The key is looked up exactly as given, with none of the prefixing or decoding the load
        // methods apply. Null comes back for a null uri, a missing file or any exception, which is
        // only printed.
        if (null == uri) {
            return null;
        }

        try {
            File result = ImageLoader.getInstance().getDiskCache().get(uri);
            if (FileUtil.fileExists(result)) {
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    static class CdnFallbackListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.HTTP
                    || ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.HTTPS) {
                // Read on every failure, so a changed remote value applies to the next one; null
                // falls back to the fixed base below.
                String secondBaseUrl = StatisticsHelper.getConfigParams(CommonUtils.getAppContext(), "second_base_url");
                if (secondBaseUrl == null) {
                    secondBaseUrl = "http://cdn-backup.example";
                }
                try {
                    Uri uri = Uri.parse(imageUri);
                    if (uri != null) {
                        String path = uri.getPath();
                        String url = secondBaseUrl + path;
                        // No listener is passed, so a failure of this second URL does not come
                        // back here and is not retried again.
                        ImageLoader.getInstance().displayImage(url, (ImageView) view, getOptions());
                    }
                } catch (Exception e) {
                    DDLog.e(LOG_TAG, "onLoadingFailed: " + e.getMessage());
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }

    /**
     * Used by the list display methods; its handling matches CdnFallbackListener step for step, so
     * the retried image uses getOptions(), without the list scale type or loading image.
     */
    static class CdnFallbackListener2 extends SimpleImageLoadingListener {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.HTTP
                    || ImageDownloader.Scheme.ofUri(imageUri) == ImageDownloader.Scheme.HTTPS) {
                String secondBaseUrl = StatisticsHelper.getConfigParams(CommonUtils.getAppContext(), "second_base_url");
                if (secondBaseUrl == null) {
                    secondBaseUrl = "http://cdn-backup.example";
                }
                try {
                    Uri uri = Uri.parse(imageUri);
                    if (uri != null) {
                        String path = uri.getPath();
                        String url = secondBaseUrl + path;
                        ImageLoader.getInstance().displayImage(url, (ImageView) view, getOptions());
                    }
                } catch (Exception e) {
                    DDLog.e(LOG_TAG, "onLoadingFailed: " + e.getMessage());
                }
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }
    }
}
