/*
 * Opens a share popup for a post that has at least one media item. When a share target is chosen,
 * it takes the first non-null media thumbnail and the author's name and suid, then picks the post,
 * picture or video share method based on res. The res value and the two picture log parameters are
 * set beforehand through chained setters.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.ShareBottomPopupWindow;

import java.util.ArrayList;

public class CommonPostShareClickListener implements IPostShareClickListener {

    /**
     * Defaults to sharing as a post until setRes changes it.
     */
    private IPraiseAndDissClickListener.RES res = IPraiseAndDissClickListener.RES.POST;
    /**
     * Both parameters stay 0 unless setPicLogParams is called; only the PIC branch uses them.
     */
    private int picLogParamOne;
    private int picLogParamTwo;

    @Override
    public void onShareClick(Activity activity, final int position, final PostData postData) {
        if (activity == null || postData == null || postData.getMedia() == null || postData.getMedia().size() == 0) {
            return;
        }

        new ShareBottomPopupWindow.Builder(activity)
                .setOnMediaSelectListener(new ShareBottomPopupWindow.OnMediaSelectListener() {
                    @Override
                    public void onMediaSelect(ShareBottomPopupWindow popupWindow, ShareMedia media) {
                        // Checked again when a target is selected, because the post's media can
                        // change while the popup is open.
                        if (postData.getMedia() == null || postData.getMedia().size() == 0) {
                            return;
                        }
                        ArrayList<MediaData> listMediaData = postData.getMedia();
                        // Stays empty if every media entry is null.
                        String thumbnailLink = "";
                        for (MediaData mediaData : listMediaData) {
                            if (mediaData != null) {
                                thumbnailLink = mediaData.getThumb();
                                break;
                            }
                        }

                        String username = "";
                        // -1 and an empty name are passed when the post has no user.
                        int suid = -1;
                        if (postData.getUser() != null) {
                            username = postData.getUser().getName();
                            suid = postData.getUser().getSuid();
                        }

                        // res is read when the target is selected, not when the popup opens. Only
                        // POST passes the media count, and only PIC passes the two log parameters.
                        switch (res) {
                            case POST:
                                WallpaperShareUtils.sharePost(activity, thumbnailLink,
                                        postData.getText(), postData.getId(),
                                        listMediaData.size(), username,
                                        suid, media);
                                break;
                            case PIC:
                                WallpaperShareUtils.sharePic(activity, thumbnailLink,
                                        postData.getText(), postData.getId(), picLogParamOne, picLogParamTwo, suid, media);
                                break;
                            case VIDEO:
                                WallpaperShareUtils.shareVideo(activity, thumbnailLink,
                                        postData.getText(), postData.getId(), suid, media);
                                break;
                        }
                    }
                }).show();
    }

    public CommonPostShareClickListener setPicLogParams(int picLogParamOne, int picLogParamTwo) {
        this.picLogParamOne = picLogParamOne;
        this.picLogParamTwo = picLogParamTwo;
        return this;
    }

    public CommonPostShareClickListener setRes(IPraiseAndDissClickListener.RES res) {
        this.res = res;
        return this;
    }
}
