/*
 * Measures a view with no size limits so that its measured width and height can be read before
 * layout. A null view is ignored.
 */
package com.soldaren.common.utils;

import android.view.View;

/**
 * View相关工具
 */
public class ViewUtil {

    /**
     * 在显示前预先测量，使getMeasuredWidth/Height可用
     */
    public static void advanceMeasureView(View view) {
        if (view == null) {
            return;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
