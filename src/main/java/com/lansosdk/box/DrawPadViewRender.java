package com.lansosdk.box;

import android.content.Context;

/**
 * Passes the view size unchanged to DrawPadSurfaceBase and adds no behaviour.
 */
public class DrawPadViewRender  extends DrawPadSurfaceBase{
	
    /**
     * 构造函数.
     * @param ctx 　context
     * @param viewWidth  比例宽度
     * @param viewHeight 比例高度
     */
    public DrawPadViewRender(Context ctx, int viewWidth, int viewHeight) {
        super(ctx, viewWidth, viewHeight);
    }
}
