/*
 * A process-wide singleton that turns the system's package added and removed broadcasts into
 * listener callbacks. It registers itself on the application context only when a list goes from
 * empty to one listener, each time with a filter for that list's action and the package data
 * scheme. When a list empties it unregisters, which drops both filters, so the other action is
 * registered again if its list still has listeners. onReceive strips the package: prefix and calls
 * a snapshot of the matching list.
 */
package com.soldaren.wallpaper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装管理类。用于监控应用安装和应用卸载。
 */

public class InstallPackageManager extends BroadcastReceiver {
    private static final String LOG_TAG = InstallPackageManager.class.getSimpleName();

    // 以下是从系统发来的、用于监听程序安装的广播。
    public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED"; // 程序安装
    public static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED"; // 程序卸载

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile InstallPackageManager instance = null;

    /**
     * Listeners are called in the order added; the same one can be added twice and is then called
     * twice.
     */
    private List<OnPackageAddedListener> addedListeners;
    private List<OnPackageRemovedListener> removedListeners;

    private InstallPackageManager() {
        addedListeners = new ArrayList<>();
        removedListeners = new ArrayList<>();
    }

    public static InstallPackageManager getInstance() {
        if (instance == null) {
            synchronized (InstallPackageManager.class) {
                if (instance == null) {
                    instance = new InstallPackageManager();
                }
            }
        }
        return instance;
    }

    public void addPackageAddedListener(OnPackageAddedListener addedListener) {
        if (addedListener == null) {
            return;
        }
        addedListeners.add(addedListener);
        // Registers only on the transition from empty; later adds reuse that registration.
        if (addedListeners.size() == 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            CommonUtils.getAppContext().registerReceiver(this, intentFilter);
        }
    }

    public void addPackageRemovedListener(OnPackageRemovedListener removedListener) {
        if (removedListener == null) {
            return;
        }
        removedListeners.add(removedListener);
        if (removedListeners.size() == 1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            CommonUtils.getAppContext().registerReceiver(this, intentFilter);
        }
    }

    public boolean hasPackageAddedListener(OnPackageAddedListener addedListener) {
        return addedListeners.contains(addedListener);
    }

    public boolean hasPackageRemovedListener(OnPackageRemovedListener removedListener) {
        return removedListeners.contains(removedListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        // Example: data "package:com.example.app" becomes "com.example.app"; data without the
        // prefix is passed on as is.
        String packageName = ConvertUtil.convertToString(intent.getDataString(), "");
        if (packageName.startsWith("package:")) {
            packageName = packageName.substring("package:".length(), packageName.length());
        }
        if (intent.getAction().equals(ACTION_PACKAGE_ADDED)) {
            // 安装
            List<OnPackageAddedListener> list = new ArrayList<>(addedListeners);
            for (OnPackageAddedListener listener : list) {
                listener.onPackageAdded(packageName);
            }
        } else if (intent.getAction().equals(ACTION_PACKAGE_REMOVED)) {
            // 卸载
            List<OnPackageRemovedListener> list = new ArrayList<>(removedListeners);
            for (OnPackageRemovedListener listener : list) {
                listener.onPackageRemoved(packageName);
            }
        }
    }

    public void removePackageAddedListener(OnPackageAddedListener addedListener) {
        // Without the empty check, removing from an already empty list would reach
        // unregisterReceiver again.
        if (addedListener == null || addedListeners.size() == 0) {
            return;
        }
        // Removing a listener not in a non-empty list changes nothing and leaves the receiver
        // registered.
        addedListeners.remove(addedListener);
        // The receiver is unregistered when this list becomes empty; if the other list still has
        // listeners, it is registered again for that list's action only.
        if (addedListeners.size() == 0) {
            CommonUtils.getAppContext().unregisterReceiver(this);
            if (removedListeners.size() > 0) {
                registerForAction(ACTION_PACKAGE_REMOVED);
            }
        }
    }

    public void removePackageRemovedListener(OnPackageRemovedListener removedListener) {
        if (removedListener == null || removedListeners.size() == 0) {
            return;
        }
        removedListeners.remove(removedListener);
        if (removedListeners.size() == 0) {
            CommonUtils.getAppContext().unregisterReceiver(this);
            if (addedListeners.size() > 0) {
                registerForAction(ACTION_PACKAGE_ADDED);
            }
        }
    }

    /**
     * Restores the filter for the list that still has listeners after unregisterReceiver removed
     * both.
     */
    private void registerForAction(String action) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        intentFilter.addDataScheme("package");
        CommonUtils.getAppContext().registerReceiver(this, intentFilter);
    }

    public interface OnPackageAddedListener {
        void onPackageAdded(@NonNull String packageName);
    }

    public interface OnPackageRemovedListener {
        void onPackageRemoved(@NonNull String packageName);
    }
}
