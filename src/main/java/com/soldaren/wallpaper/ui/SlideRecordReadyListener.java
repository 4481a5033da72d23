/*
 * Reacts to the ready callback from SlideLsboxUtils by opening SlideRecordActivity from the owning
 * fragment's activity, unless the slide-video service is already recording.
 */
package com.soldaren.wallpaper.ui;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.wallpaper.user.SlideRecordActivity;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;

class SlideRecordReadyListener extends SlideLsboxUtils.AETempReadyListener {
    final RecommendFragment fragment;

    SlideRecordReadyListener(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReady(boolean useTemp) {
        // While a recording is in progress nothing is launched, whatever useTemp says.
        if (SlideVideoComponent.Ins.service().isRecording())
            return;

        // mActivity can be null once the fragment is detached, so the launch is skipped.
        if (fragment.mActivity != null)
            SlideRecordActivity.start(fragment.mActivity);
    }
}
