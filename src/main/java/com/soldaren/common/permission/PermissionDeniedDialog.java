/*
 * Builds an alert dialog telling the user a permission was denied, with a right button that opens
 * a system settings screen and a left button for cancelling. The caller picks a permission type,
 * which both supplies a default text and decides which settings screen the right button opens. The
 * builder stores the text and applies it as the dialog title only when create() runs, so
 * permission() and setMessage() must be called before create(). Runtime-permission settings are
 * started with REQUEST_CODE_SETTING, so the returning result can be matched by that code.
 */
package com.soldaren.common.permission;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldaren.common.ui.view.DDAlertDialog;
import com.yanzhenjie.permission.AndPermission;

public class PermissionDeniedDialog extends DDAlertDialog {
    public static final int PERMISSTION_STORAGE = 1;
    public static final int PERMISSTION_CAMERA = 2;
    public static final int PERMISSTION_WRITE_SETTINGS = 3;
    public static final int PERMISSTION_READ_PHONE_STATE = 4;
    /**
     * Request code passed when opening the runtime permission settings; the write-settings screen
     * is started without any request code.
     */
    public static final int REQUEST_CODE_SETTING = 1001;

    protected PermissionDeniedDialog(Context context, int theme, Builder builder) {
        super(context, theme, builder);
    }

    /**
     * Restricts the permission() argument, under lint checks, to the four type constants.
     */
    @IntDef({PERMISSTION_CAMERA, PERMISSTION_STORAGE, PERMISSTION_WRITE_SETTINGS, PERMISSTION_READ_PHONE_STATE})
    @interface PermissionType{}

    public static class Builder extends DDAlertDialog.Builder {
        /**
         * Shown as the dialog title, not as body text; stays null if no text was set and the type
         * has no default.
         */
        private CharSequence message;
        private DDAlertDialog.OnClickListener cancelListener;
        /**
         * Stays zero until permission() is called, and zero falls into the default branch of the
         * right-button handler.
         */
        private int permissionType;
        /**
         * Kept so setMessage(int) can resolve string resources and the right button can start the
         * settings screens.
         */
        private Context context;

        public Builder(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public DDAlertDialog create() {
            super.setTitle(message);
            setRightButtonTextColor(Color.rgb(83, 158, 255));
            setLeftButtonTextColor(Color.rgb(112, 121, 127));

            // permissionType is read when the button is clicked, not when create() runs; storage,
            // camera, phone state and any other value open the runtime permission settings, and
            // only write-settings opens the system write-settings screen.
            setRightButton("设置权限", dialog -> {
                switch (permissionType) {
                    case PERMISSTION_STORAGE:
                        //storage
                        AndPermission.with(context)
                                .runtime()
                                .setting()
                                .start(REQUEST_CODE_SETTING);
                        break;
                    case PERMISSTION_CAMERA:
                        //camera
                        AndPermission.with(context)
                                .runtime()
                                .setting()
                                .start(REQUEST_CODE_SETTING);
                        break;
                    case PERMISSTION_READ_PHONE_STATE:
                        //read phone state
                        AndPermission.with(context)
                                .runtime()
                                .setting()
                                .start(REQUEST_CODE_SETTING);
                        break;
                    case PERMISSTION_WRITE_SETTINGS:
                        //modify settings
                        AndPermission.with(context)
                                .setting()
                                .write()
                                .start();
                        break;
                    default:
                        AndPermission.with(context)
                                .runtime()
                                .setting()
                                .start(REQUEST_CODE_SETTING);
                        break;
                }
                // Dismissed after the settings screen is requested, whichever branch ran.
                dialog.dismiss();
            });
            setLeftButton("取消", cancelListener);
            return super.create();
        }

        /**
         * Fills the default text only when none is set yet: setMessage("x") followed by
         * permission(PERMISSTION_CAMERA) keeps "x", permission alone picks the camera text, and a
         * later setMessage still replaces it.
         */
        public Builder permission(@PermissionType int permission) {
            this.permissionType = permission;

            if (message == null) {
                switch (permissionType) {
                    case PERMISSTION_STORAGE:
                        message = "当前状态无法存储，请在设置应用权限中允许使用存储权限";
                        break;
                    case PERMISSTION_CAMERA:
                        message = "当前状态无法打开相机，请在设置应用权限中允许使用相机权限";
                        break;
                    case PERMISSTION_READ_PHONE_STATE:
                        message = "当前状态无法获取电话状态，请在设置应用权限中允许使用获取手机信息权限";
                        break;
                    case PERMISSTION_WRITE_SETTINGS:
                        message = "当前状态无法修改系统设置，请在设置应用权限中允许使用系统设置权限";
                        break;
                }
            }
            return this;
        }

        public Builder setOnCancelClickListener(DDAlertDialog.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Ties cancelling by touching outside to the same flag as back-key cancelling.
         */
        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            super.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        /**
         * Resolves the resource at call time through the stored context, keeping any styled text.
         */
        @Override
        public Builder setMessage(int resId) {
            message = context.getText(resId);
            return this;
        }

        @Override
        public Builder setMessage(@Nullable CharSequence message) {
            this.message = message;
            return this;
        }

        private static final String storageDeniedMessage = "当前状态无法存储，请在设置应用权限中允许使用存储权限";
        private static final String cameraDeniedMessage = "当前状态无法打开相机，请在设置应用权限中允许使用相机权限";
        private static final String settingsDeniedMessage = "当前状态无法修改系统设置，请在设置应用权限中允许使用系统设置权限";
        private static final String phoneStateDeniedMessage = "当前状态无法获取电话状态，请在设置应用权限中允许使用获取手机信息权限";
    }
}
