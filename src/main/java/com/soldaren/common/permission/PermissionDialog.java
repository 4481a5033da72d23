/*
 * Shows a non-cancellable dialog listing the permissions the app needs, with one row each for
 * storage, camera and phone state. The Builder collects the permission names, an optional
 * description and a confirm callback; create() inflates the layout, hides every row, then reveals
 * only the rows whose permission was requested. In this code the confirm button is the only way
 * the dialog closes: it runs the callback and then dismisses the dialog.
 */
package com.soldaren.common.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.R;
import com.soldaren.common.utils.AppUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionDialog extends Dialog {
    public static String ACTION_MESSAGE_DOWN_VIDEO = "用户保存下载的视频";
    public static String ACTION_MESSAGE_SETTING_RINGTORN = "用于设置铃声";
    public static String ACTION_MESSAGE_LIVE_WALLPAPER = "设置动态壁纸需要存储权限";
    public static String ACTION_MESSAGE_LOCAL_SCAN = "用于获取本地媒体资源文件";
    public static String ACTION_MESSAGE_TAKE_PHOTOS = "用于拍摄照片";
    public static String ACTION_MESSAGE_SAVE_TO_PHOTOS = "开启存储权限才能添加到图库中";
    public static String ACTION_MESSAGE_QQ_SHARE = "qq分享需要开启存储权限";

    /**
     * Private, so instances are made only through Builder.create().
     */
    private PermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        /**
         * Must be set through permission() before create(); while it is null, setupView throws and
         * show() returns null.
         */
        private List<String> permissions;
        /**
         * One text shared by every visible row; when null or empty the rows keep the text from the
         * layout.
         */
        private String message;
        private OnConfirmListener confirmListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        private void setupView(PermissionDialog dialog) {
            View contentView = View.inflate(context, R.layout.common_dialog_boot_permission, null);
            // Fixed width of 300 dp converted to pixels and rounded; the height wraps the content.
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(Math.round(DensityUtil.dp2px(300)),
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTxt = (TextView) contentView.findViewById(R.id.title_tv);
            // The title names the app using the application context, not the builder's context.
            titleTxt.setText(String.format("%s需要下列权限才能正常使用", AppUtil.getAppName(BaseApplicatoin.getContext())));
            View phoneStateLayout = contentView.findViewById(R.id.phone_state_ll);
            View storageLayout = contentView.findViewById(R.id.storage_ll);
            View cameraLayout = contentView.findViewById(R.id.camera_ll);

            // All rows start hidden so a row appears only for a permission that was actually
            // requested.
            phoneStateLayout.setVisibility(View.GONE);
            storageLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);

            // Either storage permission shows the single storage row; requesting both still shows
            // it once.
            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storageLayout.setVisibility(View.VISIBLE);
                // With storage and camera both requested, both rows get this same message text.
                if (!StringUtil.isEmpty(message)) {
                    TextView storageTxt = contentView.findViewById(R.id.storage_tv);
                    storageTxt.setText(message);
                }
            }

            if (permissions.contains(Manifest.permission.CAMERA)) {
                cameraLayout.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(message)) {
                    TextView cameraTxt = contentView.findViewById(R.id.camera_tv);
                    cameraTxt.setText(message);
                }
            }
            if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                phoneStateLayout.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(message)) {
                    TextView phoneStateTxt = contentView.findViewById(R.id.phone_state_tv);
                    phoneStateTxt.setText(message);
                }
            }

            // The callback runs before dismiss, so it receives a dialog that is still showing;
            // with no callback the button just closes it.
            contentView.findViewById(R.id.confirm_tv).setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.onConfirm(dialog);
                }
                dialog.dismiss();
            });
        }

        public PermissionDialog create() {
            PermissionDialog dialog = new PermissionDialog(context, R.style.Common_Dialog);
            setupView(dialog);

            // Back key and outside touches both do nothing, leaving the confirm button as the way
            // out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Replaces any earlier list rather than adding to it; duplicate names only repeat entries
         * that contains() checks, so they show no extra rows.
         */
        public Builder permission(String... permission) {
            this.permissions = new ArrayList<>(permission.length);
            Collections.addAll(this.permissions, permission);
            return this;
        }

        public Builder setMessage(String msg) {
            this.message = msg;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * Any exception from building or showing is printed and swallowed and null is returned, so
         * callers must check the result.
         */
        public PermissionDialog show() {
            try {
                PermissionDialog d = create();
                d.show();
                return d;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Receives the dialog before it is dismissed.
     */
    public interface OnConfirmListener {
        void onConfirm(PermissionDialog dialog);
    }
}
