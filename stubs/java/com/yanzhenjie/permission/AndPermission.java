/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * Entry point: with(context) starts a request; the static checks read the granted state.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yanzhenjie.permission.bridge.RequestManager;

import java.util.List;

public class AndPermission {

    public static Options with(Context context) {
        return new Options(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String[]... groups) {
        for (String[] group : groups) {
            if (!hasPermissions(context, group)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether one of the denied permissions was refused with "don't ask again": the system no
     * longer shows a rationale for it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            } else if (RequestManager.isAlwaysDenied(permission)) {
                return true;
            }
        }
        return false;
    }
}
