/*
 * A no-op IVideoTemplateService: showAETemp answers false, both fragment factories return null,
 * and the start and download methods do nothing.
 */
package com.melnodex.componentbase.video_template.service;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.melnodex.componentbase.video_template.config.AETempFragmentConfig;

public class EmptyVideoTemplateService implements IVideoTemplateService {
    @Override
    public boolean showAETemp() {
        return false;
    }

    @Override
    public void tryDownloadSo() {
    }

    /**
     * Callers must null-check the fragment before adding it, because neither overload builds one.
     */
    @Override
    public Fragment newAETempFragment(String selectListCid) {
        return null;
    }

    @Override
    public Fragment newAETempFragment(String selectListCid, AETempFragmentConfig config) {
        return null;
    }

    @Override
    public void startAETempActivity(Context context) {

    }

    @Override
    public void startVideoEditActivity(Context context, int type, int id, String name, String path) {

    }
}
