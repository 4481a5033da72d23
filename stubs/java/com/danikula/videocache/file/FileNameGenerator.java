package com.danikula.videocache.file;

/**
 * Stands in for the videocache library's naming rule for cache files: one name per url.
 */
public interface FileNameGenerator {
    String generate(String url);
}
