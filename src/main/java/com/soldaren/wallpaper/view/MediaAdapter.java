/*
 * Forwards a tap on a share target in the UpgradePopupWindow grid to the builder's select
 * listener, then slides the grid out, which ends by dismissing the popup. If no listener is set,
 * the tap does nothing and the popup stays open.
 */
package com.soldaren.wallpaper.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.share.ShareMedia;

import java.util.List;

class MediaAdapter extends UpgradePopupWindow.BaseMediaAdapter {

    private final UpgradePopupWindow popupWindow;
    private RecyclerView recyclerView;
    private View view;

    MediaAdapter(UpgradePopupWindow popupWindow, Activity activity, List mediaList, RecyclerView recyclerView, View view) {
        // BaseMediaAdapter is an inner class of UpgradePopupWindow, so it needs this qualified
        // super call to bind it to its enclosing window.
        popupWindow.super(activity, mediaList);
        this.popupWindow = popupWindow;
        this.recyclerView = recyclerView ;
        this.view = view;
    }

    @Override
    protected void onMediaClick(ShareMedia media) {
        if (popupWindow.builder.mediaSelectListener != null) {
            popupWindow.builder.mediaSelectListener.onMediaSelect(popupWindow, media);
            popupWindow.animateSlide(false, recyclerView, view);
        }
    }
}
