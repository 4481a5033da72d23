/*
 * Static wrappers that forward tagged messages to Logger only while DEBUG is true, adding a
 * "DDLog: " or "DDlog: " prefix to the tag. It also has checks for the calling thread and for an
 * object's type, which report problems through the same error method. The static initializer sets
 * Logger.debug to true when this class loads.
 */
package com.soldaren.base.log;

import com.soldaren.App;

public final class DDLog {
    private static final String TAG = "DDLog";

    static {
        Logger.debug = true;
    }

    /**
     * Starts false as a Java static default. Every method here, including the thread and type
     * checks, logs nothing until this is set to true.
     */
    public static boolean DEBUG;

    public static void d(String tag, String msg) {
        if (DEBUG) Logger.d("DDLog: " + tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Logger.e("DDlog: " + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Logger.i("DDlog: " + tag, msg);
    }

    // 输出当前代码是否在主线程中使用
    public static void mustMainThread() {
        // Compares thread ids with the id App reports. A mismatch is only logged and nothing is
        // thrown, so the caller keeps running.
        if (Thread.currentThread().getId() != App.getMainThreadID())
            DDLog.e(TAG, "必须在主线程中调用");
    }

    // 输出当前代码是否在非主线程中使用
    public static void mustNotMainThread() {
        if (Thread.currentThread().getId() == App.getMainThreadID())
            DDLog.e(TAG, "禁止在主线程中调用");
    }

    public static void mustSubInstance(Class<?> cls, Object o) {
        if (!cls.isInstance(o)) {
            DDLog.e(TAG, o.toString() + "必须是" + cls.toString() + "的子类");
        }
    }

    /**
     * Logs the full stack trace under a fixed tag, because this method takes no caller tag.
     */
    public static void printStackTrace(Exception e) {
        if(DEBUG) {
            Logger.e("MelnodexException", e);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Logger.v("DDlog: " + tag, msg);
    }

    public static void w(String tag, String msg){
        if(DEBUG) Logger.w("DDlog: " + tag, msg);
    }
}
