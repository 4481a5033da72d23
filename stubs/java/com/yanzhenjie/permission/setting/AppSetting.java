/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * Opens this app's details screen in the system settings, where permissions are switched.
 */
package com.yanzhenjie.permission.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSetting {
    private final Context context;

    public AppSetting(Context context) {
        this.context = context;
    }

    public void start() {
        start(-1);
    }

    public void start(int requestCode) {
        // This stub always opens the app details screen; AndPermission first tries a phone maker's
        // own permission screen.
        launch(context, detailsIntent(context), requestCode);
    }

    static Intent detailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    static void launch(Context context, Intent intent, int requestCode) {
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("AndPermission", "no settings screen", e);
        }
    }
}
