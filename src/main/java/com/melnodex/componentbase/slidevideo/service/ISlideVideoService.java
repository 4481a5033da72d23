package com.melnodex.componentbase.slidevideo.service;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Service for the host to open slide previews and track the single current recording.
 */
public interface ISlideVideoService {

    /**
     * 打开图集视频
     *
     * @param activity
     * @param uid
     * @param key
     * @param position
     * @param adapterList 图集图片列表
     */
    void startSlidePreviewActivity(Activity activity, String uid, String key, int position, ArrayList<String> adapterList);

    /**
     * 是否正在录制图集视频
     *
     * @return
     */
    boolean isRecording();

    /**
     * 取消图集视频的录制
     */
    void cancelRecord();

    /**
     * 正在录制的图集的进度
     *
     * @return
     */
    int getRecordProgress();

    /**
     * 正在录制的图集的总时长
     *
     * @return
     */
    int getRecordAllTime();

    /**
     * 正在录制的图集的id
     *
     * @return
     */
    int getRecordDataid();
}
