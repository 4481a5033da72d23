/*
 * Each of the three BGAPageTransformer hooks has an empty body, so no page view property is
 * changed.
 */
package com.belrolia.mengliao.im.ui.widgit.banner;

import android.view.View;

/**
 * Default page transformer, does nothing.
 */
public class DefaultPageTransformer extends BGAPageTransformer {

    @Override
    public void handleInvisiblePage(View view, float position) {
    }

    @Override
    public void handleLeftPage(View view, float position) {
    }

    @Override
    public void handleRightPage(View view, float position) {
    }
}
