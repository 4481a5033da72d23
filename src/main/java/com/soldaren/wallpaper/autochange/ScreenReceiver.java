/*
 * Runtime-registered receiver for screen on and off broadcasts. When the screen turns on and
 * pref_change_when_unlock is 1 (the default is 0), it starts WallpaperMelnodexService with
 * change_wallpaper_now set to 1. Screen-off is only logged.
 */
package com.soldaren.wallpaper.autochange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtil;

public class ScreenReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = ScreenReceiver.class.getSimpleName();
    /**
     * This flag makes repeated register or unregister calls no-ops. Without it, a second
     * unregisterReceiver call would throw IllegalArgumentException.
     */
    public boolean isRegisterReceiver = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            DDLog.d(LOG_TAG, "屏幕解锁广播...");
            if (SPUtil.loadPrefInt(context, "pref_change_when_unlock", 0) == 1) {
                DDLog.d(LOG_TAG, "change_wallpaper_now");
                Intent changeWallpaperIntent = new Intent();
                changeWallpaperIntent.setClass(context, WallpaperMelnodexService.class);
                changeWallpaperIntent.putExtra("change_wallpaper_now", 1);
                DDLog.d(LOG_TAG, "startWallpaper in ScreenReceiver when screen unlocking received.");
                context.startService(changeWallpaperIntent);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            DDLog.d(LOG_TAG, "屏幕加锁广播...");
        }
    }

    /**
     * Registers this instance for both screen actions; the same context should be passed to
     * unRegisterScreenActionReceiver later.
     */
    public void registerScreenActionReceiver(Context context) {
        if (!isRegisterReceiver) {
            isRegisterReceiver = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            DDLog.d(LOG_TAG, "注册屏幕解锁、加锁广播接收者...");
            context.registerReceiver(this, filter);
        }
    }

    public void unRegisterScreenActionReceiver(Context context) {
        if (isRegisterReceiver) {
            isRegisterReceiver = false;
            DDLog.d(LOG_TAG, "注销屏幕解锁、加锁广播接收者...");
            context.unregisterReceiver(this);
        }
    }
}
