/*
 * Implements the component's service interface by delegating each call. Cancel and the recording
 * queries go to the SlideRecordVideoService.Ins singleton. The preview launch goes to
 * SlidePreviewActivity.start with its arguments passed unchanged.
 */
package com.soldaren.slidevideo;

import android.app.Activity;

import com.melnodex.componentbase.slidevideo.service.ISlideVideoService;
import com.soldaren.slidevideo.slide.SlidePreviewActivity;
import com.soldaren.slidevideo.slide.SlideRecordVideoService;

import java.util.ArrayList;

public class SlideVideoService implements ISlideVideoService {
    @Override
    public void cancelRecord() {
        SlideRecordVideoService.Ins.cancel();
    }

    @Override
    public boolean isRecording() {
        return SlideRecordVideoService.Ins.isRecording();
    }

    /**
     * Progress, total time and data id each fetch getSlideRecordData() again on every call rather
     * than keeping a copy here.
     */
    @Override
    public int getRecordProgress() {
        return SlideRecordVideoService.Ins.getSlideRecordData().getProgress();
    }

    @Override
    public int getRecordAllTime() {
        return SlideRecordVideoService.Ins.getSlideRecordData().getAllTime();
    }

    @Override
    public int getRecordDataid() {
        return SlideRecordVideoService.Ins.getSlideRecordData().getDataid();
    }

    @Override
    public void startSlidePreviewActivity(Activity activity, String from, String fromName, int fromId, ArrayList<String> picPaths) {
        SlidePreviewActivity.start(activity, from, fromName, fromId, picPaths);
    }
}
