/*
 * Callback that ignores its success flag and, once notified, asks the album adapter to handle a
 * click on the stored album, always passing 0 and 1 as the other arguments.
 */
package com.soldaren.wallpaper.album;

import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.utils.SlideLsboxUtils;

class AlbumDataReadyListener extends SlideLsboxUtils.AETempReadyListener {
    final AlbumAdapter albumAdapter;
    final AlbumData albumData;

    AlbumDataReadyListener(AlbumAdapter albumAdapter, AlbumData albumData) {
        this.albumAdapter = albumAdapter;
        this.albumData = albumData;
    }

    @Override
    public void onReady(boolean success) {
        albumAdapter.handleAlbumClick(albumData, 0, 1);
    }
}
