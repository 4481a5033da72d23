/*
 * Logging front that forwards each call to DDLogger only while the static DEBUG flag is true, so
 * with the default false all output is dropped. setDebug switches it for the whole process.
 */
package com.soldaren.common.log;

/**
 * 公共日志输出，DEBUG为true时才输出到DDLogger
 */
public final class DDLog {
    private static final String TAG = "DDLog";

    public static boolean DEBUG = false;

    private DDLog() {
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void d(String tag, String msg) {
        if (DEBUG) DDLogger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) DDLogger.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        // Logs the full stack trace text; a null throwable becomes an empty message.
        if (DEBUG) DDLogger.e(tag, DDLogger.getStackTraceString(tr));
    }

    public static void i(String tag, String msg) {
        if (DEBUG) DDLogger.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) DDLogger.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) DDLogger.w(tag, msg);
    }

    /**
     * Skips null and logs under the fixed DDLog tag.
     */
    public static void printStackTrace(Throwable e) {
        if (DEBUG && e != null) {
            DDLogger.e(TAG, DDLogger.getStackTraceString(e));
        }
    }
}
