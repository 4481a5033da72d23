/*
 * Stands in for the native video SDK (LanSong): its native demuxer, which reads a file's frame
 * timestamps and key frames. It is not here: prepare opens nothing (handle 0), so FrameInfo answers 0.
 */
package com.lansosdk.box;

public class LanSongFast {
    private static final LanSongFast INSTANCE = new LanSongFast();

    public static LanSongFast getInstance() {
        return INSTANCE;
    }

    public long prepare(String path) {
        return 0;
    }

    public void release(long handle) {
    }

    public long getNextAudioPts(long handle) {
        return 0;
    }

    public long getNextVideoKey(long handle) {
        return 0;
    }

    public long getNextVideoPts(long handle) {
        return 0;
    }

    public void resetAudioIndex(long handle) {
    }

    public void resetVideoKeyIndex(long handle) {
    }

    public int V0(long handle) {
        return 0;
    }

    public int V1(long handle) {
        return 0;
    }
}
