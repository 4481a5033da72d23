/*
 * Supplies the CommonNavigator with one scaling text title per tab and a rounded line indicator in
 * the theme color, reading names from the tab list given at construction. Tapping a title either
 * moves the pager to that index and reports onClick, or, when that page is already current,
 * reports onReClick to the listener set through setOnTabClickListener.
 */
package com.soldaren.wallpaper.ui.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldaren.common.utils.DensityUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.view.indicator.ScaleTransitionPagerTitleView;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 描述：home指示器专属的adapter
 */
public class HomeNavigatorAdapter extends CommonNavigatorAdapter {
    /**
     * A null list yields a count of zero.
     */
    private List<TabFragmentData> tabDataList;
    private ViewPager viewPager;
    private OnTabClickListener tabClickListener;

    public interface OnTabClickListener {
        void onClick(int index);
        void onReClick(int index);
    }

    public HomeNavigatorAdapter(ViewPager viewPager, List<TabFragmentData> tabDataList) {
        this.viewPager = viewPager;
        this.tabDataList = tabDataList;
    }

    @Override
    public int getCount() {
        return tabDataList == null? 0 : tabDataList.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(2);
        indicator.setLineHeight(DensityUtil.dp2px(3));
        indicator.setLineWidth(DensityUtil.dp2px(18));
        indicator.setRoundRadius(DensityUtil.dp2px(1.5f));
        indicator.setColors(ContextCompat.getColor(context, R.color.wallpaperdd_theme_color));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        // Text size is 22, and setMinScale(0.727f) gives 22 × 0.727 ≈ 16 at the smallest scale.
        titleView.setText(tabDataList.get(index).getName());
        titleView.setTextSize(22);
        titleView.setMinScale(0.727f);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_3_color));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_1_color));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager position decides between a switch and a re-click. The listener is
                // optional, and onClick fires only after setCurrentItem.
                if (viewPager.getCurrentItem() != index) {
                    viewPager.setCurrentItem(index);
                    if (tabClickListener != null) {
                        tabClickListener.onClick(index);
                    }
                } else if (tabClickListener != null) {
                    tabClickListener.onReClick(index);
                }
            }
        });
        return titleView;
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns off both callbacks.
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }
}
