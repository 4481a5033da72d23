package com.cmsc.cmmusic.init;

import android.content.Context;

/**
 * Stand-in for the China Mobile music SDK (cmmusic) app information: no SIM data and no SDK token
 * exist here, so the IMSI and token are empty.
 */
public class GetAppInfo {

    public static String getIMSIbyFile(Context context) {
        return "";
    }

    public static String getToken(Context context) {
        return "";
    }

    public static String getSDKVersion() {
        return "1.0";
    }

    public static String getexCode(Context context) {
        return "";
    }
}
