/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic), which no registry serves. There is
 * no carrier service on this machine: no SIM identity is known and SDK init answers a failure
 * code, so the app takes its "service unavailable" paths.
 * SIM slot queries: no SIM is known, so every slot's IMSI is null.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;

public class DualSimUtils {
    public static String getImsi(Context context, int slot) {
        return null;
    }
}
