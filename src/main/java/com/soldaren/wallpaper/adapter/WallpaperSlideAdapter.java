/*
 * Feeds a slider with data items mixed with draw ads. When an ad helper is supplied, the size
 * grows by its ad count, ad positions return null data, and every other position is shifted back
 * by the number of ads before it to index the underlying list. Without the helper it behaves as
 * the base adapter.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.advertisement.drawad.WallpaperddDrawAd;

public class WallpaperSlideAdapter extends MyImageSlider.SliderAdapter<BaseData> {
	private WallpaperddDrawAd drawAd;

	public WallpaperSlideAdapter(Activity activity, MelnodexList<BaseData> data, WallpaperddDrawAd drawAd) {
		super(activity, data);
		this.drawAd = drawAd;
	}

	@Override
	public int getListSize() {
		if (drawAd != null) {
			return super.getListSize() + drawAd.getAdCount(mData.getListSize(), 1);
		}
		return super.getListSize();
	}

	@Override
	public boolean isAdPos(int position) {
		return drawAd != null
				&& drawAd.isAdPos(position, 1);
	}

	@Override
	public void showAd(int position, ViewGroup parent) {
		drawAd.showDrawAd(mActivity, parent, position);
	}


	@Override
	public BaseData getListData(int position) {
		if (drawAd == null) {
			return super.getListData(position);
		} else {
			if (drawAd.isAdPos(position, 1)) {
				return null;
			} else {
				// Example: with one ad before slide 5, frontAdNum gives 1, so slide 5 maps to list
				// index 4.
				return mData.getListData(position - drawAd.frontAdNum(position, 1));
			}
		}
	}

	@Override
	protected void onPageSelect(ViewHolder holder, BaseData data, int position) {

	}

	@Override
	public void loadImage(int position, ImageView imageView) {

	}
}
