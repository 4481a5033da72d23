/*
 * Adapts the fragment's folder list to RecyclerView rows, each showing a label, an item count and
 * an icon. The path list and map are held by reference, so rows reflect the fragment's additions
 * after its notify calls. Clicks are forwarded to an AdapterView.OnItemClickListener with the
 * row's current position. A bind carrying the NOTIFY_COUNT payload refreshes only the count; a
 * plain bind redraws the whole row.
 */
package com.soldaren.wallpaper.ui.local;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件夹列表(目录页面)
 */
public class LocalFolderListAdapter extends RecyclerView.Adapter<LocalFolderListAdapter.FolderViewHolder> {
	/**
	 * Payload string sent by the fragment; matched ignoring case.
	 */
	public static final String NOTIFY_COUNT = "count";

	private AdapterView.OnItemClickListener itemClickListener;

	private Context context;
	/**
	 * Used only to choose the owner icon for these folders.
	 */
	private ArrayList<String> ownerDirs;
	private ArrayList<String> folderPaths;
	private Map<String, ArrayList<BaseData>> folderData;

	/**
	 * Stores the caller's collections as-is; every path in folderPaths needs a key in folderData,
	 * or binding fails on item.size().
	 */
	public LocalFolderListAdapter(Context context, ArrayList<String> ownerDirs,
								  ArrayList<String> folderPaths,
								  Map<String, ArrayList<BaseData>> folderData) {
		this.context = context;
		this.ownerDirs = ownerDirs;
		this.folderPaths = folderPaths;
		this.folderData = folderData;
	}

	@Override
	public int getItemCount() {
		return folderPaths == null ? 0 : folderPaths.size();
	}

	/**
	 * 添加监听器
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.wallpaperdd_item_local_folder, parent, false);
		return new FolderViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final FolderViewHolder holder, int position) {
		if (folderPaths == null || folderData == null) {
			return;
		}

		// Position is read at click time with getLayoutPosition, so rows shifted by later inserts
		// still report their current place; the parent argument is null and the id is the view's
		// id.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(null, v, holder.getLayoutPosition(), v.getId());
				}
			}
		});

		String path = folderPaths.get(position);
		List<BaseData> item = folderData.get(path);
		// Paths containing certain known app cache directories get a fixed label instead of their
		// last segment.
		if (path.contains("Android/data/com.smile.gifmaker/cache/.video_cache")) {
			holder.name.setText("快手");
		} else if (path.contains("Android/data/com.ss.android.ugc.live/cache/video")) {
			holder.name.setText("火山小视频");
		} else if (path.contains("Android/data/com.ss.android.ugc.aweme/cache/cache") ||
				path.contains("Android/data/com.ss.android.ugc.aweme/cache/cachev2")) {
			holder.name.setText("抖音");
		} else if (path.contains("Android/data/cn.xiaochuankeji.tieba/cache/video-cache")) {
			holder.name.setText("最右");
		} else {
			// split drops trailing empty strings, so "/sdcard/DCIM/" gives ["", "sdcard", "DCIM"]
			// and the label "DCIM"; "/" gives an empty array and an empty label.
			String[] nameList = path.split("/");
			if (nameList.length <= 0) {
				holder.name.setText("");
			} else {
				holder.name.setText(nameList[nameList.length - 1]);
			}
		}
		holder.count.setText(String.valueOf(item.size()));
		// An empty folder shows the owner icon if it is an owner dir, else the shared loading
		// drawable.
		if (item.size() == 0) {
			if (ownerDirs.contains(path)) {
				holder.icon.setImageResource(R.drawable.wallpaperdd_local_folder_owner);
			} else {
				holder.icon.setImageDrawable(App.mLoadingDrawable);
			}
		} else {
			// The first item's thumbnail stands for the folder; owner dirs keep the owner icon
			// even when filled.
			BaseData r = item.get(0);
			String thumb = null;
			if (r instanceof VideoData) {
				if (ownerDirs.contains(path)) {
					holder.icon.setImageResource(R.drawable.wallpaperdd_local_folder_owner);
				} else {
					thumb = ((VideoData) r).thumb_url;
					if (thumb == null) {
						holder.icon.setImageDrawable(App.mLoadingDrawable);
					} else {
						ImageLoaderUtil.displayListImage(thumb, holder.icon);
					}
				}
			} else if (r instanceof WallpaperData) {
				if (ownerDirs.contains(path)) {
					holder.icon.setImageResource(R.drawable.wallpaperdd_local_folder_owner);
				} else {
					thumb = ((WallpaperData) r).thumblink;
					if (thumb != null) {
						ImageLoaderUtil.displayListImage(thumb, holder.icon);
					}
				}
			}
		}
	}

	@Override
	public void onBindViewHolder(FolderViewHolder holder, int position, List<Object> payloads) {
		if (folderPaths == null || folderData == null) {
			return;
		}

		if (!payloads.isEmpty()) {
			String m = (String) payloads.get(0);
			if (StringUtils.equalsIgnoreCase(m, NOTIFY_COUNT)) {
				String path = folderPaths.get(position);
				List<BaseData> item = folderData.get(path);
				holder.count.setText(String.valueOf(item.size()));
			}
			return;
		}
		// With no payloads the base class falls back to the full two-argument bind.
		super.onBindViewHolder(holder, position, payloads);
	}

	class FolderViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name;
		TextView count;

		public FolderViewHolder(final View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.folder_icon_iv);
			name = itemView.findViewById(R.id.folder_tv);
			count = itemView.findViewById(R.id.base_folder_tv);
		}
	}
}
