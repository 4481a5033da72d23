/*
 * Replacement for AndPermission (com.yanzhenjie.permission), which no registry serves: runtime
 * permission requests through a transparent bridge activity, permission checks, and the system
 * settings screens.
 * A callback with the permissions concerned.
 */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
