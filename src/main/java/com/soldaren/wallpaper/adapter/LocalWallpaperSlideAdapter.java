package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.MyImageSlider;

/**
 * Slider adapter for local wallpapers. It passes the activity and a MelnodexList of BaseData on to
 * MyImageSlider.SliderAdapter.
 */
public class LocalWallpaperSlideAdapter extends MyImageSlider.SliderAdapter<BaseData> {
    private static final String TAG = "LocalWallpaperSlideAdapter";

    public LocalWallpaperSlideAdapter(Activity mActivity, MelnodexList<BaseData> mList) {
        super(mActivity, mList);
    }

    @Override
    public void loadImage(int position, ImageView image) {
    }

    @Override
    protected void onPageSelect(ViewHolder holder, BaseData data, int position) {
    }
}
