/*
 * Answers two connectivity questions through the system ConnectivityManager: whether the active
 * network is connected, and whether it is Wi-Fi. A missing manager gives false for both.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private NetUtil(){}

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Both isConnected and the CONNECTED state must hold, so a network that is still
            // connecting counts as unavailable.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    &&  activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
        }
        return false;
    }

    /**
     * wifi是否连接
     * @return
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Checks only the network type, so an active Wi-Fi network gives true even before it is
        // connected.
        if (activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
