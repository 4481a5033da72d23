/*
 * Reacts to the result of a permission request made for a SelectPicPopupWindow. A grant calls
 * takePhoto on that window, and a denial shows a non-cancelable PermissionDeniedDialog only when a
 * permission was permanently denied.
 */
package com.soldaren.wallpaper.view;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.utils.PermissionUtil;

import java.util.List;

class SelectPicPermissionListener implements PermissionUtil.PermissionListener {
    final SelectPicPopupWindow popupWindow;

    SelectPicPermissionListener(SelectPicPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean hasPermanentDenied) {
        // A denial that is not permanent does nothing here.
        if(hasPermanentDenied) {
            new PermissionDeniedDialog.Builder(popupWindow.builder.activity)
                    .setCancelable(false)
                    .permission(2)
                    .show();
        }
    }

    @Override
    public void onGranted(List<String> grantedPermissions, boolean isAllGranted) {
        // Runs on any grant callback, without checking isAllGranted.
        popupWindow.takePhoto();
    }
}
