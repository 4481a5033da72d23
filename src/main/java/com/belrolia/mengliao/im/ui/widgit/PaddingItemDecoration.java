/*
 * Gives every RecyclerView item a 4-pixel gap above and to its left. The right and bottom offsets
 * stay at zero, as set by the superclass.
 */
package com.belrolia.mengliao.im.ui.widgit;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = 4;
        outRect.left = 4;
    }
}
