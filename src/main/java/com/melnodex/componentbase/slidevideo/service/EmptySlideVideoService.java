/*
 * No-op ISlideVideoService used by SlideVideoComponent.service() when none is set. The preview
 * launch and cancel do nothing, isRecording is false, and progress, total time and data id all
 * read 0.
 */
package com.melnodex.componentbase.slidevideo.service;

import android.app.Activity;

import java.util.ArrayList;

public class EmptySlideVideoService implements ISlideVideoService {
    @Override
    public void startSlidePreviewActivity(Activity activity, String userid, String userName, int datatype, ArrayList<String> adapterList) {

    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void cancelRecord() {

    }

    @Override
    public int getRecordProgress() {
        return 0;
    }

    @Override
    public int getRecordAllTime() {
        return 0;
    }

    @Override
    public int getRecordDataid() {
        return 0;
    }
}
