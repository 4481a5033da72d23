/*
 * Static helpers that read and write values in a single private SharedPreferences file, plus key
 * names for the selected ringtone, notification and alarm ids and titles. Reads lazily open that
 * file once and keep it in prefs; writes lazily create one Editor, keep it in editor, share it
 * across all save and delete calls, and apply it after each change. A null context falls back to
 * appContext, which works only if setContext ran earlier or the needed handle is already cached.
 */
package com.soldaren.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPref {
    public static final String USER_RING_PHONE_SEL = "user_ring_phone_select";
    public static final String USER_RING_ALARM_SEL = "user_ring_alarm_select";
    public static final String USER_RING_NOTIF_SEL = "user_ring_notification_select";
    public static final String USER_RING_PHONE_SEL_NAME = "user_ring_phone_select_name";
    public static final String USER_RING_ALARM_SEL_NAME = "user_ring_alarm_select_name";
    public static final String USER_RING_NOTIF_SEL_NAME = "user_ring_notification_select_name";

    public static final String CUR_SPLASH_PIC = "cur_splash_pic";

    public static final String NOT_SET = "ringtoneduoduo_not_set";

    private static final String PREF_FILE_NAME = "ring.soldaren.com";
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;
    private static Context appContext = null;

    /**
     * Gives the fallback context used when a helper is called with a null context.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * On API 9 and above, apply writes to disk asynchronously and this method always reports true;
     * below that, commit returns whether the write succeeded.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static boolean applyEditor(SharedPreferences.Editor ed) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            ed.apply();
            return true;
        }
        else {
            return ed.commit();
        }
    }
    public static int loadPrefInt(Context context, String key, int def) {

        if (null == context) {
            context = appContext;
        }
        // Only the context from the first read is used to open the file; later contexts are
        // ignored.
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getInt(key, def);
    }

    public static boolean savePrefInt(Context context, String key, int value) {

        if (null == context) {
            context = appContext;
        }
        if (editor == null) {
            // This local prefs shadows the static field, so creating the editor does not fill the
            // read cache.
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        editor.putInt(key, value);

        return applyEditor(editor);
    }

    public static long loadPrefLong(Context context, String key, long def) {

        if (null == context) {
            context = appContext;
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        }

        return prefs.getLong(key, def);
    }

    public static boolean savePrefLong(Context context, String key, long value) {

        if (null == context) {
            context = appContext;
        }
        if (editor == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        editor.putLong(key, value);

        return applyEditor(editor);
    }

    public static String loadPrefString(Context context, String key) {
        // Returns null when the key is absent.
        return loadPrefString(context, key, null);
    }

    public static String loadPrefString(Context context, String key, String def) {

        if (null == context) {
            context = appContext;
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        }

        return prefs.getString(key, def);
    }

    public static boolean savePrefString(Context context, String key, String value) {

        if (null == context) {
            context = appContext;
        }
        if (editor == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }

        editor.putString(key, value);

        return applyEditor(editor);
    }

    public static boolean deletePrefString(Context context, String key) {

        if (null == context) {
            context = appContext;
        }
        if (editor == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }

        // Removal uses the same shared editor, so it is applied in the same way as the saves.
        editor.remove(key);

        return applyEditor(editor);
    }
}
