package cn.symetix.aichang.rtmpclient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only stand-in for the device's native library librtmpclient_shared.so, which RtmpClientManager2 loads in
 * its static block: here nothing is loaded; with the package instrumented, the native methods give
 * Robolectric's default answers, except yuv444toNV21, which converts the frame as its name says.
 */
@Implements(RtmpClientManager2.class)
public class ShadowRtmpClientManager2 {

    /**
     * Empty, so the class initializes without loading the native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * YUV444 (Y, U and V planes of w*h bytes each, as YUVOutput gives it) to NV21: the Y plane as it is, then a
     * V and a U byte for each 2x2 block, the mean of its four samples.
     */
    @Implementation
    protected byte[] yuv444toNV21(byte[] yuv, int w, int h) {
        // Takes w and h as even, because each block reads row y+1 and column x+1. For example, 4x2
        // gives 8 Y bytes and VU pairs at 8 and 10.
        int size = w * h;
        byte[] nv21 = new byte[size * 3 / 2];
        System.arraycopy(yuv, 0, nv21, 0, size);
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                // Chroma row y/2 holds w bytes: w/2 pairs of V and U.
                int vu = size + y / 2 * w + x;
                nv21[vu] = mean(yuv, 2 * size + y * w + x, w);
                nv21[vu + 1] = mean(yuv, size + y * w + x, w);
            }
        }
        return nv21;
    }

    /**
     * The +2 rounds to nearest. For example, samples 1, 2, 2 and 2 give (7+2)/4 = 2.
     */
    private static byte mean(byte[] plane, int i, int w) {
        return (byte) (((plane[i] & 0xff) + (plane[i + 1] & 0xff) + (plane[i + w] & 0xff) + (plane[i + w + 1] & 0xff) + 2) / 4);
    }
}
