/*
 * Adds no behavior of its own; construction passes the context and size straight to
 * DrawPadViewRenderBase.
 */
package com.lansosdk.box;

import android.content.Context;

public class DrawPadViewRender2 extends DrawPadViewRenderBase {

    public DrawPadViewRender2(Context context, int width, int height) {
        super(context, width, height);
    }

}
