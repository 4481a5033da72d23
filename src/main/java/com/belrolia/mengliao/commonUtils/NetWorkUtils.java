/*
 * Reads the active network from ConnectivityManager and reports either whether it is connected or
 * a coarse class: none, wifi, slow mobile or other mobile. Both methods treat a missing service or
 * no active network as no connection.
 */
package com.belrolia.mengliao.commonUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具类
 */
public class NetWorkUtils {
    /*无网络*/
    public static final int NETWORK_NONE = 0;
    /*wifi*/
    public static final int NETWORK_WIFI = 1;
    /*2G/3G移动网络*/
    public static final int NETWORK_MOBILE_SLOW = 2;
    /*4G移动网络*/
    public static final int NETWORK_MOBILE = 3;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 0 无网络，1 wifi，2 2G/3G，3 4G及其他移动网络
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Disconnected and absent networks both map to NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The subtypes listed below are 2G/3G technologies and map to the slow class; LTE and
            // any unlisted or unknown subtype falls to the default.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NETWORK_MOBILE_SLOW;
                default:
                    return NETWORK_MOBILE;
            }
        }
        // Any other connected transport type, such as ethernet or bluetooth, is also reported as
        // NETWORK_MOBILE.
        return NETWORK_MOBILE;
    }
}
