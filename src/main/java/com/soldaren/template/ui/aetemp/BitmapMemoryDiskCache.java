/*
 * Keeps each added bitmap both in a BitmapLruCache and as a JPEG file named by its position, so a
 * frame that was evicted from memory can still be read back. Both layers assign the same position
 * for each add, because both counters grow on every call, including calls with null bitmaps.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldaren.common.BaseApplicatoin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图先放内存缓存, 同时写入缓存目录的文件; 内存中已被移除的位置从文件读回.
 */
public class BitmapMemoryDiskCache implements IBitmapCache {
    private final BitmapLruCache memoryCache = new BitmapLruCache();
    private final File dir;
    private int count;

    public BitmapMemoryDiskCache() {
        // The nanoTime suffix gives each instance its own directory, so two caches do not share
        // file names.
        dir = new File(BaseApplicatoin.getContext().getCacheDir(), "frame_cache_" + System.nanoTime());
        dir.mkdirs();
    }

    @Override
    public synchronized void add(Bitmap newBitmap) {
        memoryCache.add(newBitmap);
        if (newBitmap != null) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(count)))) {
                // JPEG at quality 90 is lossy, so a bitmap read back from disk can differ slightly
                // from the one added. A write failure is only printed, and the position still
                // counts.
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        count++;
    }

    @Override
    public synchronized Bitmap get(int position) {
        if (position < 0 || position >= count) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(position);
        if (bitmap == null) {
            File file = new File(dir, String.valueOf(position));
            if (file.isFile()) {
                // Decoding produces a new bitmap on each call, and it is not put back into the
                // memory cache.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    @Override
    public synchronized int size() {
        return count;
    }

    @Override
    public synchronized void clear() {
        memoryCache.clear();
        // Only the files are deleted; the directory stays, so later adds can write into it again.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        count = 0;
    }
}
