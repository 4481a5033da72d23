/*
 * Replacement for the obfuscated copy of Universal Image Loader the app was built with
 * (com.f.a.b.*), which no registry serves; each call is handed on to the served
 * universal-image-loader 1.9.5 (com.nostra13.universalimageloader).
 * b_2 stands in for DiskCacheUtils: the cached file of a url.
 */
package com.f.a.b.a;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public final class b_2 {
    private b_2() {
    }

    /** The file cached for imageUri, or null when there is none (or no cache). */
    public static File a(String imageUri, DiskCache diskCache) {
        // Null input gives null; DiskCacheUtils.findInCache calls the cache directly.
        if (imageUri == null || diskCache == null) {
            return null;
        }
        return DiskCacheUtils.findInCache(imageUri, diskCache);
    }
}
