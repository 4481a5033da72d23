/*
 * Stands in for the native video SDK (LanSong): a layer that shows one bitmap. The GPU upload and
 * drawing are not available here; the layer keeps its bitmap and its place in the timeline.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public class BitmapLayer extends Layer {
    private Bitmap bitmap;

    public BitmapLayer(Bitmap bitmap, int padWidth, int padHeight) {
        super(padWidth, padHeight, null, DrawPadUpdateMode.ALL_VIDEO_READY);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected boolean isReadyToDraw() {
        return bitmap != null;
    }

    @Override
    protected void draw2() {
    }

    @Override
    protected void release() {
        super.release();
        bitmap = null;
    }
}
