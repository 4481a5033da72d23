/*
 * Replacement for the obfuscated copy of Universal Image Loader the app was built with
 * (com.f.a.b.*), which no registry serves; each call is handed on to the served
 * universal-image-loader 1.9.5 (com.nostra13.universalimageloader).
 * d_2 stands in for ImageLoader: d_2.a() is the one instance; it sets the served loader up with
 * its default configuration the first time it is used without one.
 */
package com.f.a.b;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.f.a.b.a.f;
import com.f.a.b.a.m;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    private static ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        // Inits with defaults when needed; the library's ImageLoader throws IllegalStateException
        // instead.
        if (!loader.isInited() && context != null) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /** Shows uri in imageView with the options, reporting to listener and progress. */
    public void a(String uri, ImageView imageView, c_2 options, m listener, final f progress) {
        ImageLoadingProgressListener progressListener = progress == null ? null : new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                progress.a(imageUri, view, current, total);
            }
        };
        loader(imageView.getContext()).displayImage(uri, imageView, options == null ? null : options.a(),
                listener, progressListener);
    }

    /** The disk cache, or null while the loader is not set up. */
    public DiskCache e() {
        ImageLoader loader = ImageLoader.getInstance();
        // Gives null when not inited, where the library throws.
        return loader.isInited() ? loader.getDiskCache() : null;
    }
}
