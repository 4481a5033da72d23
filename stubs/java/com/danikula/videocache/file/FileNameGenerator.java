/*
 * Replacement for AndroidVideoCache (com.danikula.videocache), which no registry serves: a local
 * HTTP proxy that plays a remote media url while saving it to a cache file, and serves later
 * requests from that file.
 * Names the cache file of a url.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
