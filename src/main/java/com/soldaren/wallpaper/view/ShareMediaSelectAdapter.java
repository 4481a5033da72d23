/*
 * Connects the share grid to the popup's listener: a tap on a target calls onMediaSelect with the
 * popup and that target, then slides the grid out and closes the window. With no listener set,
 * taps do nothing and the panel stays open.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;

import com.soldaren.common.share.ShareMedia;

import java.util.List;

class ShareMediaSelectAdapter extends ShareBottomPopupWindow.ShareMediaAdapter {

    final ShareBottomPopupWindow popupWindow;

    ShareMediaSelectAdapter(ShareBottomPopupWindow popup, Activity activity, List mediaList) {
        // The qualified super call supplies the enclosing popup instance that the inner
        // ShareMediaAdapter class needs.
        popup.super(activity, mediaList);
        popupWindow = popup;
    }

    @Override
    protected void onMediaClick(ShareMedia media) {
        if (popupWindow.builder.listener != null) {
            popupWindow.builder.listener.onMediaSelect(popupWindow, media);
            popupWindow.animatePanel(false, popupWindow.mediaRecyclerView, popupWindow.contentView);
        }
    }
}
