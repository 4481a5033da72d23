package com.cmsc.cmmusic.init;

import android.content.Context;

/**
 * Stand-in for the China Mobile music SDK (cmmusic) dual-SIM helper: no SIM data can be read
 * here, so each slot's IMSI is empty.
 */
public class DualSimUtils {

    public static String getImsi(Context context, int slot) {
        return "";
    }
}
