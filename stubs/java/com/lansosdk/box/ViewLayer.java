/*
 * Stands in for the native video SDK (LanSong): a layer that shows what a bound view draws. The
 * GPU upload and drawing are not available here; the layer keeps the pad size for its view.
 */
package com.lansosdk.box;

public class ViewLayer extends Layer {
    public ViewLayer(int padWidth, int padHeight) {
        super(padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
    }

    @Override
    protected boolean isReadyToDraw() {
        return true;
    }

    @Override
    protected void draw2() {
    }
}
