/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * What with(context) offers: a runtime request or a settings screen.
 */
package com.yanzhenjie.permission;

import android.content.Context;

import com.yanzhenjie.permission.runtime.RuntimeOption;
import com.yanzhenjie.permission.setting.SettingOption;

public class Options {
    private final Context context;

    Options(Context context) {
        this.context = context;
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(context);
    }

    public SettingOption setting() {
        return new SettingOption(context);
    }
}
