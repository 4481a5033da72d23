/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic), which no registry serves. There is
 * no carrier service on this machine: no SIM identity is known and SDK init answers a failure
 * code, so the app takes its "service unavailable" paths.
 * App identity values for the SDK's request headers; only the package name is known here.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;

public class GetAppInfoInterface {
    public static String getAppid(Context context) {
        return "";
    }

    public static String getSign(Context context) {
        return "";
    }

    public static String getNetMode(Context context) {
        return "";
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getIMSI(Context context) {
        return "";
    }
}
