/*
 * Supplies the load-more footer layout and the ids of its loading, load-failed and load-ended
 * views, which LoadMoreView asks for through these overrides.
 */
package com.soldaren.common.ui.adapter;

import com.soldaren.common.R;

public class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.common_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.common_load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.common_load_more_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.common_load_more_end_view;
    }
}
