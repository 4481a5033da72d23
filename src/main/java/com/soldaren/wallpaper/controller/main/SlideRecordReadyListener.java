/*
 * Handles the result of the slide readiness check started from the upload popup. Once the slide
 * video feature is ready, it opens the record screen, unless another video is already being
 * recorded. Along the way it logs retention events for each outcome, including when the readiness
 * dialog is closed.
 */
package com.soldaren.wallpaper.controller.main;

import android.app.Activity;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.user.SlideRecordActivity;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;

class SlideRecordReadyListener extends SlideLsboxUtils.AETempReadyListener {
    final MainUploadController controller;
    final Activity activity;
    SlideRecordReadyListener(MainUploadController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }
    @Override
    public void onDismissListener() {
        // Keeps the base dismiss behaviour and adds only a retention log.
        super.onDismissListener();
        UmengEvent.logSlideRetention("底部上传-图片生成视频-下载so对话框关闭");
    }

    @Override
    public void onReady(boolean isNowReadey) {
        // A recording already in progress blocks starting another one; the user gets a short toast
        // instead.
        if (SlideVideoComponent.Ins.service().isRecording()) {
            // 正在录制视频
            UmengEvent.logSlideRetention("底部上传-图片生成视频-正在录制其它视频");
            ToastUtil.showShort("正在录制其它视频");
        } else {
            // The flag only chooses which retention event is logged; both branches open the same
            // screen.
            if (isNowReadey) {
                UmengEvent.logSlideRetention("底部上传-图片生成视频-下载so进入选择页面");
            } else {
                UmengEvent.logSlideRetention("底部上传-图片生成视频-直接进入选择页面");
            }
            SlideRecordActivity.start(activity);
        }
    }
}
