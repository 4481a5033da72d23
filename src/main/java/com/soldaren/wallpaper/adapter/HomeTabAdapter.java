/*
 * Supplies the home pager's tab views and restyles them while the pager scrolls, blending text
 * color and size between the normal and selected values by how far the swipe has gone.
 * getPageTabView builds a tab from the tab data list held by TabAdapter. updateTabStyles takes one
 * tab, the current page and a signed offset whose sign tells which neighbour is becoming selected.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class HomeTabAdapter extends TabAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    private static final String TAG = HomeTabAdapter.class.getSimpleName();
    public static final int SELECT_TEXTCOLOR = 0xFFFF6C2B;
    public static final int NORMAL_TEXTCOLOR = 0xFF888888;

    /**
     * Pixel sizes computed once when the class loads, which is why setTextSize is given
     * COMPLEX_UNIT_PX.
     */
    public static final int NORMAL_TEXTSIZE = CommonUtils.dip2px(14);
    public static final int SELECT_TEXTSIZE = CommonUtils.dip2px(17);
    private Context context;

    public HomeTabAdapter(Context context, FragmentManager fm, List<? extends TabFragmentData> tabFragmentDataList) {
        super(fm, tabFragmentDataList);
        this.context = context;
    }

    /**
     * Linear blend per channel: with isSelect the color goes from normal to selected as the offset
     * goes from 0 to 1, and without it the other way. At 0.5 toward selected, red 136→255 gives
     * 195, green 136→108 gives 122 and blue 136→43 gives 89.
     */
    private int blendTextColor(boolean isSelect, float positionOffset) {
        int startRed = isSelect ? Color.red(NORMAL_TEXTCOLOR) : Color.red(SELECT_TEXTCOLOR);
        int startGreen = isSelect ? Color.green(NORMAL_TEXTCOLOR) : Color.green(SELECT_TEXTCOLOR);
        int startBlue = isSelect ? Color.blue(NORMAL_TEXTCOLOR) : Color.blue(SELECT_TEXTCOLOR);

        int endRed = isSelect ? Color.red(SELECT_TEXTCOLOR) : Color.red(NORMAL_TEXTCOLOR);
        int endGreen = isSelect ? Color.green(SELECT_TEXTCOLOR) : Color.green(NORMAL_TEXTCOLOR);
        int endBlue = isSelect ? Color.blue(SELECT_TEXTCOLOR) : Color.blue(NORMAL_TEXTCOLOR);

        int red = (int) (startRed + (endRed - startRed) * positionOffset);
        int green = (int) (startGreen + (endGreen - startGreen) * positionOffset);
        int blue = (int) (startBlue + (endBlue - startBlue) * positionOffset);

        return Color.rgb(red, green, blue);
    }

    /**
     * The same blend applied to size, from 14 dp to 17 dp when isSelect and back otherwise.
     */
    private float blendTextSize(boolean isSelect, float positionOffset) {
        float start = isSelect ? NORMAL_TEXTSIZE : SELECT_TEXTSIZE;
        float end = isSelect ? SELECT_TEXTSIZE : NORMAL_TEXTSIZE;
        return start + (end - start) * positionOffset;
    }

    @Override
    public View getPageTabView(int position) {
        View tabView = View.inflate(context, R.layout.wallpaperdd_item_home_tab, null);
        TabFragmentData channel = mTabFragmentDataList.get(position);

        TextView textView = (TextView)tabView.findViewById(R.id.title_tv);

        // The tab whose id is 111 also gets a drawable left of its title.
        if (channel.getId() == 111) {
            textView.setText(channel.getName());

            Drawable drawable= context.getResources().getDrawable(R.drawable.wallpaperdd_home_tab_community);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable,null,null,null);
        } else {
            textView.setText(channel.getName());
        }


        return tabView;
    }

    @Override
    public void updateTabStyles(int position, View tabView, int currentItem, float positionOffset) {
        final TextView textView = (TextView) tabView.findViewById(R.id.title_tv);

        // A negative offset moves the left neighbour toward selected by the offset's size.
        if (positionOffset < 0 && position == currentItem - 1) { // 左侧
            float offset = -positionOffset;
            textView.setTextColor(blendTextColor(true, offset));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, blendTextSize(true, offset));
        } else if (position == currentItem) { // 中间
            float offset = Math.abs(positionOffset);
            textView.setTextColor(blendTextColor(false, offset));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, blendTextSize(false, offset));
        } else if (positionOffset > 0 && position == currentItem + 1) { // 右侧
            textView.setTextColor(blendTextColor(true, positionOffset));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, blendTextSize(true, positionOffset));
        } else { // 其它左侧和右侧
            // Every other tab is reset, so no tab keeps a partial style from an earlier swipe.
            textView.setTextColor(NORMAL_TEXTCOLOR);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NORMAL_TEXTSIZE);
        }
    }
}
