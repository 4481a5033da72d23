/*
 * Gives the LanSong SDK its home directory, which is the LS_BOX entry of the external cache
 * directories managed by DirManager.
 */
package com.soldaren.wallpaper.kernel;

import com.lansosdk.LanSongRegister;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;

public class LanSongModule implements LanSongRegister.LanSongService {
    @Override
    public String getLanSongHomePath() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LS_BOX);
    }
}
