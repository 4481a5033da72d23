/*
 * Binds user-made videos into a three-column grid with a delete button, and shows a progress
 * overlay on the item the slide-video service is currently recording. The progress view of that
 * item is kept so updateProgress can advance the bar repeatedly without a rebind. A
 * PAYLOADS_ITEM_DECORATION payload skips binding entirely.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

import java.util.List;

public class UserMadeAdapter extends CommonAdapter<BaseData> {
	public static final String PAYLOADS_ITEM_DECORATION = "payloads_item_decoration";
	/**
	 * Holds the progress view from the latest bind of the recording item. This class only replaces
	 * it and never clears it.
	 */
	private DownloadProgressView progressView;
	private OnDeleteClickListener deleteClickListener;

	public UserMadeAdapter(Activity context, UserMadeList userMadeList) {
		super(context, userMadeList, R.layout.wallpaperdd_item_user_slide);
	}

	public interface OnDeleteClickListener {
		void onDeleteClick(int position);
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		this.deleteClickListener = listener;
	}

	/**
	 * Does nothing unless a recording is active and its total time is nonzero. For example, 4500
	 * of 15000 gives 4500 * 100 / 15000 = 30 percent.
	 */
	public void updateProgress() {
		if (progressView != null) {
			if (SlideVideoComponent.Ins.service().isRecording()) {
				if (SlideVideoComponent.Ins.service().getRecordAllTime() != 0) {
					progressView.setProgress(SlideVideoComponent.Ins.service().getRecordProgress() * 100f / SlideVideoComponent.Ins.service().getRecordAllTime());
				}
			}
		}
	}

	@Override
	protected void convert(ViewHolder holder, BaseData data, int position, List<Object> payloads) {
		// A decoration-only payload leaves the cell's contents exactly as they were.
		if (payloads != null && payloads.size() > 0 && payloads.get(0).equals(PAYLOADS_ITEM_DECORATION)) {
			return;
		}
		super.convert(holder, data, position, payloads);
	}

	@Override
	protected void convert(final ViewHolder holder, BaseData data, final int position) {
		if (!(data instanceof VideoData)) {
			return;
		}
		final VideoData videoData = (VideoData) data;
		//删除按钮设置
		holder.setVisible(R.id.delete_iv, true).setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteClickListener != null) {
					// The layout position is read at click time, so it reflects any moves made
					// since binding.
					deleteClickListener.onDeleteClick(holder.getLayoutPosition());
				}
			}
		});
		ImageView picView = (ImageView) holder.getView(R.id.pic_iv);

		//设置item的宽高
		ViewGroup.LayoutParams lp = picView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //item宽度填充满格
		// This uses the same height formula as the other list adapter, with the column count fixed
		// at 3 and 1 dip of spacing on each side.
		lp.height = (int) ((ScreenUtil.getScreenWidth() - CommonUtils.dip2px(1) * 2) / 3 / 0.656F);
		picView.setLayoutParams(lp);
		ImageLoaderUtil.displayListImage(videoData.thumb_url, picView);

		// Only the item whose data id matches the recording shows the overlay and becomes the
		// target of updateProgress.
		if (SlideVideoComponent.Ins.service().isRecording() && videoData.getDataid() == SlideVideoComponent.Ins.service().getRecordDataid()) {
			holder.setVisible(R.id.download_layer_fl, true);
			progressView = (DownloadProgressView) holder.getView(R.id.progress_pw);
			if (SlideVideoComponent.Ins.service().getRecordAllTime() != 0) {
				progressView.setProgress(SlideVideoComponent.Ins.service().getRecordProgress() * 100f / SlideVideoComponent.Ins.service().getRecordAllTime());
			}
		} else {
			// The overlay is hidden explicitly because a recycled holder may still show it from a
			// previous item.
			holder.setVisible(R.id.download_layer_fl, false);
		}
	}

}
