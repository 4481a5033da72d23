/*
 * Gives the ringtone list component its home directory, which is the RINGTONE entry of the
 * external cache directories managed by DirManager.
 */
package com.soldaren.wallpaper.kernel;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;

public class MRingToneConfig implements IDDListFragmentConfig {
    @Override
    public String getRingHomePath() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RINGTONE);
    }
}
