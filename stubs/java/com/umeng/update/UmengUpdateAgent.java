/*
 * Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent), which no registry serves.
 * There is no update service on this machine: a check always finds no newer version.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update check: no update");
    }
}
