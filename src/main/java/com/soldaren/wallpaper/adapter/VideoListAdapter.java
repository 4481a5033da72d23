/*
 * Binds grid cells for a wallpaper list and draws only VideoData items: a thumbnail, a title, an
 * optional uploader avatar, a new badge and a view count. Cell height comes from the screen width
 * and the grid's span count, and a two-column grid gets a larger avatar and a smaller title. Two
 * outside flags hide the badge or the count, and an optional listener receives avatar taps.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

public class VideoListAdapter extends CommonAdapter<BaseData> {
	private static final String TAG = "VideoListAdapter";

	/**
	 * Gap between columns in dp, subtracted when sharing the screen width among columns.
	 */
	public static final int ITEM_SPACING = 1;

	@Nullable
	private IUserHeadClickListener userHeadClickListener;
	private boolean hideNewIcon = false;
	private boolean hideDownloadCount = false;

	public VideoListAdapter(Activity activity, WallpaperList list) {
		super(activity, list, R.layout.wallpaperdd_item_video_list);
	}

	public void setHideDownloadCount(boolean hideDownloadCount) {
		this.hideDownloadCount = hideDownloadCount;
	}

	public void setHideNewIcon(boolean hideNewIcon) {
		this.hideNewIcon = hideNewIcon;
	}

	public void setOnUserHeadClickListener(@Nullable IUserHeadClickListener userHeadClickListener) {
		this.userHeadClickListener = userHeadClickListener;
	}

	@Override
	protected void convert(ViewHolder holder, BaseData baseData, int position) {
		DDLog.d(TAG, "bindVideoViewHolder：position = " + position);

		if (!(baseData instanceof VideoData)) {
			return;
		}

		VideoData videoData = (VideoData) baseData;

		TextView titleTv = (TextView)holder.getView(R.id.title_tv);
		ImageView userPicIv = (ImageView)holder.getView(R.id.user_pic_iv);
		ImageView picIv = (ImageView)holder.getView(R.id.pic_iv);

		// A cell whose thumbnail is already tagged with this thumb URL returns at once, so every
		// other view keeps what the earlier bind set.
		if (picIv.getTag() != null && picIv.getTag().equals(videoData.thumb_url)) {
			DDLog.d(TAG, "相同的tag position = " + position);
			return;
		}
		picIv.setTag(videoData.thumb_url);

		titleTv.setText(videoData.getName());
		// A non-positive uploader id hides the avatar and its filler. Otherwise the default icon
		// is set first, so a recycled cell does not show the previous uploader while loading.
		if (videoData.suid <= 0) {
			holder.setVisible(R.id.fill_view, false);
			holder.setVisible(R.id.user_pic_iv, false);
		} else {
			holder.setVisible(R.id.fill_view, true);
			holder.setVisible(R.id.user_pic_iv, true);

			// 设置默认的用户头像
			holder.setImageResource(R.id.user_pic_iv, R.drawable.wallpaperdd_default_user_icon);
			ImageLoaderUtil.displayImage(videoData.user_pic_url, (ImageView)holder.getView(R.id.user_pic_iv));
		}

		// Set even when the avatar is hidden; the listener field is read at tap time.
		holder.setOnClickListener(R.id.user_pic_iv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userHeadClickListener != null) {
					userHeadClickListener.onUserHeadClick(mActivity, videoData.getUserData());
				}
			}
		});

		holder.setVisible(R.id.new_iv, videoData.isnew == 1 && !hideNewIcon);
		TextView downloadTv = (TextView) holder.getView(R.id.download_num_tv);
		// Zero height collapses the count. The other branch restores wrap_content because a
		// recycled cell may arrive collapsed.
		if (hideDownloadCount) {
			// 高度设为0，不显示浏览次数
			ViewGroup.LayoutParams params = downloadTv.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			params.height = 0;
			downloadTv.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = downloadTv.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			downloadTv.setLayoutParams(params);
		}

		// A zero count is replaced by a value from the position, for example 100 * 117 = 11700,
		// and 11700 mod 10000 = 1700.
		int downloadNum = videoData.view_count;
		if (downloadNum == 0){
			// 按位置生成一个下载次数
			downloadNum = (position * 117) % 10000;
		}
		downloadTv.setText(ConvertUtil.convertToWCount(downloadNum));

		// Screen width minus the gaps, split evenly. Example: 1080 px, 3 columns and 1 dp = 3 px
		// give (1080 - 6) / 3 = 358, so the height is 358 / 0.656, which truncates to 545.
		int width = (ScreenUtil.getScreenWidth() - CommonUtils.dip2px(ITEM_SPACING) * (getSpanCount() - 1)) / getSpanCount();

		ViewGroup.LayoutParams colParams = picIv.getLayoutParams();
		if (colParams == null) {
			colParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 高是宽的 1/0.656
		colParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		colParams.height = (int) (width / 0.656f);
		picIv.setLayoutParams(colParams);

		// Two-column cells get a 40 dp avatar with a 10 dp bottom margin and a 12 sp title. The
		// avatar is resized only when its params support margins.
		if (getSpanCount() == 2) {
			ViewGroup.LayoutParams userPicParams = userPicIv.getLayoutParams();
			if (userPicParams instanceof ViewGroup.MarginLayoutParams) {
				userPicParams.width = CommonUtils.dip2px(40);
				userPicParams.height = CommonUtils.dip2px(40);
				((ViewGroup.MarginLayoutParams) userPicParams).bottomMargin = CommonUtils.dip2px(10);
				userPicIv.setLayoutParams(userPicParams);
			}

			titleTv.setTextSize(12.0f);
		}

		ImageLoaderUtil.displayListImage(videoData.thumb_url, picIv);
	}
}
