/*
 * Converts between dp and px using the display density of the context stored by init, which must
 * run first or density() dereferences null.
 */
package com.soldaren.common.utils;

import android.content.Context;

/**
 * dp与px的转换
 */
public class DensityUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static float density() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    public static float dp2px(float dp) {
        // Adds 0.5 so that a caller truncating to int gets a rounded value; e.g. 10 dp at density
        // 2.75 gives 28.0.
        return dp * density() + 0.5f;
    }

    public static float px2dp(float px) {
        return px / density() + 0.5f;
    }
}
