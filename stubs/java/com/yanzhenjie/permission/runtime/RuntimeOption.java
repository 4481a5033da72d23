/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * Runtime options: the permissions to request, or the app's permission settings screen.
 */
package com.yanzhenjie.permission.runtime;

import android.content.Context;

import com.yanzhenjie.permission.setting.AppSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RuntimeOption {
    private final Context context;

    public RuntimeOption(Context context) {
        this.context = context;
    }

    /**
     * Unlike AndPermission, nothing here checks that the permissions are declared in the manifest.
     */
    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(context, permissions);
    }

    public PermissionRequest permission(String[]... groups) {
        List<String> all = new ArrayList<String>();
        for (String[] group : groups) {
            Collections.addAll(all, group);
        }
        return new PermissionRequest(context, all.toArray(new String[0]));
    }

    public AppSetting setting() {
        return new AppSetting(context);
    }
}
