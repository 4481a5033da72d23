/*
 * Stands in for the native video SDK (LanSong): decoding, encoding and GPU drawing are done by
 * native libraries that are not available here. This class keeps the calls its callers make and
 * does plain work in their place, so that the code around it runs.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {
    private static Context appContext;

    public static void initSDK(Context context, String licenseAsset) {
        appContext = context.getApplicationContext();
    }

    public static void initSDK(Context context, String licenseAsset, String packageName, String appName) {
        initSDK(context, licenseAsset);
    }

    static Context getContext() {
        return appContext;
    }
}
