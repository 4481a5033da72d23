package com.garretra.songstudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the device's native library libffmpeg_jni.so, which DBuffer loads in
 * its static block: here nothing is loaded; with the package instrumented, the native methods give
 * Robolectric's default answers.
 */
@Implements(DBuffer.class)
public class ShadowDBuffer {

    /**
     * The static block is emptied, so no library is loaded and its statics keep Java defaults.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }
}
