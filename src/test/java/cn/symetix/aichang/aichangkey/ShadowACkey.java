package cn.symetix.aichang.aichangkey;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the device's native library "ackey" (libackey.so), which ACkey loads in its
 * static block and which can't be had on the host. Named in src/test/resources/robolectric.properties, it
 * applies to every run and makes Robolectric instrument ACkey: its static block is skipped here (no
 * System.loadLibrary), and its native methods, left unshadowed, give the instrumented class's default answers
 * (null, 0, nothing); decodebyte and decodebyte2 answer an empty array, as the filters read its length.
 * It decodes nothing.
 */
@Implements(ACkey.class)
public class ShadowACkey {

    /**
     * Empty, so ACkey initializes on the host without loading the native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Returns a new empty array whatever it is given, never null.
     */
    @Implementation
    protected static byte[] decodebyte(byte[] ret) {
        return new byte[0];
    }

    @Implementation
    protected static byte[] decodebyte2(byte[] result, int len) {
        return new byte[0];
    }
}
