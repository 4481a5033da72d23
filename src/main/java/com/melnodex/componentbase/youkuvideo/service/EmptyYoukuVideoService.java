package com.melnodex.componentbase.youkuvideo.service;

import android.support.v4.app.Fragment;

/**
 * No-op service used while the component is absent: it has no fragment to show.
 */
public class EmptyYoukuVideoService implements IYoukuVideoService {
    @Override
    public Fragment newYoukuVideoFragment() {
        // Callers must null-check the result before adding it to a layout.
        return null;
    }
}
