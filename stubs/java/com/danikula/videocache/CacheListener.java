/*
 * Replacement for AndroidVideoCache (com.danikula.videocache), which no registry serves: a local
 * HTTP proxy that plays a remote media url while saving it to a cache file, and serves later
 * requests from that file.
 * Told how much of a url is in its cache file.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
