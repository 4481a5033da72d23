/*
 * Backs a RecyclerView grid of local videos and pictures. It keeps three lists: every item in
 * input order, plus a video-only and a picture-only subset; lookAtType picks which list drives the
 * count, the view type and the binding. In select mode, tapping a cell's check icon adds the item
 * to or removes it from a caller-supplied selection list, up to maxSelectCount, and tells the
 * select listener. The constructor registers for the local-video-changed event and destory
 * unregisters it. Bound video cells are remembered by url, so an event with fresh VideoData can
 * refresh that cell's duration and thumbnail in place.
 */
package com.soldaren.wallpaper.ui.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalDataAdapter extends RecyclerView.Adapter<ViewHolder> implements Observer {
	private static final String TAG = "LocalDataAdapter";

	/**
	 * Filter values for lookAtType; any value other than VIDEO or PIC behaves as ALL in
	 * getItemCount, getItemViewType and both onBindViewHolder overloads.
	 */
	public static final int LOOK_AT_TYPE_ALL = 11;
	public static final int LOOK_AT_TYPE_VIDEO = 12;
	public static final int LOOK_AT_TYPE_PIC = 13;

	/**
	 * View types from getItemViewType; onCreateViewHolder uses them to choose the cell layout.
	 */
	public static final int ITEM_TYPE_VIDEO = 1;
	public static final int ITEM_TYPE_PIC = 2;
	public static final int ITEM_TYPE_NONE = 0;

	/**
	 * Payload sent by setCheckAll; the payload overload of onBindViewHolder recognizes it and
	 * refreshes only the selected state instead of rebinding the cell.
	 */
	public static final String NOTIFY_CHECK = "check";

	/**
	 * Each cell's image width is the screen width divided by this, e.g. 1080 / 3 = 360 px.
	 */
	private int columnCount = 3;
	/**
	 * 条目宽高比
	 */
	private float itemScale = 1.0f;
	private Context context;
	/**
	 * Holds every item, including ones that are neither VideoData nor WallpaperData; the two
	 * subsets hold only their own type, in the same relative order.
	 */
	private List<BaseData> allDatas;
	private ArrayList<BaseData> videoDatas;
	private ArrayList<BaseData> picDatas;
	/**
	 * 记录 video 的 url -> viewholder
	 */
	private Map<String, ViewHolder> holderByUrl;
	/**
	 * 只展示一种数据
	 */
	private int lookAtType;
	/**
	 * 是否是多选模式
	 */
	private boolean selectMode;
	/**
	 * Held by reference: the click handlers and setCheckAll add and remove entries in the caller's
	 * own list. Membership is tested with contains and remove, so it follows BaseData equality.
	 */
	private ArrayList<BaseData> selectedDatas;
	/**
	 * Zero or negative means the click handlers apply no cap.
	 */
	private int maxSelectCount;

	public interface OnSelectChangedListener {
		void onSelectChanged(int position);
	}

	private OnSelectChangedListener onSelectChangedListener;

	public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
		this.onSelectChangedListener = onSelectChangedListener;
	}

	public LocalDataAdapter(Context ctx, boolean selectMode, ArrayList<BaseData> selectedDatas, int maxSelectCount) {
		context = ctx;
		this.selectMode = selectMode;
		this.selectedDatas = selectedDatas;
		this.maxSelectCount = maxSelectCount;

		lookAtType = LOOK_AT_TYPE_ALL;
		allDatas = new ArrayList<>();
		videoDatas = new ArrayList<>();
		picDatas = new ArrayList<>();
		holderByUrl = new HashMap<>();
		EventManager.getInstance().registerEvent("event_local_video_changed", this);
	}

	/**
	 * 添加数据，对于视频和图片会记录下来
	 *
	 * @param datas 数据
	 */
	public void addData(ArrayList<BaseData> datas) {
		if (allDatas == null || videoDatas == null) {
			return;
		}
		// Appends without notifying the RecyclerView; the caller must notify. Items of neither
		// type go into allDatas only.
		allDatas.addAll(datas);
		for (BaseData data : datas) {
			if (data instanceof VideoData) {
				videoDatas.add(data);
			} else if (data instanceof WallpaperData) {
				picDatas.add(data);
			}
		}
	}

	/**
	 * Call this when the adapter is done with, so it is no longer registered for the event added
	 * in the constructor.
	 */
	public void destory() {
		EventManager.getInstance().unregisterEvent("event_local_video_changed", this);
	}

	/**
	 * 图片的布局
	 *
	 * @param holder    条目的 holder
	 * @param wallpaper 图片数据
	 */
	private void bindPicItem(ViewHolder holder, final WallpaperData wallpaper) {
		ImageView picIv = holder.getView(R.id.pic_iv);
		if (wallpaper.thumblink == null) {
			return;
		}
		// The tag is set at the end of this method, so a cell already showing this thumbnail path
		// (compared ignoring case) skips every step below, including size, check icon and selected
		// state.
		if (picIv.getTag() != null && StringUtils.equalsIgnoreCase(picIv.getTag().toString(), wallpaper.thumblink)) {
			return;
		}

		ImageView checkIv = holder.getView(R.id.check_iv);
		ViewGroup.LayoutParams layout = picIv.getLayoutParams();
		layout.width = ScreenUtil.getScreenWidth() / columnCount;
		// Height comes from the width-to-height ratio: with width 360 and itemScale 0.75, height =
		// (int) 480.0 = 480.
		layout.height = (int) ((float) layout.width / itemScale);
		picIv.setLayoutParams(layout);

		checkIv.setVisibility(selectMode ? View.VISIBLE : View.GONE);

		checkIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectMode && selectedDatas != null) {
					if (holder.itemView.isSelected()) {
						holder.itemView.setSelected(false);
						selectedDatas.remove(wallpaper);
					} else {
						// Deselecting is always allowed; selecting is refused with a toast once
						// the cap is reached, e.g. with a cap of 9 and 9 already chosen.
						if (maxSelectCount > 0 && selectedDatas.size() >= maxSelectCount) {
							ToastUtil.showShort("最多选择" + maxSelectCount + "个图片或视频");
							return;
						}
						holder.itemView.setSelected(true);
						selectedDatas.add(wallpaper);
					}
					if (onSelectChangedListener != null) {
						// The layout position is read at click time, so it stays correct after
						// items move.
						onSelectChangedListener.onSelectChanged(holder.getLayoutPosition());
					}
				}
			}
		});

		// A recycled holder may still carry another item's selected state, so it is reset from the
		// selection list on every full bind.
		if (selectedDatas != null) {
			holder.itemView.setSelected(selectedDatas.contains(wallpaper));
		}
		// thumblink is a local file path, so it is given the file scheme before loading.
		ImageLoaderUtil.displayListImage("file://" + wallpaper.thumblink, picIv);

		picIv.setTag(wallpaper.thumblink);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == ITEM_TYPE_VIDEO) {
			return ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_local_video);
		} else if (viewType == ITEM_TYPE_PIC) {
			return ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_local_pic);
		}
		// Items of no known type get a cell that is never bound, so it stays blank.
		return ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_local_pic);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
		if (videoDatas == null || picDatas == null || allDatas == null) {
			return;
		}

		BaseData data;

		// Position indexes the same list that getItemCount sized for the current filter.
		if (lookAtType == LOOK_AT_TYPE_VIDEO) {
			data = videoDatas.get(position);
		} else if (lookAtType == LOOK_AT_TYPE_PIC) {
			data = picDatas.get(position);
		} else {
			data = allDatas.get(position);
		}

		if (data == null) {
			return;
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The parent argument is passed as null and the view id fills the id argument.
					onItemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
				}
			}
		});

		// Binding happens only when the view type and the item's runtime class agree; otherwise
		// the cell is left as created.
		if (getItemViewType(position) == ITEM_TYPE_VIDEO && data instanceof VideoData) {
			bindVideoItem(holder, (VideoData) data);
		} else if (getItemViewType(position) == ITEM_TYPE_PIC && data instanceof WallpaperData) {
			bindPicItem(holder, (WallpaperData) data);
		}
	}

	/**
	 * 视频的布局
	 *
	 * @param holder 条目的 holder
	 * @param video  视频数据
	 */
	private void bindVideoItem(ViewHolder holder, final VideoData video) {
		// Unlike bindPicItem there is no tag short-circuit, so a video cell is fully rebound each
		// time.
		ImageView picIv = holder.getView(R.id.pic_iv);
		ImageView checkIv = holder.getView(R.id.check_iv);
		TextView videoTimeTv = holder.getView(R.id.video_detail_tv);

		ViewGroup.LayoutParams layout = picIv.getLayoutParams();
		layout.width = ScreenUtil.getScreenWidth() / columnCount;
		layout.height = (int) ((float) layout.width / itemScale);
		picIv.setLayoutParams(layout);

		// Duration is in milliseconds and shown as m:ss, e.g. 125000 gives 2:05; minutes are not
		// capped, so 3725000 gives 62:05.
		videoTimeTv.setText(String.format(Locale.getDefault(), "%d:%02d", video.duration / 1000 / 60, video.duration / 1000 % 60));

		checkIv.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		checkIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectMode && selectedDatas != null) {
					if (holder.itemView.isSelected()) {
						holder.itemView.setSelected(false);
						selectedDatas.remove(video);
					} else {
						if (maxSelectCount > 0 && selectedDatas.size() >= maxSelectCount) {
							ToastUtil.showShort("最多选择" + maxSelectCount + "个图片或视频");
							return;
						}
						holder.itemView.setSelected(true);
						selectedDatas.add(video);
					}
					if (onSelectChangedListener != null) {
						onSelectChangedListener.onSelectChanged(holder.getLayoutPosition());
					}
				}
			}
		});
		if (selectedDatas != null) {
			holder.itemView.setSelected(selectedDatas.contains(video));
		}

		// The tag and the url map let update find this holder later. A recycled holder keeps its
		// old map entry but gets a new tag, which update checks before touching it.
		picIv.setTag(video.url);
		holderByUrl.put(video.url, holder);
		if (video.thumb_url == null) {
			// With no thumbnail yet, the app's shared loading drawable is shown until an update
			// event supplies one.
			picIv.setImageDrawable(App.mLoadingDrawable);
		} else {
			picIv.setImageURI(Uri.parse(video.thumb_url));
		}
	}

	@Override
	public int getItemCount() {
		if (videoDatas == null || picDatas == null || allDatas == null) {
			return 0;
		}
		if (lookAtType == LOOK_AT_TYPE_VIDEO) {
			return videoDatas.size();
		} else if (lookAtType == LOOK_AT_TYPE_PIC) {
			return picDatas.size();
		} else {
			return allDatas.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// In a filtered mode the type follows from the filter alone; in ALL mode it comes from the
		// item's runtime class, with ITEM_TYPE_NONE for any other BaseData.
		if (allDatas == null) {
			return ITEM_TYPE_NONE;
		} else {
			if (lookAtType == LOOK_AT_TYPE_VIDEO) {
				return ITEM_TYPE_VIDEO;
			} else if (lookAtType == LOOK_AT_TYPE_PIC) {
				return ITEM_TYPE_PIC;
			}
		}
		if (allDatas.get(position) instanceof VideoData) {
			return ITEM_TYPE_VIDEO;
		} else if (allDatas.get(position) instanceof WallpaperData) {
			return ITEM_TYPE_PIC;
		} else {
			return ITEM_TYPE_NONE;
		}
	}

	/**
	 * Returns the adapter's own list, so changes made through it affect what the adapter shows.
	 */
	public ArrayList<BaseData> getPicDatas() {
		return picDatas;
	}

	public ArrayList<BaseData> getVideoDatas() {
		return videoDatas;
	}

	public void setCheckAll(boolean checkAll) {
		if (selectMode && selectedDatas != null && allDatas != null) {
			if (checkAll) {
				// Clearing first makes select-all replace any earlier selection instead of adding
				// to it.
				selectedDatas.clear();
				// Select-all takes at most the first 9 items of the shown list in order, and no
				// more than maxSelectCount when it is set.
				List<BaseData> shown = lookAtType == LOOK_AT_TYPE_VIDEO ? videoDatas
						: lookAtType == LOOK_AT_TYPE_PIC ? picDatas : allDatas;
				for (int i = 0; i < shown.size() && i < 9 && (maxSelectCount <= 0 || i < maxSelectCount); i++) {
					selectedDatas.add(shown.get(i));
				}
			} else {
				selectedDatas.clear();
			}
			// Refreshes with the NOTIFY_CHECK payload, so only the selected state is rebound and
			// images are not reloaded.
			notifyItemRangeChanged(0, allDatas.size(), NOTIFY_CHECK);
		}
	}

	/**
	 * Replaces the contents without notifying; unlike addData, a null argument just leaves all
	 * three lists empty.
	 */
	public void setData(List<BaseData> datas) {
		if (allDatas == null || videoDatas == null || picDatas == null) {
			return;
		}
		allDatas.clear();
		videoDatas.clear();
		picDatas.clear();
		if (datas == null) {
			return;
		}
		for (BaseData data : datas) {
			if (data instanceof VideoData) {
				videoDatas.add(data);
			} else if (data instanceof WallpaperData) {
				picDatas.add(data);
			}
			allDatas.add(data);
		}
	}

	/**
	 * Width-to-height ratio of a cell, applied to cells bound after the call.
	 */
	public void setItemScale(float scale) {
		itemScale = scale;
	}

	/**
	 * Setting the current filter again is a no-op; a real change rebuilds the whole list, since
	 * count and view types both depend on it.
	 */
	public void setJustLookAtOneData(int type) {
		if (lookAtType == type) {
			return;
		}
		lookAtType = type;
		notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
		this.onItemClickListener = mOnItemClickListener;
	}


	@Override
	public void update(Observable obser, EventInfo eventInfo) {
		// Looks up the cell recorded for the event's video url and rewrites its duration and
		// thumbnail directly, without going through the adapter's notify calls.
		if (eventInfo.getEventName().equalsIgnoreCase("event_local_video_changed")) {
			Bundle bundle = eventInfo.getBundle();
			if (bundle == null || holderByUrl == null) {
				return;
			}
			VideoData video = bundle.getParcelable("key_params_video_data");
			if (video == null || video.url == null) {
				return;
			}
			ViewHolder holder = holderByUrl.get(video.url);
			if (holder == null) {
				return;
			}
			@SuppressLint("ResourceType")
			ImageView picIv = holder.getView(R.id.pic_iv);
			if (picIv != null) {
				// The tag check skips holders that were recycled for a different video after being
				// stored in the map.
				if (picIv.getTag() == null ||
						!picIv.getTag().toString().equalsIgnoreCase(video.url)) {
					return;
				}
			} else {
				return;
			}

			TextView videoTimeTv = holder.getView(R.id.video_detail_tv);
			if (videoTimeTv != null) {
				videoTimeTv.setText(String.format(Locale.getDefault(), "%d:%02d", video.duration / 1000 / 60, video.duration / 1000 % 60));
			}
			if (video.thumb_url == null) {
				picIv.setImageDrawable(App.mLoadingDrawable);
			} else {
				picIv.setImageURI(Uri.parse(video.thumb_url));
			}
		}
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
		if (!payloads.isEmpty()) {
			// Only the first payload is read, and it is cast to String. A non-empty payload other
			// than NOTIFY_CHECK changes nothing.
			Object payload = payloads.get(0);
			if (StringUtils.equalsIgnoreCase((String) payload, NOTIFY_CHECK)) {
				if (selectedDatas != null && videoDatas != null && picDatas != null && allDatas != null) {
					if (lookAtType == LOOK_AT_TYPE_VIDEO) {
						holder.itemView.setSelected(selectedDatas.contains(videoDatas.get(position)));
					} else if (lookAtType == LOOK_AT_TYPE_PIC) {
						holder.itemView.setSelected(selectedDatas.contains(picDatas.get(position)));
					} else {
						holder.itemView.setSelected(selectedDatas.contains(allDatas.get(position)));
					}
				}
			}
		} else {
			// An empty payload list falls back to RecyclerView's default, which does a full bind
			// through the two-argument onBindViewHolder.
			super.onBindViewHolder(holder, position, payloads);
		}
	}
}
