/*
 * Keeps a relative layout's size equal to the drawing pad size of the view layer it is bound to.
 */
package com.soldaren.template.ui.aetemp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lansosdk.box.ViewLayer;
import com.lansosdk.box.ViewLayerRelativeLayout;

public class WPViewLayerRelativeLayout extends ViewLayerRelativeLayout {
    public WPViewLayerRelativeLayout(Context context) {
        super(context);
    }

    public WPViewLayerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPViewLayerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绑定画板层后, 把本布局的宽高设为画板的宽高.
     *
     * @param cltLayer 画板层.
     */
    @Override
    public void bindViewLayer(ViewLayer cltLayer) {
        // The base binding runs first, so the layer is attached before the size is changed.
        super.bindViewLayer(cltLayer);

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Skipped for a null layer, and when the layout has no LayoutParams yet, as with a view
        // not yet added to a parent.
        if (cltLayer != null && layoutParams != null) {
            layoutParams.width = cltLayer.getPadWidth();
            layoutParams.height = cltLayer.getPadHeight();
            // Setting the params again makes Android request a new layout; changing the fields
            // alone would not.
            this.setLayoutParams(layoutParams);
        }
    }
}
