/*
 * Binds each followed-user row: avatar, name and a follow toggle whose look depends on the row's
 * pending-request state and on login state. While a follow or unfollow request is in flight, a
 * row's temp string holds one of the loading constants, and both the full bind and the payload
 * bind read it to swap the label for a spinner. A caller can refresh only the toggle by notifying
 * a row with PAYLOADS_NOTIFY_ATTNTION_VIEW, which leaves avatar and name alone. Clicks go to the
 * registered OnAttentionClickListener, which receives the label and spinner views so it can update
 * them directly.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

public class UserAttentionAdapter extends CommonAdapter<UserAttentionData> {
	/**
	 * Values stored in a row's temp field: ADD and DELETE mean a request is pending and show the
	 * spinner, while any other value, such as NONE, shows the text label.
	 */
	public static final String ATTENTION_STATUS_LOADING_ADD = "attention_status_loading_add";
	public static final String ATTENTION_STATUS_LOADING_DELETE = "attention_status_loading_delete";
	public static final String ATTENTION_STATUS_LOADING_NONE = "attention_status_loading_none";

	/**
	 * Payload that marks a toggle-only refresh; it is matched case-insensitively against the first
	 * payload's toString().
	 */
	public static final String PAYLOADS_NOTIFY_ATTNTION_VIEW = "payloads_notify_attention_view";

	/**
	 * Null until set, and clicks are ignored while it is null.
	 */
	private OnAttentionClickListener attentionClickListener;


	public UserAttentionAdapter(Activity activity, UserAttentionList mDatas) {
		super(activity, mDatas, R.layout.wallpaperdd_item_user_attention);
	}


	public void setOnAttentionClickListener(OnAttentionClickListener attentionClickListener) {
		this.attentionClickListener = attentionClickListener;
	}


	@Override
	protected void convert(ViewHolder holder, final UserAttentionData data, final int position, List<Object> payloads) {
		// Only the first payload is inspected; any other payload list, including null or empty,
		// falls through to CommonAdapter's own handling.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_NOTIFY_ATTNTION_VIEW)) {
			final FrameLayout attentionLayout = (FrameLayout) holder.getView(R.id.attention_fl);
			final TextView attentionText = (TextView) holder.getView(R.id.attention_tv);
			final ProgressBar attentionProgress = (ProgressBar) holder.getView(R.id.attention_pb);

			if (data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_ADD) || data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_DELETE)) {
				attentionLayout.setSelected(false);
				attentionText.setVisibility(View.GONE);
				attentionProgress.setVisibility(View.VISIBLE);
			} else {
				// When the user is logged out and no request is pending, this partial path leaves
				// the toggle views as the recycled row last showed them.
				if (WallpaperLoginUtils.getInstance().isLogin()) {
					if (data.isIs_followee()) {
						attentionLayout.setSelected(true);
						attentionText.setText("取消关注");
						attentionText.setVisibility(View.VISIBLE);
						attentionProgress.setVisibility(View.GONE);
					} else {
						attentionLayout.setSelected(false);
						attentionText.setText("关注");
						attentionText.setVisibility(View.VISIBLE);
						attentionProgress.setVisibility(View.GONE);
					}
				}

			}

			return;
		} else {
			super.convert(holder, data, position, payloads);
		}
	}

	@Override
	protected void convert(ViewHolder holder, final UserAttentionData data, final int position) {
		if (data == null) {
			return;
		}

		ImageView userIcon = (ImageView) holder.getView(R.id.user_head_iv);
		// Avatars skip the memory cache but use the disc cache, decode as RGB_565 and show the
		// default user icon until loaded.
		DisplayImageOptions options =
			new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.wallpaperdd_default_user_icon).imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoaderUtil.displayListImage(data.getPicurl(), userIcon, options);

		holder.setText(R.id.user_name_tv, data.getUname());

		// The whole toggle block, including its click listener, is bound only for a logged-in
		// user.
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			final FrameLayout attentionLayout = (FrameLayout) holder.getView(R.id.attention_fl);
			final TextView attentionText = (TextView) holder.getView(R.id.attention_tv);
			final ProgressBar attentionProgress = (ProgressBar) holder.getView(R.id.attention_pb);
			if (data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_ADD) || data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_DELETE)) {
				attentionLayout.setSelected(false);
				attentionText.setVisibility(View.GONE);
				attentionProgress.setVisibility(View.VISIBLE);
			} else {
				if (WallpaperLoginUtils.getInstance().isLogin()) {
					// is_followee means this user is already followed, so the frame is selected
					// and the label offers to unfollow (取消关注); otherwise it offers to follow (关注).
					if (data.isIs_followee()) {
						attentionLayout.setSelected(true);
						attentionText.setText("取消关注");
						attentionText.setVisibility(View.VISIBLE);
						attentionProgress.setVisibility(View.GONE);
					} else {
						attentionLayout.setSelected(false);
						attentionText.setText("关注");
						attentionText.setVisibility(View.VISIBLE);
						attentionProgress.setVisibility(View.GONE);
					}
				}

			}


			// The listener closes over this bind's position and data, so each rebind replaces it
			// with current values.
			attentionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (attentionClickListener != null) {
						attentionClickListener.onAttentionClick(attentionText, attentionProgress, position, data);
					}
				}
			});
		}
	}


	/**
	 * Implemented by the screen that sends follow requests; it gets the row's label and spinner
	 * plus the row's position and data.
	 */
	public interface OnAttentionClickListener {
		void onAttentionClick(TextView attentionText, ProgressBar attentionProgress, int pos, UserAttentionData userAttentionData);
	}

}
