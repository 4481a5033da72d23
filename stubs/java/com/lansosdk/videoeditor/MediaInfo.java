/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Reads a media file's size and durations through Android's MediaMetadataRetriever.
 */
public class MediaInfo {
    public final String filePath;
    public int vWidth;
    public int vHeight;
    public int vRotateAngle;
    public float vDuration;
    public float aDuration;
    private boolean hasVideo;
    private boolean hasAudio;

    public MediaInfo(String path) {
        this.filePath = path;
    }

    /**
     * @return false when the file is missing or holds no audio or video track.
     */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            vWidth = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            vHeight = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            vRotateAngle = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            float duration = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            if (hasVideo) {
                vDuration = duration;
            }
            if (hasAudio) {
                aDuration = duration;
            }
            return hasVideo || hasAudio;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isHaveVideo() {
        return hasVideo;
    }

    public boolean isHaveAudio() {
        return hasAudio;
    }

    /**
     * Width as shown, with the rotation applied.
     */
    public int getWidth() {
        return (vRotateAngle == 90 || vRotateAngle == 270) ? vHeight : vWidth;
    }

    public int getHeight() {
        return (vRotateAngle == 90 || vRotateAngle == 270) ? vWidth : vHeight;
    }

    public void release() {
    }
}
