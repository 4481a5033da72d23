/*
 * Gives the ringtone component its cache directory, which is DirManager's external cache directory
 * for ringtones.
 */
package com.soldaren.wallpaper.kernel;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;

public class RingToneConfig implements IDDListFragmentConfig {
    @Override
    public String getRingtoneCacheDir() {
        return DirManager.getInstance().getCacheDir(EExternalCacheDir.RINGTONE);
    }
}
