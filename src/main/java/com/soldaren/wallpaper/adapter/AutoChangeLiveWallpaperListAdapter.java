package com.soldaren.wallpaper.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the videos and pictures the live wallpaper changes between, followed by one "add" cell.
 * The adapter edits the list it was given, so the owner's list follows removals and replacements.
 */
public class AutoChangeLiveWallpaperListAdapter extends BaseItemDraggableAdapter<BaseData, BaseViewHolder> {

	public AutoChangeLiveWallpaperListAdapter(List<BaseData> data) {
		super(R.layout.wallpaperdd_item_autochangelivewallpaper, data);
	}

	@Override
	public int getItemCount() {
		// The extra slot is the add cell, always at the end.
		return super.getItemCount() + 1;
	}

	@Override
	public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		// The add cell stays pinned at the end.
		int last = getItemCount() - 1;
		if (source.getLayoutPosition() == last || target.getLayoutPosition() == last) {
			return;
		}
		super.onItemDragMoving(source, target);
	}

	public void removeData(int position) {
		// Positions outside the data, including the add cell, are ignored.
		if (position < 0 || position >= mData.size()) {
			return;
		}
		mData.remove(position);
		notifyItemRemoved(position);
	}

	public void setData(ArrayList<BaseData> data) {
		// Copies into the existing list rather than replacing it, so the caller's list object
		// stays shared.
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// The last position is the add cell. It has no data item, so it is bound here rather than
		// through convert.
		if (position == getItemCount() - 1) {
			holder.setVisible(R.id.pic_iv, false).setVisible(R.id.delete_iv, false)
					.setVisible(R.id.pic_add_fl, true).addOnClickListener(R.id.pic_add_fl);
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	protected void convert(BaseViewHolder holder, BaseData item) {
		// Holders are reused between the add cell and items, so every visibility is reset on each
		// bind.
		holder.setVisible(R.id.pic_iv, true).setVisible(R.id.delete_iv, true)
				.setVisible(R.id.pic_add_fl, false).addOnClickListener(R.id.delete_iv);
		ImageView picView = holder.getView(R.id.pic_iv);
		if (item instanceof VideoData) {
			ImageLoaderUtil.displayListImage(((VideoData) item).thumb_url, picView);
		} else if (item instanceof WallpaperData) {
			ImageLoaderUtil.displayListImage(((WallpaperData) item).localPath, picView);
		}
	}
}
