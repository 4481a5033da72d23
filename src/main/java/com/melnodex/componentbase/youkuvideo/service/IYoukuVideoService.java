package com.melnodex.componentbase.youkuvideo.service;

import android.support.v4.app.Fragment;

/**
 * Calls the host app makes into the Youku video component.
 */
public interface IYoukuVideoService {
    /**
     * May return null, as EmptyYoukuVideoService does, so check before use.
     */
    Fragment newYoukuVideoFragment();
}
