/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * Settings screens reachable from with(context).setting().
 */
package com.yanzhenjie.permission.setting;

import android.content.Context;

public class SettingOption {
    private final Context context;

    public SettingOption(Context context) {
        this.context = context;
    }

    /** The "modify system settings" screen of this app. */
    public WriteRequest write() {
        return new WriteRequest(context);
    }
}
