package com.soldaren.wallpaper.utils;

/**
 * newX is relative to the track and lies in [0, width - thumbWidth].
 */
public interface IHorizontalSliderListener {

	/**
	 * @param newX
	 *            新的要移动到的x坐标
	 * @param thumbWidth
	 *            滑块的宽度
	 * @param width
	 *            滑动条的宽度
	 */
	void onSliderMove(int newX, int thumbWidth, int width);

	/**
	 * 滑块被按下时的事件。
	 */
	void onSliderPushDown();

	/**
	 * 放手时的事件。
	 */
	void onSliderPushUp();
}
