/*
 * Replacement for the obfuscated copy of Universal Image Loader the app was built with
 * (com.f.a.b.*), which no registry serves; each call is handed on to the served
 * universal-image-loader 1.9.5 (com.nostra13.universalimageloader).
 * c_2 stands in for DisplayImageOptions, built with c_2.a_2.
 */
package com.f.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    private final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public DisplayImageOptions a() {
        return options;
    }

    /** The builder. */
    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Keep the picture in the memory cache. */
        public a_2 b(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        /** Keep the picture in the disk cache. */
        public a_2 c(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        /** Follow the picture's EXIF orientation. */
        public a_2 d(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        /** Builds the options. */
        public c_2 d() {
            return new c_2(builder.build());
        }
    }
}
