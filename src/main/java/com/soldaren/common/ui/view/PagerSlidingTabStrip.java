/*
 * Shows one tab per ViewPager page inside a horizontally scrolling LinearLayout and keeps it in
 * step with the pager. setViewPager registers pageListener and calls notifyDataSetChanged, which
 * rebuilds every tab from the adapter. Later scroll and selection events update currentPosition,
 * currentPositionOffset and selectedPosition, scroll the strip and restyle the tabs. onDraw reads
 * the same fields to place the indicator, sliding it between the current tab and the next.
 * Adapters implementing CustomTabProvider supply and style their own tab views; otherwise plain
 * TextViews are colored by selection.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.utils.DensityUtil;

/**
 * ViewPager的标签栏：标签来自适配器（实现CustomTabProvider时由适配器提供标签View和滑动中的样式），
 * 当前标签下方画指示条，点击标签切换页面。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Optional interface for the pager's adapter. notifyDataSetChanged and updateTabStyles check
     * for it with instanceof.
     */
    public interface CustomTabProvider {
        View getPageTabView(int position);

        /**
         * @param position       标签位置
         * @param tabView        标签View
         * @param currentItem    当前选中的页
         * @param positionOffset 滑动偏移，向右滑向后一页时为正，向左滑向前一页时为负
         */
        void updateTabStyles(int position, View tabView, int currentItem, float positionOffset);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Number of tabs built by the last notifyDataSetChanged. The loops and onDraw rely on it, not
     * on the adapter's current count.
     */
    private int tabCount;
    /**
     * Leftmost page visible during a scroll, as reported by onPageScrolled. Together with
     * currentPositionOffset it places the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Page the pager has selected. It drives the text colors and the currentItem passed to custom
     * tab styling.
     */
    private int selectedPosition = 0;
    private int indicatorHeight;
    private int indicatorWidthPadding = 0;
    private boolean shouldExpand = false;
    private int tabPadding;
    private int textColor = Color.rgb(0x88, 0x88, 0x88);
    private int selectedTextColor = Color.rgb(0xFF, 0x6C, 0x2B);

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the visible pair, and positionOffset runs from 0 to 1
            // toward the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the strip by the same fraction of the current tab's width, so it follows
                // the drag.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            updateTabStyles();
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Only styles change here. The indicator keeps following onPageScrolled until the
            // scroll settles.
            selectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the scroll settles, all three position fields are reset to the pager's current
            // item. This keeps a stale drag offset from leaving the indicator stranded between two
            // tabs.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                selectedPosition = pager.getCurrentItem();
                currentPosition = selectedPosition;
                currentPositionOffset = 0f;
                scrollToChild(selectedPosition, 0);
                updateTabStyles();
                invalidate();
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to at least the strip's width when the tabs are narrower than the
        // strip.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default. Without this call the indicator would
        // never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = (int) DensityUtil.dp2px(2);
        tabPadding = (int) DensityUtil.dp2px(12);
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            // Tabs come from the adapter, so there is nothing to build without one. This is thrown
            // before any listener is registered.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing the listener first keeps a repeated setViewPager with the same pager from
        // registering it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // All tabs are recreated from scratch, so views from an earlier call are dropped along
        // with their click listeners.
        tabsContainer.removeAllViews();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getPageTabView(i);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(adapter.getPageTitle(i));
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tab = textView;
            }
            addTab(i, tab);
        }
        // Rebuilt tabs start from the pager's current item with no scroll offset.
        selectedPosition = pager.getCurrentItem();
        currentPosition = selectedPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        requestLayout();
        invalidate();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // Each listener holds the position captured when its tab was added.
                    pager.setCurrentItem(position);
                }
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // With shouldExpand, every tab gets width 0 and weight 1, so the tabs share the row
        // evenly. Otherwise each tab wraps its content.
        LinearLayout.LayoutParams lp = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab == null) {
                continue;
            }
            if (adapter instanceof CustomTabProvider) {
                // 当前页左侧的页在滑动时偏移为负
                float signedOffset = currentPosition < selectedPosition
                        ? currentPositionOffset - 1f : currentPositionOffset;
                ((CustomTabProvider) adapter).updateTabStyles(i, tab, selectedPosition, signedOffset);
            } else if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        // Positions the scroll so the child, shifted by offset, ends up centered. A child at left
        // 400 with width 100, in a 300-wide strip with no offset, scrolls to 300.
        int newScrollX = child.getLeft() + offset - (getWidth() - child.getWidth()) / 2;
        // Negative targets are clamped to 0, so the first tabs stay left-aligned.
        scrollTo(Math.max(0, newScrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0 || indicatorHeight <= 0) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = tabsContainer.getChildAt(currentPosition + 1);
        // Blends the tab edges linearly. With the current tab at 0..100, the next tab at 100..250
        // and offset 0.4, the indicator spans 40 to 160.
        if (currentPositionOffset > 0f && nextTab != null) {
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        // The inset never exceeds half the indicator's width, so a large padding shrinks the bar
        // to zero width instead of inverting it.
        float padding = Math.min(indicatorWidthPadding, (right - left) / 2f);
        int height = getHeight();
        canvas.drawRect(left + padding, height - indicatorHeight, right - padding, height, indicatorPaint);
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /**
     * 指示条两端各缩进的像素
     */
    public void setIndicatorWidthPadding(int padding) {
        this.indicatorWidthPadding = padding;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Layout params are chosen in addTab, so the tabs are rebuilt to apply the new setting.
        // Before setViewPager this does nothing.
        notifyDataSetChanged();
    }
}
