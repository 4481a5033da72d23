/*
 * Replacement for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves:
 * a ViewPager tab indicator with a scrolling row of title views and a line indicator under the
 * selected one, following page scrolls.
 * The indicator drawn under the titles.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
