/*
 * Stands in for the native video SDK (LanSong): the base of the pad's view render, which in the SDK
 * runs the GPU drawing thread. Here no thread draws; a layer added to the pad is set up at once, as
 * the drawing thread would do before handing it out, so its SurfaceTexture is ready for a player.
 */
package com.lansosdk.box;

import android.content.Context;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;

public class DrawPadSurfaceBase {
    private final Context context;
    private final int padWidth;
    private final int padHeight;
    private final ArrayList<Layer> layers = new ArrayList<>();

    public DrawPadSurfaceBase(Context context, int padWidth, int padHeight) {
        this.context = context;
        this.padWidth = padWidth;
        this.padHeight = padHeight;
    }

    public VideoLayer addVideoLayer(int width, int height, LanSongFilter filter) {
        VideoLayer layer = new VideoLayer(context, (VideoFrameCallback) null, null, width, height,
                padWidth, padHeight, filter, DrawPadUpdateMode.AUTO_FLUSH);
        layer.setup();
        layers.add(layer);
        return layer;
    }

    public void releaseLayers() {
        for (Layer layer : layers) {
            layer.release();
        }
        layers.clear();
    }
}
