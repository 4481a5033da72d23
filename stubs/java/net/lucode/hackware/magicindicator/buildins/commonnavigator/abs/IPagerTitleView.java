/*
 * Replacement for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves:
 * a ViewPager tab indicator with a scrolling row of title views and a line indicator under the
 * selected one, following page scrolls.
 * A tab title: told when it is selected and how far a page scroll has moved into or out of it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
