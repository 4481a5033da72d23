/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * One request: when everything is granted already, onGranted comes at once; otherwise the bridge
 * activity asks the system, and onGranted or onDenied follows its answer.
 */
package com.yanzhenjie.permission.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private final Context context;
    private final String[] permissions;
    private Action<List<String>> showing;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    /** Called just before the system permission dialog is shown, with the permissions it asks. */
    public PermissionRequest onShowing(Action<List<String>> action) {
        showing = action;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> action) {
        granted = action;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> action) {
        denied = action;
        return this;
    }

    public void start() {
        final List<String> asked = new ArrayList<String>(Arrays.asList(permissions));
        final List<String> missing = new ArrayList<String>();
        for (String p : asked) {
            if (!AndPermission.hasPermissions(context, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (granted != null) {
                        granted.onAction(asked);
                    }
                }
            });
            return;
        }
        if (showing != null) {
            showing.onAction(missing);
        }
        RequestManager.request(context, missing.toArray(new String[0]), new RequestManager.Result() {
            @Override
            public void onResult() {
                List<String> refused = new ArrayList<String>();
                for (String p : asked) {
                    if (!AndPermission.hasPermissions(context, p)) {
                        refused.add(p);
                    }
                }
                if (refused.isEmpty()) {
                    if (granted != null) {
                        granted.onAction(asked);
                    }
                } else if (denied != null) {
                    denied.onAction(refused);
                }
            }
        });
    }
}
