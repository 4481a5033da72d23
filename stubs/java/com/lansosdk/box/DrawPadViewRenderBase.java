/*
 * Stands in for the native video SDK (LanSong): the base of the second pad view render, which in
 * the SDK runs the GPU drawing thread. Nothing draws here.
 */
package com.lansosdk.box;

import android.content.Context;

public class DrawPadViewRenderBase extends DrawPadSurfaceBase {
    public DrawPadViewRenderBase(Context context, int padWidth, int padHeight) {
        super(context, padWidth, padHeight);
    }
}
