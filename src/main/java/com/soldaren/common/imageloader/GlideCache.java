/*
 * Configures Glide from ImageLoader's static fields when Glide initializes, so
 * ImageLoader.setPlaceholder and setImageCacheDir must run before the first Glide use to take
 * effect. Unset fields leave Glide's defaults.
 */
package com.soldaren.common.imageloader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideCache extends AppGlideModule {
  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    int placeholderRes = ImageLoader.placeholderRes;
    // Zero means no placeholder was set. Only in the nonzero case is the memory cache skipped by
    // default.
    if (placeholderRes != 0) {
      RequestOptions requestOptions = new RequestOptions()
              .placeholder(placeholderRes)
              .skipMemoryCache(true)
              .fallback(placeholderRes)
              .error(placeholderRes);
      builder.setDefaultRequestOptions(requestOptions);
    }

    // 设置缓存路径和大小
    String cacheDir = ImageLoader.imageCacheDir;
    if (cacheDir != null) {
      // 1024 * 1024 * 100 = 104,857,600 bytes.
      int diskCacheSizeBytes = 1024 * 1024 * 100; // 100M
      builder.setDiskCache(new DiskLruCacheFactory(cacheDir, diskCacheSizeBytes));
    }
  }
}
