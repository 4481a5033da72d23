/*
 * Stands in for the native video SDK (LanSong): the video layer whose frames a player writes into
 * its SurfaceTexture and the GPU draws on the pad. The SDK's own VideoLayer source in this commit
 * (src/main/java/com/lansosdk/box/VideoLayer.java) is written against another version of Layer and
 * stays out of the build; this file lies in its own folder so that that exclude does not catch it.
 * With no GPU here, this layer only hands out the SurfaceTexture and keeps its filter.
 */
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

import com.lansosdk.LanSongFilter.LanSongFilter;

public class VideoLayer extends Layer {
    private SurfaceTexture videoTexture;

    public VideoLayer(int padWidth, int padHeight, LanSongFilter filter) {
        super(padWidth, padHeight, filter, DrawPadUpdateMode.AUTO_FLUSH);
    }

    public SurfaceTexture getVideoTexture() {
        if (videoTexture == null) {
            videoTexture = new SurfaceTexture(0);
        }
        return videoTexture;
    }

    @Override
    protected boolean isReadyToDraw() {
        return videoTexture != null;
    }

    @Override
    protected void draw2() {
    }

    @Override
    protected void release() {
        super.release();
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture = null;
        }
    }
}
