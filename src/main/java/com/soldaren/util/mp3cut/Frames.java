/*
 * Converts a play time in milliseconds to a byte offset in an MP3 file, using the frame table that
 * CheapSoundFile builds at construction.
 */
package com.soldaren.util.mp3cut;

import com.soldaren.util.audioparser.CheapSoundFile;

import java.io.IOException;

/**
 * mp3文件的帧表, 用于把播放时间换算为文件中的字节位置
 */
public class Frames {
    private final MP3File mp3File;
    private final CheapSoundFile soundFile;

    public Frames(MP3File mp3File) throws IOException {
        this.mp3File = mp3File;
        this.soundFile = CheapSoundFile.create(mp3File.getPath(), null);
    }

    /**
     * time(毫秒)所在帧的起始字节位置, 超出文件时长时返回文件长度
     */
    public long time2offset(long time) {
        // For example, 5000 ms at 44100 Hz with 1152-sample frames gives 220500 / 1152 = frame
        // 191, truncated.
        int frame = (int) (time * soundFile.getSampleRate() / 1000 / soundFile.getSamplesPerFrame());
        int offset = soundFile.getSeekableFrameOffset(frame);
        if (offset < 0) {
            return mp3File.getLength();
        }
        return offset;
    }
}
