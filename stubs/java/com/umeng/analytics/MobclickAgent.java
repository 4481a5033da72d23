/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), which no registry serves.
 * Statistics are not sent: events, pages and errors are written to the Android log only.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static volatile PageMode sPageMode = PageMode.AUTO;

    /**
     * The mode is only stored here and never read, so no page is tracked automatically; Umeng uses
     * it to choose automatic or manual page collection.
     */
    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static void onPageStart(String pageName) {
        Log.v(TAG, "pageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.v(TAG, "pageEnd " + pageName);
    }

    public static void onResume(Context context) {
        Log.v(TAG, "resume " + name(context));
    }

    public static void onPause(Context context) {
        Log.v(TAG, "pause " + name(context));
    }

    public static void onKillProcess(Context context) {
        Log.v(TAG, "killProcess");
    }

    public static void onEvent(Context context, String eventId) {
        Log.v(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.v(TAG, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.v(TAG, "event " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.v(TAG, "event " + eventId + " " + map + " value=" + value);
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "error " + error);
    }

    public static void reportError(Context context, Throwable e) {
        Log.w(TAG, "error", e);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
