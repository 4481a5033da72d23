/*
 * Wires the main screen's title bar. initView finds the search box, the AE template button and the
 * upload button inside the given title bar view, then passes each to a private initializer. Each
 * initializer either attaches a click handler or hides the view, based on server config or
 * component flags. The upload handler creates one MainUploadController on first use and reuses it
 * on later clicks. destory must be called when the page is destroyed so any open upload popup is
 * dismissed and the controller is dropped.
 */
package com.soldaren.wallpaper.controller.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.AeTemplateActivity;
import com.soldaren.wallpaper.ui.search.SearchActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;

public class MainTitleViewController {
    private static final String logTag = "MainTitleViewController";
    /**
     * Null until the first upload click, then kept until destory, so repeated clicks share one
     * controller and its popup state.
     */
    private MainUploadController uploadController = null;

    /**
     * 初始化搜索
     */
    private void initSearchBox(Activity activity, View searchLl, TextView searchTv) {
        // If either view is missing, the search box is left unwired and its label is left
        // unchanged.
        if (searchLl == null || searchTv == null) {
            return;
        }

        // The hint text is read from the server config key; the second argument is the fixed
        // fallback passed to the converter for when that value can't be used.
        searchTv.setText(ConvertUtil.convertToString(ServerConfig.getInstance().
                getConfig("default_search_keyword"), "搜图"));
        searchLl.setOnClickListener(v -> SearchActivity.start(activity));
    }

    /**
     * 初始化AE模板按钮
     */
    private void initAETempButton(Activity activity, View aetempIv) {
        if (aetempIv == null) {
            return;
        }

        // The button is shown only when the video template service allows it and the app is not
        // the video-desk variant; otherwise GONE removes it from the layout so it takes no space.
        if (VideoTemplateComponent.Ins.service().showAETemp() && !BaseApplicatoin.isVideoDeskApp()) {
            aetempIv.setOnClickListener(v -> {
                // Rapid repeat taps are dropped so the template screen is not started twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                UmengEvent.logMainClick("标题DIY");
                AeTemplateActivity.start(activity);
            });
        } else {
            aetempIv.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化铃声按钮
     */
    private void initRingtoneButton(Activity activity, View ringToneIv) {
        if (ringToneIv == null) {
            return;
        }
        // The view is hidden right away, so the listener below can only fire if other code makes
        // it visible again.
        ringToneIv.setVisibility(View.GONE);
        ringToneIv.setOnClickListener(v -> {
            try {
                RingtoneComponent.Ins.service().startRingToneMelnodexActivity(activity.getApplicationContext());
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } catch (Exception e) {
                DDLog.e(logTag, "onClick: " + e.getMessage());
            }
        });
    }

    /**
     * 初始化上传按钮
     */
    private void initUploadButton(Activity activity, View uploadTv) {
        if (uploadTv == null) {
            return;
        }

        // The flag defaults to false, so the upload button stays visible when the config key is
        // absent.
        boolean hideUpload = ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("hide_upload"), false);
        if (hideUpload) {
            uploadTv.setVisibility(View.GONE);
            return;
        }

        uploadTv.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }

            UmengEvent.logMainClick("标题上传");

            // Created on the first tap and reused afterwards so that only one popup owner exists
            // per title bar.
            if (uploadController == null) {
                uploadController = new MainUploadController();
            }
            uploadController.upload(activity);
        });
    }


    /**
     * 在页面销毁时，进行必要的操作
     */
    public void destory() {
        // Dismisses any popup still on screen and drops the controller, so the next upload click
        // after re-init builds a fresh one.
        if (uploadController != null) {
            uploadController.destory();
            uploadController = null;
        }
    }

    /**
     * 初始化显示内容
     */
    public void initView(Activity activity, View titleBar) {
        // With no activity or title bar there is nothing to wire and nothing to launch from, so
        // all buttons are left untouched.
        if (activity == null || titleBar == null) {
            return;
        }
        View searchLl = titleBar.findViewById(R.id.search_ll);
        TextView searchTv = titleBar.findViewById(R.id.search_tv);
        View aetempIv = titleBar.findViewById(R.id.aetemp_iv);
        View uploadTv = titleBar.findViewById(R.id.upload_tv);
        initSearchBox(activity, searchLl, searchTv);
        initAETempButton(activity, aetempIv);
        initUploadButton(activity, uploadTv);
    }
}
