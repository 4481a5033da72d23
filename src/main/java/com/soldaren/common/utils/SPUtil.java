/*
 * Reads and writes single values in one SharedPreferences file, whose name is held statically and
 * can be changed with setPrefName. Every call looks the file up again with MODE_MULTI_PROCESS
 * instead of keeping the SharedPreferences object. Every write goes through commit, which blocks
 * until the value is stored and returns whether it succeeded. Loads return the caller's default
 * when the key is absent.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SPUtil {

    /**
     * File name used until setPrefName is called.
     */
    private static String prefName = "wallpaper.soldaren.com";

    private SPUtil() {}

    /**
     * Affects every later call from every caller. Values stored under the old name stay in that
     * file and are not moved.
     */
    public static void setPrefName(String pref) {
        prefName = pref;
    }

    public static boolean deletePrefString(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(prefName,
                Context.MODE_MULTI_PROCESS);
        Editor editor = preferences.edit();
        editor.remove(name);
        // commit rather than apply, so the removal is already stored when this returns.
        return editor.commit();
    }

    public static boolean loadPrefBoolean(Context context, String name,	boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        // A value stored under this name with another type makes SharedPreferences throw
        // ClassCastException rather than return the default.
        return preferences.getBoolean(name, value);
    }

    public static int loadPrefInt(Context context, String name,
                                  int value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getInt(name, value);
    }

    public static long loadPrefLong(Context context, String name,
                                    long value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName,
                Context.MODE_MULTI_PROCESS);
        return preferences.getLong(name, value);
    }

    public static String loadPrefString(Context context, String name) {
        // Default of null, so a missing key gives null.
        return loadPrefString(context, name, null);
    }

    public static String loadPrefString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        return preferences.getString(key, defaultValue);
    }

    public static boolean savePrefBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean savePrefInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean savePrefLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean savePrefString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
        Editor editor = preferences.edit();
        // Passing null as the value removes the key, as Editor.putString defines.
        editor.putString(key, value);
        return editor.commit();
    }
}
