/*
 * Runs the startup flow for two storage permissions and the phone-state permission, and reports
 * its end through BootPermissionListener.onComplete. requestPermission picks a flow by
 * permissionStyle. STYLE_SYSTEM asks the system directly and continues whether or not access is
 * granted. The other styles go through requestPermissionsInternal, which may show an explanation
 * dialog first and, on denial, a denied dialog. When access is granted, DirManager.checkStorageDir
 * creates the home folders before completion is reported. The activity is held weakly and each
 * entry bails out when it is gone or finishing.
 */
package com.soldaren.wallpaper.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;

public class BootPermissionController {
    /**
     * Marks the style parameter; requestPermission and onActivityResult do nothing for a value
     * outside the four constants.
     */
    @interface PermissionStyle {}
    /**
     * From requestPermission and then from onActivityResult: SYSTEM asks once and continues either
     * way, and ignores results. FORCE and SYSTEM_DIALOG first ask at once and continue on denial.
     * On a later result they show the explanation dialog, then a denied dialog whose cancel
     * finishes the activity for FORCE but continues for SYSTEM_DIALOG. DIALOG_SYSTEM shows the
     * explanation dialog both times, with a denied dialog whose cancel continues.
     */
    public static final int STYLE_FORCE = 1;
    public static final int STYLE_SYSTEM = 2;
    public static final int STYLE_SYSTEM_DIALOG = 3;
    public static final int STYLE_DIALOG_SYSTEM = 4;

    /**
     * onActivityResult ignores any other request code; nothing in this class starts an activity
     * with it.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;

    /**
     * The granted path needs all three; AndPermission.hasPermissions checks the whole array, while
     * DirManager.checkStorageDir itself checks only the two storage ones.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Held weakly so the controller doesn't keep the activity alive; getActivity also treats a
     * finishing activity as gone.
     */
    private WeakReference<Activity> activityRef;
    private PermissionDialog permissionDialog;
    private DDAlertDialog alertDialog;

    private BootPermissionListener bootPermissionListener;
    /**
     * Both entry points read this at call time, so set it before requestPermission.
     */
    private int permissionStyle = STYLE_SYSTEM;

