/*
 * Declares the entry points of a video-template feature: whether to show it, an SO download
 * attempt, fragment factories with an optional AETempFragmentConfig, and activity launchers.
 * EmptyVideoTemplateService answers each one with a no-op.
 */
package com.melnodex.componentbase.video_template.service;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.video_template.config.AETempFragmentConfig;

public interface IVideoTemplateService {

    boolean showAETemp();

    void tryDownloadSo();

    Fragment newAETempFragment(String tempIdToSelect);
    Fragment newAETempFragment(String tempIdToSelect, AETempFragmentConfig config);

    void startAETempActivity(Context context);

    void startVideoEditActivity(Context context, int tempID, int sourceID, String sorceThumb,
                                               String source);
}
