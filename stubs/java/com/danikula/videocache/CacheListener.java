package com.danikula.videocache;

import java.io.File;

/**
 * Stands in for the listener of the videocache library (not on Maven Central): told how much of a
 * url is in the cache file.
 */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