    public BootPermissionController(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * showLog为true时直接请求系统权限，否则先弹出权限说明框，拒绝后可退出
     */
    private void requestPermissionsWithDialog(boolean showLog) {
        // In this variant the denied dialog's cancel finishes the activity.
        requestPermissionsInternal(showLog, !showLog, true);
    }

    private void checkAndRequestPermissions() {
        Activity activity = getActivity();
        if (activity == null) return;

        // With no mounted card, a dialog whose OK finishes the activity is shown and the listener
        // is not notified.
        if (showSdCardMissingDialog(activity)) {
            return;
        }

        if (AndPermission.hasPermissions(activity, REQUIRED_PERMISSIONS)) {
            // already have permission
            DirManager.getInstance().checkStorageDir();
            notifyComplete();
        } else {
            // 直接请求权限
            final boolean[] requested = {false};
            AndPermission.with(activity)
                    .runtime()
                    .permission(REQUIRED_PERMISSIONS)
                    .onShowing(data -> {
                        UmengEvent.logSplashBootPermissionShow();
                        requested[0] = true; // 请求过权限，不管用户是否取消授权，都需要打友盟日志
                    })
                    .onGranted(data -> {
                        DirManager.getInstance().checkStorageDir(); // 创建目录
                        UmengEvent.logSplashBootPermissionGranted();
                        notifyComplete();
                    })
                    .onDenied(data -> {
                        if (requested[0]) { // 真正发起授权请求，才计算为用户拒绝授权
                            UmengEvent.logSplashBootPermissionDenied();
                        }
                        // 不弹框提示，直接继续
                        notifyComplete();
                    })
                    .start();
        }
    }

    private Activity getActivity() {
        if (activityRef == null) return null;
        Activity activity = activityRef.get();
        // Null when destroyed, collected or finishing; every caller stops on null.
        if (activity == null || activity.isFinishing()) return null;
        return activity;
    }

    /**
     * Repeat calls find every field null and do nothing; afterwards request methods return at
     * once, and pending callbacks reach notifyComplete with no listener.
     */
    public void destory() {
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }

        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
        bootPermissionListener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PERMISSION) return;
        switch (permissionStyle) {
            case STYLE_SYSTEM:
                break;
            case STYLE_FORCE:
                requestPermissionsWithDialog(false);
                break;
            case STYLE_SYSTEM_DIALOG:
                requestPermissionsWithSystemDialog(false);
                break;
            case STYLE_DIALOG_SYSTEM:
                requestPermissionsInternal(false, true, false);
        }
    }

    public void requestPermission() {
        switch (permissionStyle) {
            case STYLE_SYSTEM:
                checkAndRequestPermissions();
                break;
            case STYLE_FORCE:
                requestPermissionsWithDialog(true);
                break;
            case STYLE_SYSTEM_DIALOG:
                requestPermissionsWithSystemDialog(true);
                break;
            case STYLE_DIALOG_SYSTEM:
                requestPermissionsInternal(true, true, false);
                break;
        }
    }

    public void setBootPermissionListener(BootPermissionListener bootPermissionListener) {
        this.bootPermissionListener = bootPermissionListener;
    }

    public void setPermissionStyle(@PermissionStyle int style) {
        this.permissionStyle = style;
    }

    /**
     * showLog logs the show event before asking. showDialog puts the explanation dialog before the
     * system request and, on denial, shows the denied dialog instead of completing. finishOnCancel
     * decides whether that dialog's cancel finishes the activity or completes.
     */
    private void requestPermissionsInternal(boolean showLog, boolean showDialog, boolean finishOnCancel) {
        final Activity activity = getActivity();
        if (activity == null) return;

        if (showSdCardMissingDialog(activity)) {
            return;
        }

        // A visible dialog from an earlier run is dismissed so a rerun starts fresh. A hidden
        // alertDialog is kept, and showPermissionDeniedDialog reuses it with the activity and
        // finishOnCancel it was first built with.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (AndPermission.hasPermissions(activity, REQUIRED_PERMISSIONS)) {
            // already have permission
            DirManager.getInstance().checkStorageDir(); // 创建目录
            notifyComplete();
        } else {
            if (showLog) {
                // 启动页开始启动权限请求流程
                UmengEvent.logSplashBootPermissionShow();
            }

            // Shared confirm handler, run by the explanation dialog or called directly; a denial
            // here is not logged, only the denied dialog's cancel logs it.
            PermissionDialog.OnConfirmListener listener = dialog -> {
                if (activity.isFinishing()) return;

                System.currentTimeMillis();
                AndPermission.with(activity)
                        .runtime()
                        .permission(REQUIRED_PERMISSIONS)
                        .onGranted(data -> {
                            DirManager.getInstance().checkStorageDir(); // 创建目录
                            UmengEvent.logSplashBootPermissionGranted();
                            notifyComplete();
                        })
                        .onDenied(data -> {
                            if (activity.isFinishing()) return;

                            if (showDialog) {
                                showPermissionDeniedDialog(activity, finishOnCancel);
                            } else {
                                notifyComplete();
                            }
                        })
                        .start();
            };

            if (showDialog) {
                permissionDialog = new PermissionDialog.Builder(activity)
                        .setOnConfirmListener(listener)
                        .permission(REQUIRED_PERMISSIONS).show();
            } else { // 立即请求权限
                // Passing null works because the handler never reads its dialog argument.
                listener.onConfirm(null);
            }
        }
    }

    /**
     * showLog为true时直接请求系统权限，否则先弹出权限说明框
     * @param showLog 是否记录启动页权限请求展示事件
     */
    private void requestPermissionsWithSystemDialog(boolean showLog) {
        requestPermissionsInternal(showLog, !showLog, false);
    }

    private void showPermissionDeniedDialog(Activity activity, boolean finishOnCancel) {
        // Built once and reused; its cancel handler keeps the activity and finishOnCancel from
        // that first build.
        if (alertDialog == null) {
            alertDialog = new PermissionDeniedDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(String.format("%s需要获取[存储空间]和[设备信息]权限，用于缓存图片，视频和您的账号安全",
                            CommonUtils.getAppName()))
                    .setOnCancelClickListener(dialog -> {
                        dialog.dismiss();
                        UmengEvent.logSplashBootPermissionDenied();
                        if (finishOnCancel) {
                            if (activity.isFinishing()) return;
                            activity.finish();
                        } else {
                            notifyComplete();
                        }
                    })
                    .create();
        }
        // Skipped when already visible, so repeated denials don't stack dialogs.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /*
     * 检查SD卡是否挂载，如果没有挂载，弹出对话框提示用户并退出
     */
    private boolean showSdCardMissingDialog(Activity activity) {
        if (!DirManager.hasSDCardMounted()) {
            // A new dialog is built each time and kept in no field, so destory does not dismiss
            // it.
            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("未找到有效的SD卡，" + CommonUtils.getAppName() + "无法运行，点击确定退出。")
                    .setPositiveButton("确定", (dialog, which) -> {
                        if (activity.isFinishing()) return;
                        activity.finish();
                    })
                    .show();
            return true;
        }
        return false;
    }

    private void notifyComplete() {
        // With no listener set, or after destory, completion is dropped.
        if (bootPermissionListener != null) {
            bootPermissionListener.onComplete();
        }
    }

    /**
     * Reached on each path that lets startup go on: granted, denied with no dialog, or the denied
     * dialog's cancel when it doesn't finish.
     */
    public interface BootPermissionListener {
        void onComplete();
    }
}
