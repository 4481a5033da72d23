/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * Holds the pending requests while BridgeActivity asks the system, and remembers the permissions
 * refused with "don't ask again".
 */
package com.yanzhenjie.permission.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

public final class RequestManager {
    public interface Result {
        void onResult();
    }

    private static final SparseArray<Result> PENDING = new SparseArray<Result>();
    private static final Set<String> ALWAYS_DENIED = new HashSet<String>();
    private static int sNextCode = 1;

    private RequestManager() {
    }

    public static synchronized void request(Context context, String[] permissions, Result result) {
        int code = sNextCode++;
        PENDING.put(code, result);
        Intent intent = new Intent(context, BridgeActivity.class);
        intent.putExtra(BridgeActivity.KEY_PERMISSIONS, permissions);
        intent.putExtra(BridgeActivity.KEY_CODE, code);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No bridge declared: nothing can be asked, so the request ends with its current state.
            finish(code);
        }
    }

    static synchronized Result take(int code) {
        Result r = PENDING.get(code);
        PENDING.remove(code);
        return r;
    }

    static void finish(int code) {
        Result r = take(code);
        if (r != null) {
            r.onResult();
        }
    }

    static synchronized void setAlwaysDenied(String permission, boolean alwaysDenied) {
        if (alwaysDenied) {
            ALWAYS_DENIED.add(permission);
        } else {
            ALWAYS_DENIED.remove(permission);
        }
    }

    public static synchronized boolean isAlwaysDenied(String permission) {
        return ALWAYS_DENIED.contains(permission);
    }

    /** Drops the requests still waiting for an answer. */
    public static synchronized void destory() {
        PENDING.clear();
    }
}
