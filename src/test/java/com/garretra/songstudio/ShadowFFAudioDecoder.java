package com.garretra.songstudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the FFmpeg decoder of the device's native codec libffmpeg_jni.so: on the host
 * there is nothing to decode, so a decode call answers at once as the end of the stream (a negative
 * count) and the decode thread ends; the other native methods give Robolectric's default answers.
 */
@Implements(FFAudioDecoder.class)
public class ShadowFFAudioDecoder {

    @Implementation
    protected int ffmpegDecodeFrame(int count) {
        // Every decode call, whatever the count, answers -1, so the decode loop ends on its first
        // frame.
        return -1;
    }
}
