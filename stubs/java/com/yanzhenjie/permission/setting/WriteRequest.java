/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * Opens the "modify system settings" screen of this app.
 */
package com.yanzhenjie.permission.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class WriteRequest {
    private final Context context;

    public WriteRequest(Context context) {
        this.context = context;
    }

    public void start() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = AppSetting.detailsIntent(context);
        }
        AppSetting.launch(context, intent, -1);
    }
}
