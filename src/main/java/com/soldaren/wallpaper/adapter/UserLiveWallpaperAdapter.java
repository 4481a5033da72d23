/*
 * Binds video items into grid cells with a thumbnail, either a title or an uploader avatar, a
 * settings button and a download control, and mirrors downloads from the shared DownloadManager
 * onto those cells. statusMap caches one of the four STATE_ values per cache key. A full bind
 * computes that state only the first time a key is seen. A PAYLOAD_DOWNLOAD_STATUS rebind always
 * recomputes it from the local file and the manager. Download callbacks find the cell through
 * positionMap and then viewHolderMap, and they check the download layer's tags so a recycled
 * holder is never changed. The listener is registered in the constructor and must be removed with
 * onDestory.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.FullScreenPicActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLiveWallpaperAdapter extends CommonAdapter<BaseData> {
	private static final String LOG_TAG = "UserLiveWallpaperAdapter";
	// 下载状态
	private static final int STATE_NOT_DOWNLOADED = 1;
	private static final int STATE_FAILED = 2;
	private static final int STATE_DOWNLOADED = 3;
	/**
	 * Only these four values are drawn by updateDownloadView; any other value leaves the cell
	 * unchanged.
	 */
	private static final int STATE_DOWNLOADING = 4;

	// payload信息
	public static final String PAYLOAD_DOWNLOAD_STATUS = "payload_download_status";

	/**
	 * viewHolderMap maps an adapter position to the last holder bound there. positionMap maps a
	 * cache key to the last position it was bound at. statusMap maps a
	 * cache key to one of the STATE_ constants.
	 */
	private SparseArray<ViewHolder> viewHolderMap = new SparseArray<>();
	private Map<String, Integer> positionMap = new HashMap<>();
	private Map<String, Integer> statusMap = new HashMap<>();

	private OnSettingClickListener settingClickListener;
	private IUserHeadClickListener userHeadClickListener;

	/**
	 * Spacing in dip between items, used on both sides when the thumbnail height is computed.
	 */
	public static final int ITEM_SPACING = 1; // 列表item间的间隔

	/**
	 * A single listener instance is shared by all cells, so it has to resolve each callback's key
	 * back to a cell itself.
	 */
	private DownloadStateListener downloadListener = new DownloadStateListener();

	public UserLiveWallpaperAdapter(Activity context, WallpaperList wallpaperList) {
		super(context, wallpaperList, R.layout.wallpaperdd_item_userlivewallpaper_list);
		// The manager is shared through getInstance, so this adapter stays referenced by it until
		// onDestory removes the listener.
		DownloadManager.getInstance().addListener(downloadListener);
	}

	public void onDestory() {
		DownloadManager.getInstance().removeListener(downloadListener);
	}

	public void setOnSettingClickListener(OnSettingClickListener listener) {
		this.settingClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		this.userHeadClickListener = listener;
	}

	@Override
	protected void convert(ViewHolder holder, BaseData data, int position, List<Object> payloads) {
		// Only a download-status payload for a VideoData takes the light path, which touches the
		// download control alone. Any other payload, including an empty or null list, goes to the
		// base class.
		if (payloads == null || payloads.size() <= 0 || payloads.get(0) == null
				|| !StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_DOWNLOAD_STATUS)
				|| !(data instanceof VideoData)) {
			super.convert(holder, data, position, payloads);
			return;
		}
		VideoData videoData = (VideoData) data;
		// The key combines url and data id, and it is the same key the manager uses in
		// startDownload and in its callbacks.
		String cacheKey = CommonUtils.generateDatabaseVideoCacheKey(videoData.url, videoData.getDataid());
		if (StringUtils.isEmpty(videoData.path)) {
			videoData.path = CommonUtils.getVideoFilePath(videoData.url);
		}
		// A file already on disk wins over any manager record. Otherwise an active download shows
		// DOWNLOADING and everything else shows NOT_DOWNLOADED, so a FAILED state is reset here.
		if (FileUtil.fileExists(videoData.path)) {
			statusMap.put(cacheKey, STATE_DOWNLOADED);
		} else {
			// 获取元数据对应的下载信息
			if (DownloadManager.getInstance().isDownloading(cacheKey)) {
				statusMap.put(cacheKey, STATE_DOWNLOADING);
			} else {
				statusMap.put(cacheKey, STATE_NOT_DOWNLOADED);
			}
		}
		// The map was just written for this key, so unboxing the value is safe.
		refreshDownloadState(statusMap.get(cacheKey), holder, cacheKey);
	}

	/**
	 * Looks up the manager's record to derive a whole percentage, then hands the state and that
	 * percentage to updateDownloadView.
	 */
	private void refreshDownloadState(int downloadState, ViewHolder position, String cacheKey) {
		// 获取元数据对应的下载信息
		DownloadData downloadData = DownloadManager.getInstance().getDownloadData(cacheKey);

		// 处理已下载，查看当前下载进度，更新进度条
		long progress = -1;
		// The value stays -1 when the manager has no record, which tells updateDownloadView to
		// leave the bar as it is.
		if (downloadData != null) {
			progress = (long) 0;
			if (downloadData.total_size != 0) {
				// Multiplying before dividing keeps integer precision; 512 of 2048 bytes gives
				// 51200 / 2048 = 25. A total of 0 keeps progress at 0 instead of dividing by zero.
				progress = (downloadData.down_size * 100) / downloadData.total_size;
			}
		}
		updateDownloadView(downloadState, position, cacheKey, progress);
	}

	/**
	 * 更新下载状态
	 */
	private void updateDownloadView(int downloadState, ViewHolder position, String cacheKey, long progress) {
		// The parameter named position is actually the holder; callbacks may pass a holder that is
		// gone.
		if (position == null) {
			return;
		}
		ImageView imageDownload = (ImageView) position.getView(R.id.download_prompt_iv);
		View downloadLayer = position.getView(R.id.download_layer_fl);
		DownloadProgressView progressBar = (DownloadProgressView) position.getView(R.id.progress_pw);
		if (imageDownload == null || downloadLayer == null || progressBar == null) {
			return;
		}

		switch (downloadState) {
			case STATE_NOT_DOWNLOADED:
				// 没有下载
				imageDownload.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_nodownload);
				imageDownload.setVisibility(View.VISIBLE);
				imageDownload.setClickable(true);
				downloadLayer.setVisibility(View.GONE);
				break;
			case STATE_FAILED:
				// 下载失败了
				imageDownload.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_failed);
				imageDownload.setVisibility(View.VISIBLE);
				imageDownload.setClickable(true);
				downloadLayer.setVisibility(View.GONE);
				break;
			case STATE_DOWNLOADED:
				// 下载完成了
				imageDownload.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_downloaded);
				imageDownload.setVisibility(View.VISIBLE);
				// Once the video is downloaded the icon is only a marker, so it stops accepting
				// clicks.
				imageDownload.setClickable(false);
				downloadLayer.setVisibility(View.GONE);
				break;
			case STATE_DOWNLOADING:
				// 正在下载
				imageDownload.setVisibility(View.GONE);
				downloadLayer.setVisibility(View.VISIBLE);
				imageDownload.setClickable(false);
				// A negative value means no record was found, so the bar keeps its last drawn
				// value.
				if (progress >= 0) {
					progressBar.setProgress((float) progress);
				}
				break;
		}
	}

	@Override
	protected void convert(final ViewHolder holder, BaseData data, final int position) {
		DDLog.d(LOG_TAG, "bindVideoViewHolder：position = " + position);
		if (!(data instanceof VideoData)) {
			return;
		}
		final VideoData videoData = (VideoData) data;
		ImageView picView = (ImageView) holder.getView(R.id.pic_iv);

		// viewHolderMap is keyed by position while positionMap is keyed by cache key. Together
		// they let a callback holding only a key reach the holder.
		viewHolderMap.put(position, holder);
		final String cacheKey = CommonUtils.generateDatabaseVideoCacheKey(videoData.url, videoData.getDataid());
		positionMap.put(cacheKey, position);
		final ImageView imageDownload = (ImageView) holder.getView(R.id.download_prompt_iv);
		final View downloadLayer = holder.getView(R.id.download_layer_fl);

		// This is the progress view inside the download layer; tapping it cancels the download.
		final View return_layer = holder.getView(R.id.progress_pw);

		// The tags record which position and cache key this holder was bound for. Every callback
		// compares them and skips holders that were recycled for another item.
		downloadLayer.setTag(position);
		downloadLayer.setTag(R.id.download_layer_fl, cacheKey);
		return_layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager.getInstance().cancelDownload(cacheKey);
				// The lookup uses the position the key was last bound at, which can differ from
				// the position captured when this listener was created.
				final int position1 = positionMap.get(cacheKey);
				ViewHolder viewHolder = viewHolderMap.get(position1);
				if (viewHolder == null) {
					return;
				}
				View downloadLayer = viewHolder.getView(R.id.download_layer_fl);
				if (downloadLayer == null || ConvertUtil.convertToInt(downloadLayer.getTag(), -1) != position1
						|| !cacheKey.equals(downloadLayer.getTag(R.id.download_layer_fl))) {
					return;
				}
				// The state is set right away instead of waiting for onDownloadCancel, which later
				// writes the same value.
				statusMap.put(cacheKey, STATE_NOT_DOWNLOADED);
				refreshDownloadState(STATE_NOT_DOWNLOADED, viewHolder, cacheKey);
			}
		});

		imageDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeated taps are ignored so that one tap does not start several
				// downloads.
				if (CommonUtils.isFastClick()) {
					return;
				}
				// 本地文件已存在则不再下载
				if (FileUtil.fileExists(videoData.path)) {
					ToastUtil.showShort("该视频已下载");
					return;
				}

				// The file is missing locally, so a record still marked successful is stale. It is
				// deleted so that startDownload can begin fresh.
				if (DownloadManager.isDownloadSuccess(DownloadManager.getInstance().getDownloadData(cacheKey))) {
					DownloadManager.getInstance().deleteDownload(cacheKey);
				}
				DownloadData downloadData
						= DownloadManager.getInstance().startDownload(videoData.url, CommonUtils.getVideoFilePath(videoData.url), cacheKey);
				if (downloadData == null) {
					ToastUtil.showShort("下载失败！");
				} else {
					// Only the cached state changes here; the cell switches to the progress layer
					// on the next progress callback or rebind.
					statusMap.put(cacheKey, STATE_DOWNLOADING);
				}
			}
		});

		// The state is derived once per key. Later binds reuse the cached value, which the
		// download callbacks and the click handlers keep current.
		if (!statusMap.containsKey(cacheKey)) {
			if (StringUtils.isEmpty(videoData.path)) {
				videoData.path = CommonUtils.getVideoFilePath(videoData.url);
			}
			if (FileUtil.fileExists(videoData.path)) {
				statusMap.put(cacheKey, STATE_DOWNLOADED);
			} else {
				// 获取元数据对应的下载信息
				if (DownloadManager.getInstance().isDownloading(cacheKey)) {
					statusMap.put(cacheKey, STATE_DOWNLOADING);
				} else {
					statusMap.put(cacheKey, STATE_NOT_DOWNLOADED);
				}
			}
		}
		refreshDownloadState(statusMap.get(cacheKey), holder, cacheKey);

		// A non-positive suid shows the video name; a positive one shows the uploader's avatar in
		// its place.
		if (videoData.suid <= 0) {
			holder.setVisible(R.id.title_tv, true);
			holder.setVisible(R.id.user_pic_iv, false);

			holder.setText(R.id.title_tv, videoData.getName());
		} else {
			holder.setVisible(R.id.title_tv, false);
			holder.setVisible(R.id.user_pic_iv, true);

			// The default icon is set before the asynchronous load so a recycled holder never
			// shows the previous user's picture.
			holder.setImageResource(R.id.user_pic_iv, R.drawable.wallpaperdd_default_user_icon);
			ImageLoaderUtil.displayImage(videoData.user_pic_url, (ImageView) holder.getView(R.id.user_pic_iv));
		}

		holder.setOnClickListener(R.id.user_pic_iv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userHeadClickListener != null) {
					userHeadClickListener.onUserHeadClick(mActivity, videoData.getUserData());
				}
			}
		});
		holder.setOnClickListener(R.id.setting_ib, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingClickListener != null) {
					// This passes the position captured at bind time, not the current layout
					// position.
					settingClickListener.onSettingClick(position, videoData);
				}
			}
		});

		// 设置item的宽高
		ViewGroup.LayoutParams lp = picView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;	//item宽度填充满格
		// The screen width minus two spacings is split across the columns and divided by 0.656 for
		// a portrait cell. For example, a 1080 px screen, 3 px per dip and 3 columns give (1080 -
		// 6) / 3 = 358, and 358 / 0.656 truncates to 545.
		lp.height = (int) ((ScreenUtil.getScreenWidth() - CommonUtils.dip2px(ITEM_SPACING) * 2)
				/ getSpanCount() / 0.656F);
		picView.setLayoutParams(lp);

		ImageLoaderUtil.displayListImage(videoData.thumb_url, picView);
	}

	/**
	 * Receives the bind-time position and the item when a cell's settings button is tapped.
	 */
	public interface OnSettingClickListener {
		void onSettingClick(int position, VideoData data);
	}

	/**
	 * Callbacks may arrive on any thread, so each cell update is posted with runOnUiThread and
	 * rechecks the tags before touching the holder.
	 */
	private class DownloadStateListener implements IDownloadListener {
		@Override
		public void onDownloadStart(final DownloadData downloadData) {

		}

		@Override
		public void onDownloadProgress(final DownloadData downloadData) {
			long total = downloadData.total_size;
			if (total > 0) {
				final long progress = (downloadData.down_size * 100) / total;
				// Only even percentages post an update, which halves the UI work; a callback at 25
				// percent is dropped and one at 26 is shown.
				if (progress % 2 == 0) {
					CommonUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The layer's tags must still match this position and key; otherwise
							// the holder now shows another item and is skipped.
							if (positionMap == null) {
								return;
							}
							Integer position = positionMap.get(downloadData.key);
							if (position == null) {
								return;
							}
							ViewHolder viewHolder = viewHolderMap.get(position);
							if (viewHolder == null) {
								return;
							}
							View downloadLayer = viewHolder.getView(R.id.download_layer_fl);
							if (downloadLayer == null || ConvertUtil.convertToInt(downloadLayer.getTag(), -1) != position
									|| !downloadData.key.equals(downloadLayer.getTag(R.id.download_layer_fl))) {
								return;
							}
							updateDownloadView(STATE_DOWNLOADING, viewHolder, downloadData.key, progress);
						}
					});
				}
			}
		}

		@Override
		public void onDownloadFinish(final DownloadData downloadData) {
			final String url = downloadData.url;
			final String destPath = downloadData.destPath;
			// On the main thread the copy to the user's video folder runs on a new thread. On any
			// other thread it runs inline. The media scan runs only when the copy reports success.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				new Thread(() -> {
					String description = CommonUtils.getVideoStoragePath(url);
					//复制到用户文件夹
					if (FullScreenPicActivity.copy2UserDir(new File(destPath), new File(description))) {
						//通知媒体库扫描
						CommonUtils.sysMediaScanVideo(description);
					}
				}).start();
			} else {
				String description = CommonUtils.getVideoStoragePath(url);
				//复制到用户文件夹
				if (FullScreenPicActivity.copy2UserDir(new File(destPath), new File(description))) {
					//通知媒体库扫描
					CommonUtils.sysMediaScanVideo(description);
				}
			}
			// The UI update is posted whatever the copy result was, and when the copy runs on a
			// new thread it may not have finished by then.
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (statusMap != null) {
						// The cached state is recorded even when the cell is off screen, so a
						// later bind shows the download as complete.
						statusMap.put(downloadData.key, STATE_DOWNLOADED);
					}
					if (positionMap == null) {
						return;
					}
					Integer position = positionMap.get(downloadData.key);
					if (position == null) {
						return;
					}
					ViewHolder viewHolder = viewHolderMap.get(position);
					if (viewHolder == null) {
						return;
					}
					View downloadLayer = viewHolder.getView(R.id.download_layer_fl);
					if (downloadLayer == null || ConvertUtil.convertToInt(downloadLayer.getTag(), -1) != position
							|| !downloadData.key.equals(downloadLayer.getTag(R.id.download_layer_fl))) {
						return;
					}
					// The toast reports the download's destPath, not the folder the file is copied
					// into.
					ToastUtil.showLong("已下载到：" + downloadData.destPath);
					refreshDownloadState(STATE_DOWNLOADED, viewHolder, downloadData.key);
				}
			});
		}

		@Override
		public void onDownloadFailed(final DownloadData downloadData, final int errorCode) {
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (statusMap != null) {
						// FAILED survives full rebinds through the cache, but a status-payload
						// rebind recomputes the state and drops it.
						statusMap.put(downloadData.key, STATE_FAILED);
					}
					if (positionMap == null) {
						return;
					}
					Integer position = positionMap.get(downloadData.key);
					if (position == null) {
						return;
					}
					ViewHolder viewHolder = viewHolderMap.get(position);
					if (viewHolder == null) {
						return;
					}
					View downloadLayer = viewHolder.getView(R.id.download_layer_fl);
					if (downloadLayer == null || ConvertUtil.convertToInt(downloadLayer.getTag(), -1) != position
							|| !downloadData.key.equals(downloadLayer.getTag(R.id.download_layer_fl))) {
						return;
					}
					refreshDownloadState(STATE_FAILED, viewHolder, downloadData.key);
					// An error code of -1 gets the network-error message; every other code gets
					// the generic failure message.
					if (errorCode == -1) {
						ToastUtil.showShort("网络连接错误！");
					} else {
						ToastUtil.showShort("下载失败");
					}
				}
			});
		}

		@Override
		public void onDownloadCancel(final DownloadData downloadData) {
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (statusMap != null) {
						statusMap.put(downloadData.key, STATE_NOT_DOWNLOADED);
					}
					if (positionMap == null) {
						return;
					}
					Integer position = positionMap.get(downloadData.key);
					if (position == null) {
						return;
					}
					ViewHolder viewHolder = viewHolderMap.get(position);
					if (viewHolder == null) {
						return;
					}
					View downloadLayer = viewHolder.getView(R.id.download_layer_fl);
					if (downloadLayer == null || ConvertUtil.convertToInt(downloadLayer.getTag(), -1) != position
							|| !downloadData.key.equals(downloadLayer.getTag(R.id.download_layer_fl))) {
						return;
					}
					refreshDownloadState(STATE_NOT_DOWNLOADED, viewHolder, downloadData.key);
				}
			});
		}
	}
}
