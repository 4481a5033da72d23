/*
 * Every SDK log line goes through these methods under one shared tag, at debug, info, warn or
 * error level.
 */
package com.lansosdk.box;

import android.util.Log;

/**
 * SDK内部日志.
 */
public class LSOLog {
    private static final String TAG = "LanSongSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
