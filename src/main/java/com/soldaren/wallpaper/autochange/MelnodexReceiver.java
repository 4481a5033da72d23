/*
 * Broadcasts other than boot completion and connectivity changes are ignored entirely. The service
 * is started the same way for both, differing only in which extra flag is set to 1.
 */
package com.soldaren.wallpaper.autochange;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenActivity;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenService;

/**
 * On boot or a connectivity change, starts WallpaperMelnodexService with an extra that names the
 * trigger. On boot it also starts or stops the lock screen according to the saved preference.
 */
public class MelnodexReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = MelnodexReceiver.class.getSimpleName();

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent carries no action, so the receiver returns before reading it.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                DDLog.d(LOG_TAG, "boot completed! receive boot_complete message");
            }

            Intent autoChangeIntent = new Intent();
            autoChangeIntent.setClass(context, WallpaperMelnodexService.class);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // WallpaperMelnodexService tells the two triggers apart by which of these extras
                // is set to 1.
                autoChangeIntent.putExtra("start_from_network_change", 1);
                DDLog.d(LOG_TAG, "startService in MelnodexReceiver when network connectivity changes.");
            } else {
                autoChangeIntent.putExtra("start_from_device_boot", 1);
            }

            DDLog.d(LOG_TAG, "onReceive: startService");
            // A failed service start is only logged, so the lock-screen step after it still runs
            // on boot.
            try {
                context.startService(autoChangeIntent);
            } catch (Exception e) {
                DDLog.e(LOG_TAG, "onReceive: " + e.getMessage());
            }
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                // The lock screen is enabled only when the preference is exactly 1; an unset
                // preference defaults to 0, which stops the service.
                if (SPUtil.loadPrefInt(context, "PREF_ENABLE_DDLOCKSCREEN", 0)
                        == 1) {
                    Intent i = new Intent(context, DDLockScreenActivity.class);
                    // NEW_TASK is needed because the activity is started from a receiver's context
                    // rather than from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // The activity and the service share one try block, so if starting the
                        // activity throws, the service is never started.
                        context.startActivity(i);
                        context.startService(new Intent(context, DDLockScreenService.class));
                    } catch (Exception e) {
                        DDLog.e(LOG_TAG, "onReceive: " + e.getMessage());
                    }
                } else {
                    Intent service = new Intent(context, DDLockScreenService.class);
                    try {
                        context.stopService(service);
                    } catch (Exception e) {
                        DDLog.e(LOG_TAG, "onReceive: " + e.getMessage());
                    }
                }
            }
        }
    }
}
