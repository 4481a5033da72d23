package com.garretra.songstudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only stand-in for the device's native codec libffmpeg_jni.so, which LocalVideoSongStudio loads
 * from the downloaded aichang_so folder in its static block. Here the static block loads nothing and
 * sets only the class's own static value; with the songstudio package instrumented
 * (instrumentedPackages in robolectric.properties), the native methods give Robolectric's default answers.
 */
@Implements(LocalVideoSongStudio.class)
public class ShadowLocalVideoSongStudio {

    @Implementation
    protected static void __staticInitializer__() {
        // Without this, the replaced static block would leave MIN_DELAY_TIME at 0.
        ReflectionHelpers.setStaticField(LocalVideoSongStudio.class, "MIN_DELAY_TIME", 30L);
    }
}
