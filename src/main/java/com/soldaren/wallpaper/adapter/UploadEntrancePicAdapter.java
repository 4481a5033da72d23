/*
 * Shows the chosen wallpapers and videos in a draggable grid, followed by one trailing add tile
 * that uses the same item layout. getItemCount adds one slot past the data, and getItemViewType
 * and onBindViewHolder send that last position to bindAddItem, while real items go through the
 * library binding into convert. The add tile's view is kept in addItemView: it is hidden while a
 * drag is in progress and whenever nine items are held, and drags never swap it. Video holders are
 * indexed by URL so that an "event_local_video_changed" event can refresh their duration and
 * thumbnail in place. The registration made in the constructor must be undone with destory().
 */
package com.soldaren.wallpaper.adapter;

import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UploadEntrancePicAdapter extends BaseItemDraggableAdapter<BaseData, BaseViewHolder>
		implements Observer {
	/**
	 * Maps each video URL to the holder last bound to it; bindVideo fills the map and update reads
	 * it. Entries are never removed, so update re-checks the view tag before using a holder.
	 */
	private Map<String, BaseViewHolder> holdersByUrl = new HashMap<>();
	/**
	 * Root view of the add tile, captured in bindAddItem; it stays null until that tile is first
	 * bound, which is why every use is null-checked.
	 */
	private View addItemView;

	public UploadEntrancePicAdapter(List<BaseData> data) {
		super(R.layout.wallpaperdd_item_upload_entrance_data, data);
		// Keeps this adapter registered with the event manager until destory() is called.
		EventManager.getInstance().registerEvent("event_local_video_changed", this);
	}

	public void destory() {
		EventManager.getInstance().unregisterEvent("event_local_video_changed", this);
	}

	@Override
	public int getItemCount() {
		// One slot past the data holds the add tile, e.g. 3 items give 4 positions with the add
		// tile at index 3.
		return super.getItemCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getItemCount() - 1) {
			// The add tile takes the view type of data position 0, so it is built from the same
			// item layout as the real items.
			return getDefItemViewType(0);
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
		super.onItemDragEnd(viewHolder);
		if (!isFull()) {
			if (addItemView != null) {
				addItemView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		int itemCount = getItemCount();
		// Refuses any swap where the add tile is the source or the target, so it always stays in
		// the last slot.
		if (source.getLayoutPosition() == itemCount - 1
				|| target.getLayoutPosition() == itemCount - 1) {
			return;
		} else {
			super.onItemDragMoving(source, target);
		}
	}

	@Override
	public void onItemDragStart(RecyclerView.ViewHolder holder) {
		super.onItemDragStart(holder);
		if (addItemView != null) {
			addItemView.setVisibility(View.GONE);
		}
	}

	public void removeData(int position) {
		notifyItemRemoved(position);
		mData.remove(position);
		// Recomputes add tile visibility, so deleting one of nine items shows the tile again.
		if (addItemView != null) {
			addItemView.setVisibility(isFull() ? View.GONE : View.VISIBLE);
		}
	}

	public void setData(final ArrayList<BaseData> data) {
		// A null or empty list is ignored, so this method never clears existing items.
		if (data != null && !data.isEmpty()) {
			DiffUtil.calculateDiff(new DiffUtil.Callback() {
				@Override
				public int getOldListSize() {
					return mData.size();
				}

				@Override
				public int getNewListSize() {
					return data.size();
				}

				@Override
				public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
					// Items match by equal data id, and the contents test is the same check, so
					// matched items are never reported as changed or rebound.
					return mData.get(oldItemPosition).getDataid() == data.get(newItemPosition).getDataid();
				}

				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					return mData.get(oldItemPosition).getDataid() == data.get(newItemPosition).getDataid();
				}
			}).dispatchUpdatesTo(this);
			// Refills mData in place instead of replacing it, so the list object the adapter holds
			// stays the same.
			mData.clear();
			mData.addAll(data);
			if (addItemView != null) {
				addItemView.setVisibility(isFull() ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	public void update(Observable o, EventInfo event) {
		if (event.getEventName().equalsIgnoreCase("event_local_video_changed")) {
			Bundle bundle = event.getBundle();
			if (bundle == null || holdersByUrl == null) {
				return;
			}

			VideoData videoData = bundle.getParcelable("key_params_video_data");
			if (videoData != null && videoData.url != null) {
				BaseViewHolder holder = holdersByUrl.get(videoData.url);
				if (holder == null) {
					return;
				}

				// Uses the holder only if its view is still tagged with this URL, since a recycled
				// holder may now show another item.
				if (holder.itemView != null && holder.itemView.getTag() != null
						&& holder.itemView.getTag().toString().equalsIgnoreCase(videoData.url)) {

					TextView videoDetailTv = (TextView) holder.getView(R.id.video_detail_tv);
					if (videoDetailTv != null) {
						// Duration is read as milliseconds and shown as m:ss, e.g. 125000 gives
						// 125 s and "2:05".
						videoDetailTv.setText(
								String.format(Locale.getDefault(), "%d:%02d", videoData.duration / 1000 / 60,
										(videoData.duration / 1000) % 60));
					}

					ImageView imageView = (ImageView) holder.getView(R.id.pic_iv);
					ImageLoaderUtil.displayListImage(videoData.thumb_url, imageView);
				}
			}
		}
	}

	private boolean isFull() {
		// The add tile hides at exactly nine items.
		return mData.size() == 9;
	}

	@Override
	protected void convert(BaseViewHolder holder, BaseData item) {
		// An item that is neither type binds nothing here.
		if (item instanceof WallpaperData) {
			bindWallpaper(holder, (WallpaperData) item);
		} else if (item instanceof VideoData) {
			bindVideo(holder, (VideoData) item);
		}
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// The add tile bypasses the library's binding, so convert never receives that position.
		if (position == getItemCount() - 1) {
			bindAddItem(holder);
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	private void bindWallpaper(BaseViewHolder holder, WallpaperData item) {
		holder.itemView.setVisibility(View.VISIBLE);
		holder.setVisible(R.id.pic_iv, true).setVisible(R.id.pic_add_iv, false)
				.setVisible(R.id.video_detail_tv, false).setVisible(R.id.delete_iv, true)
				.addOnClickListener(R.id.delete_iv);
		// thumblink is treated as a local file path and loaded only when that file exists.
		if (FileUtil.fileExists(item.thumblink)) {
			ImageView picView = holder.getView(R.id.pic_iv);
			ImageLoaderUtil.displayListImage(item.thumblink, picView);
		}
	}

	private void bindVideo(BaseViewHolder holder, VideoData item) {
		holder.itemView.setVisibility(View.VISIBLE);
		holder.setVisible(R.id.pic_iv, true).setVisible(R.id.pic_add_iv, false)
				.setVisible(R.id.video_detail_tv, true).setVisible(R.id.delete_iv, true)
				.addOnClickListener(R.id.delete_iv);
		// The tag and the map entry are both keyed by url, and update compares against both.
		holder.itemView.setTag(item.url);
		holdersByUrl.put(item.url, holder);
		ImageView picView = holder.getView(R.id.pic_iv);
		ImageLoaderUtil.displayListImage(item.thumb_url, picView);
	}

	private void bindAddItem(BaseViewHolder holder) {
		// Each bind re-evaluates fullness, and the view is stored so that later drags and removals
		// can toggle it.
		holder.itemView.setVisibility(isFull() ? View.GONE : View.VISIBLE);
		addItemView = holder.itemView;
		holder.setVisible(R.id.pic_iv, false).setVisible(R.id.pic_add_iv, true)
				.setVisible(R.id.video_detail_tv, false).setVisible(R.id.delete_iv, false)
				.addOnClickListener(R.id.pic_add_iv);
	}

}
