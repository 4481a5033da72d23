/*
 * Wraps a native video encoder whose shared library sits in the app-private "libs" directory. Each
 * public method first calls ensureLibraryLoaded, then passes its arguments unchanged to the
 * matching native method. If the library cannot be loaded yet, the method returns 0 without
 * calling native code.
 */
package com.ku6.duanku.encode;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaren.wallpaper.slide.SlideUtils;
import com.soldaren.wallpaper.utils.CommonUtils;

public class DuankuEncoder {
    private static final String TAG = DuankuEncoder.class.getSimpleName();
    /**
     * Static, so every instance shares it. It is set only after System.load returns without
     * throwing, so a failed load leaves it false.
     */
    private static boolean libraryLoaded = false;

    static {
        // Tries the load once when the class initialises; if SlideUtils is not ready then, each
        // later wrapper call tries again.
        ensureLibraryLoaded();
    }

    public static final boolean ensureLibraryLoaded() {
        // While SlideUtils reports the library as not ready, this returns false and the wrappers
        // skip their native calls.
        if (!libraryLoaded && SlideUtils.Ins.isSoReady()) {
            // the runtime library lives in the app-private "libs" directory
            System.load(CommonUtils.getAppContext().getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/libtest-runtime.so");

            libraryLoaded = true;
        }

        return libraryLoaded;
    }

    public int init(String bg_music_file, String output_path, int width, int height,
                    int first_scale, int second_scale, int third_scale,
                    int fourth_scale, int fifth_scale, int six_scale, int frame_rate) {
        // A native result of 0 and an unavailable library both come back as 0. The same holds for
        // encode and release.
        int ret = 0;
        if (ensureLibraryLoaded()) {
            ret = DuankuEncoderInit(bg_music_file, output_path, width, height, first_scale, second_scale,
                third_scale, fourth_scale, fifth_scale, six_scale, frame_rate);
        }

        return ret;
    }
    public int encode(int no, Bitmap bm, int blend_start, int blend_end) {
        int ret = 0;
        if (ensureLibraryLoaded()) {
            ret = DuankuEncoderEncode(no, bm, blend_start, blend_end);
        }
        return ret;
    }
    public int release(int blend_start) {
        int ret = 0;
        if (ensureLibraryLoaded()) {
            ret = DuankuEncoderRelease(blend_start);
        }
        return ret;
    }

    public native int DuankuEncoderInit(String bg_music_file, String output_path, int width, int height,
                                                      int first_scale, int second_scale, int third_scale,
                                                      int fourth_scale, int fifth_scale, int six_scale, int frame_rate);
    public native int DuankuEncoderEncode(int no, Bitmap bm, int blend_start, int blend_end);
    public native int DuankuEncoderRelease(int blend_start);
}
