/*
 * Implements IVideoTemplateService by forwarding each call to a static factory or starter in the
 * aetemp package, or to the AETempUtils instance. It keeps no state of its own, so any number of
 * instances behave the same.
 */
package com.soldaren.template;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.video_template.config.AETempFragmentConfig;
import com.melnodex.componentbase.video_template.service.IVideoTemplateService;
import com.soldaren.template.ui.aetemp.AETempActivity;
import com.soldaren.template.ui.aetemp.AETempFragment;
import com.soldaren.template.ui.aetemp.AETempUtils;
import com.soldaren.template.ui.aetemp.VideoEditActivity;

public class VideoTemplateService implements IVideoTemplateService {
    @Override
    public Fragment newAETempFragment(String videoKey) {
        return AETempFragment.newInstance(videoKey);
    }

    @Override
    public Fragment newAETempFragment(String videoKey, AETempFragmentConfig config) {
        return AETempFragment.newInstance(videoKey, config);
    }

    @Override
    public boolean showAETemp() {
        return AETempUtils.showAETemp();
    }

    @Override
    public void startAETempActivity(Context context) {
        AETempActivity.start(context);
    }

    @Override
    public void startVideoEditActivity(Context context, int viewType, int videoType, String aeKey, String video_id) {
        VideoEditActivity.start(context, viewType, videoType, aeKey, video_id);
    }

    @Override
    public void tryDownloadSo() {
        // Goes through the AETempUtils.Ins instance, while showAETemp calls a static method on the
        // same class.
        AETempUtils.Ins.tryDownloadSo();
    }
}
