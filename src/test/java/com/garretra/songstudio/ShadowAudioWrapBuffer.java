package com.garretra.songstudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the device's native codec libffmpeg_jni.so, which AudioWrapBuffer loads in
 * its static block: here nothing is loaded; with the songstudio package instrumented, the native
 * methods give Robolectric's default answers.
 */
@Implements(AudioWrapBuffer.class)
public class ShadowAudioWrapBuffer {

    /**
     * Replaces the whole static block, so loading the class loads no library and its statics stay
     * at Java defaults.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
