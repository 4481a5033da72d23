/*
 * Stands in for the native video SDK (LanSong): a RelativeLayout whose drawing the SDK copies into
 * a ViewLayer on the GPU. Here it only keeps the bound layer and draws as a normal layout.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewLayerRelativeLayout extends RelativeLayout {
    private ViewLayer viewLayer;

    public ViewLayerRelativeLayout(Context context) {
        super(context);
    }

    public ViewLayerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLayerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindViewLayer(ViewLayer layer) {
        this.viewLayer = layer;
    }

    public ViewLayer getViewLayer() {
        return viewLayer;
    }
}
