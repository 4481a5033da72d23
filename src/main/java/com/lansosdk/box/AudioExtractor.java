/*
 * Wraps a MediaExtractor. prepare opens the file and selects an audio track, start rewinds it, and
 * release frees it.
 */
package com.lansosdk.box;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * 音频素材的读取源: 用系统的MediaExtractor选中文件的音频轨, start后从头读取.
 */
public class AudioExtractor {
    private final String path;
    private MediaExtractor extractor;

    public AudioExtractor(String path) {
        this.path = path;
    }

    /**
     * 文件有音频轨时返回true.
     */
    public boolean prepare() {
        // Selects only the first audio track found. An error or a file with no audio track returns
        // false, but the extractor stays assigned, so release still frees it.
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    return true;
                }
            }
        } catch (Exception e) {
            LSOLog.e("audio extractor error: " + path, e);
        }
        return false;
    }

    public void start() {
        if (extractor != null) {
            // SEEK_TO_CLOSEST_SYNC moves to the sync sample nearest time 0.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            // Setting the field to null makes repeat calls of release and start after release do
            // nothing.
            extractor = null;
        }
    }
}
