/*
 * Places adapter-supplied label views in at most two rows inside a FrameLayout, positioning each
 * one by its margins. Labels are added to a row until the space left for padding is small enough.
 * The row's horizontal padding is then spread evenly so the labels roughly fill the width.
 * setAdapter defers this layout until the view has a width, and an optional background view is
 * placed beneath the labels.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LabelsStaggeredGridView extends FrameLayout {
    /**
     * Labels that would start a third row are not shown.
     */
    private static final int MAX_ROW_COUNT = 2;
    private static final String TAG = LabelsStaggeredGridView.class.getSimpleName();

    public static abstract class Adapter {

        public abstract int getCount();
        public abstract View getView(int position);

        /**
         * Optional view placed behind the labels; returning null means no background.
         */
        public View getBackgroundView() {
            return null;
        }
    }

    private Adapter adapter;
    private int horizontalMargin;
    private int verticalMargin;
    private int minItemHorizontalPadding;
    private int maxItemHorizontalPadding;
    private int itemVerticalPadding;

    public LabelsStaggeredGridView(@NonNull Context context) {
        super(context);
        init();
    }

    public LabelsStaggeredGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelsStaggeredGridView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        horizontalMargin = CommonUtils.dip2px(10);
        verticalMargin = CommonUtils.dip2px(8);
        minItemHorizontalPadding = CommonUtils.dip2px(5);
        maxItemHorizontalPadding = CommonUtils.dip2px(20);
        itemVerticalPadding = CommonUtils.dip2px(5);
    }

    public void setAdapter(@NonNull final Adapter adapter) {
        this.adapter = adapter;

        // Posted so that getWidth() is set before the layout runs. The background goes in at index
        // 0 after the labels are added, which places it below them.
        post(() -> {
            updateLabelsLayout();
            View background = LabelsStaggeredGridView.this.adapter.getBackgroundView();
            if (background != null) {
                addView(background, 0); // background view
            }
        });
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public void setItemVerticalPadding(int itemVerticalPadding) {
        this.itemVerticalPadding = itemVerticalPadding;
    }

    public void setMaxItemHorizontalPadding(int maxItemHorizontalPadding) {
        this.maxItemHorizontalPadding = maxItemHorizontalPadding;
    }

    public void setMinItemHorizontalPadding(int minItemHorizontalPadding) {
        this.minItemHorizontalPadding = minItemHorizontalPadding;
    }

    public void setVerticalMargin(int verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    /**
     * Rebuilds all labels from the adapter. The margin and padding setters take effect only on the
     * next call.
     */
    public void updateLabelsLayout() {

        // clear labelviews
        if (getChildCount() > 0) {
            removeAllViews();
        }
        if (adapter == null) {
            return;
        }

        // layout
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        List<View> rowViews = new ArrayList<>();
        int usedWidth = 0;
        int cumulatedHeight = 0;
        int rowCount = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A label that arrives at an empty row starts a new row. If that would be a third row,
            // layout stops, and no labels are pending at that point because the row list is empty.
            if (rowViews.size() == 0) {
                rowCount++;
            }
            if (rowCount > MAX_ROW_COUNT) {
                return;
            } // rows count limit
            final View view = adapter.getView(i);
            rowViews.add(view);
            CommonUtils.advanceMeasureView(view);
            usedWidth += view.getMeasuredWidth();
            int rowItemAmount = rowViews.size();
            // This is the space left for padding once the row's labels and the margins between
            // them are counted. The row closes when this space is at most twice the max padding
            // per label, and the label that triggered the close stays in the row. Example with a
            // 300 px width, 10 px margin, 20 px max and 80 px labels: one label leaves 220 > 40,
            // two leave 130 > 80, and three leave 40 <= 120, giving 40 / 3 / 2 = 6 px of padding.
            int availablePadding = availableWidth - usedWidth - horizontalMargin * (rowItemAmount - 1);
            if (availablePadding <= maxItemHorizontalPadding * 2 * rowItemAmount) {
                int itemHorizontalPadding = availablePadding / rowItemAmount / 2;
                itemHorizontalPadding =
                        itemHorizontalPadding >= minItemHorizontalPadding ? itemHorizontalPadding : minItemHorizontalPadding;
                layoutRow(rowViews, itemHorizontalPadding, cumulatedHeight);
                // The next row's top is the row's first label height plus its top and bottom
                // padding and the vertical margin.
                cumulatedHeight += rowViews.get(0).getMeasuredHeight() + itemVerticalPadding * 2 + verticalMargin;
                rowViews.clear();
                usedWidth = 0;
            }
        }
        // A last row that never filled uses the midpoint of the min and max padding, for example
        // (5 + 20) / 2 = 12 px.
        if (rowViews.size() > 0) {
            int itemHorizontalPadding = (minItemHorizontalPadding + maxItemHorizontalPadding) / 2;
            layoutRow(rowViews, itemHorizontalPadding, cumulatedHeight);
        }
    }

    /**
     * Sets each label's padding and places it by top and left margins. The x position advances by
     * the label's measured width, both paddings and the horizontal margin.
     */
    private void layoutRow(List<View> rowViews, int itemHorizontalPadding, int cumulatedHeight) {
        int cumulatedWidth = 0;
        for (View view : rowViews) {
            view.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = cumulatedHeight;
            lp.leftMargin = cumulatedWidth;

            cumulatedWidth += view.getMeasuredWidth() + itemHorizontalPadding * 2 + horizontalMargin;
            view.setLayoutParams(lp);

            addView(view);
        }
    }
}
