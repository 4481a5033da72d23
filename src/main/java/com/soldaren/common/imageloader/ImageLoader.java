/*
 * Loads a URL into an ImageView through Glide, bound to a Context's or Fragment's lifecycle,
 * optionally with GlideOptions. Its static fields feed GlideCache, so the setters must run before
 * Glide first initializes.
 */
package com.soldaren.common.imageloader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private ImageLoader() {

    }

    // Read by GlideCache when Glide is configured.
    static String imageCacheDir;
    /**
     * Zero means no placeholder, and GlideCache then keeps Glide's default options.
     */
    static int placeholderRes;

    public static void bindImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Calls made after Glide has initialized have no effect, because GlideCache reads this value
     * only once.
     */
    public static void setImageCacheDir(String dirPath) {
        imageCacheDir = dirPath;
    }

    public static void setPlaceholder(int placeholderRes) {
        ImageLoader.placeholderRes = placeholderRes;
    }

    public static void bindImage(Context context, String url, ImageView imageView,
                                 GlideOptions options) {

        Glide.with(context)
            .load(url)
            .apply(options)
            .into(imageView);
    }

    /**
     * With a Fragment, the request follows that fragment's lifecycle rather than the whole
     * screen's.
     */
    public static void bindImage(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).into(imageView);
    }

    public static void bindImage(Fragment fragment, String url, ImageView imageView,
                             GlideOptions options) {
        Glide.with(fragment).load(url).apply(options).into(imageView);
    }
}
