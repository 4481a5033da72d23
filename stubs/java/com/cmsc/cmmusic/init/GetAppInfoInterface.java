package com.cmsc.cmmusic.init;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the China Mobile music SDK (cmmusic) request headers: the package name and network
 * mode come from the device; the app id and signature that the SDK would issue are empty.
 */
public class GetAppInfoInterface {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getNetMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "GPRS";
    }

    public static String getAppid(Context context) {
        return "";
    }

    public static String getSign(Context context) {
        return "";
    }

    public static String getIMSI(Context context) {
        return "";
    }
}
