/*
 * Checks and requests Android runtime permissions. The has* methods test grants against the
 * application context and treat every permission as granted below API 23. Storage also requires
 * mounted external storage, and write-settings uses Settings.System.canWrite rather than a runtime
 * grant. Every request method ends in requestWithDialog, which either reports an existing grant at
 * once or asks through AndPermission, optionally after a PermissionDialog showing the reason. The
 * listener's isRequest says whether a request was made, and neverAskAgain is computed only for
 * denials that arrive quickly.
 */
package com.soldaren.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.permission.PermissionDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * onGranted gets isRequest false when the permissions were already held and no request was
     * started.
     */
    public interface PermissionListener {
        void onGranted(List<String> grantedPermissions, boolean isRequest);
        void onDenied(List<String> deniedPermissions, boolean neverAskAgain);
    }

    /**
     * 是否有摄像头权限
     */
    public static boolean hasCameraPermissions() {
        return hasPermissions(Manifest.permission.CAMERA);
    }

    /**
     * 是否有读手机状态权限
     */
    public static boolean hasReadPhoneStatePermissions() {
        return hasPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 是否有读取SD卡权限
     */
    public static boolean hasStoragePermissions() {
        // Short-circuits: with no mounted media the grants are not checked and false is returned.
        return hasSDCardMounted()
                && hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 是否有写入系统设置权限
     */
    public static boolean hasWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.System.canWrite(BaseApplicatoin.getContext());
    }

    /**
     * 请求摄像头权限
     */
    public static void requestCameraPermission(Activity activity, String reasonDialogTxt, PermissionListener listener) {
        requestCameraPermission(activity, true, reasonDialogTxt, listener);
    }

    /**
     * 请求读取SD卡权限
     */
    public static void requestStoragePermission(Activity activity, PermissionListener listener) {
        // Still shows the reason dialog, with empty message text.
        requestStoragePermission(activity, true, "", listener);
    }

    public static void requestCameraPermission(Activity activity, boolean shouldShowReasonDialog, String reasonDialogTxt, PermissionListener listener) {
        requestWithDialog(activity, shouldShowReasonDialog, reasonDialogTxt, listener,
                Manifest.permission.CAMERA);
    }

    public static void requestStoragePermission(Activity activity, String reasonDialogTxt, PermissionListener listener) {
        requestStoragePermission(activity, true, reasonDialogTxt, listener);
    }

    public static void requestStoragePermission(Activity activity, boolean shouldShowReasonDialog, String reasonDialogTxt, PermissionListener listener) {
        requestWithDialog(activity, shouldShowReasonDialog, reasonDialogTxt, listener,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 是否拥有全部指定权限
     */
    public static boolean hasPermissions(String... permissions) {
        // Before API 23 permissions are granted at install time, so every check passes.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        // A single missing grant fails the whole set; an empty argument list passes.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(BaseApplicatoin.getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSDCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only mounts and every other state give false.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private static void requestWithDialog(Activity activity, boolean shouldShowReasonDialog, String reasonDialogTxt,
                                          PermissionListener listener, String... permissions) {
        // A null activity returns at once without calling the listener, so the caller gets no
        // callback.
        if (activity == null) {
            return;
        }
        // When every permission is already held, the listener gets the full requested list with
        // isRequest false and no dialog is shown.
        if (hasPermissions(permissions)) {
            if (listener != null) {
                listener.onGranted(Arrays.asList(permissions), false);
            }
            return;
        }

        PermissionDialog.OnConfirmListener confirmListener = dialog -> {
            // Confirmation can arrive after the activity has begun finishing; the request is then
            // skipped and no callback fires.
            if (!activity.isFinishing()) {
                // Taken just before start so the denial handler can measure the time from request
                // to denial.
                final long requestTS = System.currentTimeMillis();
                AndPermission.with(BaseApplicatoin.getContext())
                        .runtime()
                        .permission(permissions)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                if (listener != null) {
                                    listener.onGranted(permissions, true);
                                }
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(@NonNull List<String> permissions) {
                                // 请求后很快被拒绝时，才按是否永久拒绝来判断
                                boolean neverAskAgain = false;
                                // Worked through: a request at 1000 ms and a denial at 1300 ms
                                // gives 300 < 500, so hasAlwaysDeniedPermission decides. A denial
                                // at 1800 ms reports neverAskAgain as false without consulting it.
                                if (System.currentTimeMillis() - requestTS < 500 ) {
                                    neverAskAgain = AndPermission.hasAlwaysDeniedPermission(BaseApplicatoin.getContext(), permissions);
                                }

                                if (listener != null) {
                                    listener.onDenied(permissions, neverAskAgain);
                                }
                            }
                        }).start();

            }
        };

        // 说明理由
        if (shouldShowReasonDialog) {
            new PermissionDialog.Builder(activity)
                    .permission(permissions)
                    .setMessage(reasonDialogTxt)
                    .setOnConfirmListener(confirmListener)
                    .show();

        } else { // 不说明理由
            // Starts the request immediately. The confirm lambda never reads its dialog argument,
            // so null is accepted.
            confirmListener.onConfirm(null);
        }
    }
}
