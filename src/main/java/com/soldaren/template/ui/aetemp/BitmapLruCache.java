/*
 * Stores bitmaps under consecutive integer positions in an android LruCache that is bounded by
 * bytes rather than by entry count.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 按位置保存的内存位图缓存, 总大小不超过 getMaxCacheSize(); 超出时最早加入的位图被移除, get 返回 null.
 */
public class BitmapLruCache implements IBitmapCache {
    private final LruCache<Integer, Bitmap> cache;
    /**
     * Next position to assign. It grows on every add, even for a null bitmap, so positions stay
     * aligned with the caller's order and a null entry simply reads back as null.
     */
    private int count;

    public BitmapLruCache() {
        cache = new LruCache<Integer, Bitmap>(getMaxCacheSize()) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                // Reporting bytes makes the LruCache compare total bitmap bytes against the limit
                // from getMaxCacheSize.
                return value.getByteCount();
            }
        };
    }

    /**
     * 缓存上限: 应用最大内存的八分之一, 单位字节.
     */
    public static int getMaxCacheSize() {
        // For example, a maxMemory of 268435456 bytes gives a limit of 33554432; the division
        // happens before the cast to int.
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    @Override
    public synchronized void add(Bitmap newBitmap) {
        if (newBitmap != null) {
            cache.put(count, newBitmap);
        }
        count++;
    }

    @Override
    public synchronized Bitmap get(int position) {
        if (position < 0 || position >= count) {
            return null;
        }
        return cache.get(position);
    }

    @Override
    public synchronized int size() {
        return count;
    }

    @Override
    public synchronized void clear() {
        cache.evictAll();
        count = 0;
    }
}
