/*
 * Thin wrappers over android.util.Log that return its result and pass msg through String.valueOf,
 * so a null message logs as the text null. getStackTraceString renders a throwable's trace.
 */
package com.soldaren.common.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志输出到Android Log
 */
public final class DDLogger {

    private DDLogger() {
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, String.valueOf(msg));
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, String.valueOf(msg));
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, String.valueOf(msg));
    }

    /**
     * A null throwable gives an empty string rather than an exception.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        // Flushed before reading, so the whole trace is in the StringWriter.
        pw.flush();
        return sw.toString();
    }
}
