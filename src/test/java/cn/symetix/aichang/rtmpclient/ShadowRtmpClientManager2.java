package cn.symetix.aichang.rtmpclient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the device's native library librtmpclient_shared.so, which RtmpClientManager2 loads in
 * its static block: here nothing is loaded; with the package instrumented, the native methods give
 * Robolectric's default answers.
 */
@Implements(RtmpClientManager2.class)
public class ShadowRtmpClientManager2 {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
