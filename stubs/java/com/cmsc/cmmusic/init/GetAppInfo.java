/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic), which no registry serves. There is
 * no carrier service on this machine: no SIM identity is known and SDK init answers a failure
 * code, so the app takes its "service unavailable" paths.
 * Identity values the SDK reads: none is known here, so they are empty.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;

public class GetAppInfo {
    public static String getIMSIbyFile(Context context) {
        return "";
    }

    public static String getToken(Context context) {
        return "";
    }

    public static String getSDKVersion() {
        return "";
    }

    public static String getexCode(Context context) {
        return "";
    }
}
