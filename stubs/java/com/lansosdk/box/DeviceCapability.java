/*
 * Stands in for the native video SDK (LanSong): its probe of the device (GPU pixel read mode, hardware
 * encoder colour formats, CPU level, memory). No native probe runs here: the answers are those of a
 * device the SDK knows nothing about, and the free space is the storage's own.
 */
package com.lansosdk.box;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class DeviceCapability {
    public static int getPixelReadMode() {
        return 0;
    }

    public static int getCpuLevel(Context context) {
        return 0;
    }

    public static boolean isBigMemory() {
        return false;
    }

    public static boolean isSupportNV12() {
        return false;
    }

    public static boolean isSupportYuv420p() {
        return false;
    }

    /** Free bytes of the shared storage. */
    public static long getSdcardFreeMemory() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
