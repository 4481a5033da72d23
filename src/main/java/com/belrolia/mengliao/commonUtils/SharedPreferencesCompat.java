/*
 * Prefers the asynchronous apply and falls back to the synchronous, blocking commit when the
 * editor implementation lacks apply.
 */
package com.belrolia.mengliao.commonUtils;

import android.content.SharedPreferences;

/**
 * 保存sharedpreferences：有apply时异步写入，否则commit
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        try {
            editor.apply();
        } catch (AbstractMethodError e) {
            editor.commit();
        }
    }
}
