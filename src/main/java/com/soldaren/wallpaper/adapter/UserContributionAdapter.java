/*
 * Binds a contribution leaderboard row: rank badge, avatar with a rank border, name, post and
 * praise counts, score, and a follow toggle. Rank styling comes only from the adapter position, so
 * position 0 is drawn as first place. Follow state is not read from the row; it is looked up in
 * the logged-in user's attention list obtained from WallpaperListManager, which is filled from
 * cache when empty, while the row's temp field only signals a pending request. Notifying a row
 * with PAYLOADS_NOTIFY_ATTNTION_VIEW redraws only the toggle, and taps on the toggle frame go to
 * the OnAttentionClickListener.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.RoundedImageView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.UserContributionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserContributionData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.List;

public class UserContributionAdapter extends CommonAdapter<UserContributionData> {
	private static final String TAG = "UserContributionAdapter";
	/**
	 * Pending-request markers kept in a row's temp field; ADD or DELETE swaps the label for a
	 * spinner.
	 */
	public static final String ATTENTION_STATUS_LOADING_ADD = "attention_status_loading_add";
	public static final String ATTENTION_STATUS_LOADING_DELETE = "attention_status_loading_delete";
	public static final String ATTENTION_STATUS_LOADING_NONE = "attention_status_loading_none";

	/**
	 * Payload for a toggle-only refresh, compared case-insensitively with the first payload's
	 * toString().
	 */
	public static final String PAYLOADS_NOTIFY_ATTNTION_VIEW = "payloads_notify_attention_view";

	private OnAttentionClickListener attentionClickListener;


	public UserContributionAdapter(Activity activity, UserContributionList mDatas) {
		super(activity, mDatas, R.layout.wallpaperdd_item_user_contribution);
	}


	public void setOnAttentionClickListener(OnAttentionClickListener attentionClickListener) {
		this.attentionClickListener = attentionClickListener;
	}


	@Override
	protected void convert(ViewHolder holder, final UserContributionData data, final int position, List<Object> payloads) {
		// Any other first payload, or none at all, is left to CommonAdapter.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_NOTIFY_ATTNTION_VIEW)) {
			final FrameLayout attentionLayout = (FrameLayout) holder.getView(R.id.attention_fl);
			final TextView attentionText = (TextView) holder.getView(R.id.attention_tv);
			final ProgressBar attentionProgress = (ProgressBar) holder.getView(R.id.attention_pb);

			if (data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_ADD) || data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_DELETE)) {
				attentionLayout.setSelected(false);
				attentionText.setVisibility(View.GONE);
				attentionProgress.setVisibility(View.VISIBLE);
			} else {
				// If the user is logged out and nothing is pending, this partial path keeps the
				// toggle's current look, whereas the full bind resets it to 关注.
				if (WallpaperLoginUtils.getInstance().isLogin()) {
					int loginSuid = WallpaperLoginUtils.getInstance().getUserData().getSuid();
					String userToken = WallpaperLoginUtils.getInstance().getUserData().getUtoken();
					// The list is fetched from WallpaperListManager by list type, the login suid
					// and the user token.
					final UserAttentionList attentionList = WallpaperListManager.getInstance().getUserAttentionList(UserAttentionList.TYPE_USER_ATTENTION, loginSuid, userToken);

					// An empty list is loaded from its cache first so that isAttention() has
					// entries to check.
					if (attentionList.getListSize() == 0) {
						attentionList.readCache();
					}

					// Followed users get a selected frame labelled 已关注 (followed), and all others
					// get an unselected 关注 (follow).
					if (attentionList.isAttention(data.getSuid())) {
						attentionLayout.setSelected(true);
						attentionText.setText("已关注");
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
	protected void convert(ViewHolder holder, final UserContributionData data, final int position) {

		// Positions 0 to 2 show the badge image at levels 1 to 3; from position 3 on, a text rank
		// of position + 1 is shown, so position 3 shows "4".
		if (position < 3) {
			holder.setVisible(R.id.top_rank_iv, true);
			holder.setVisible(R.id.rank_tv, false);
			holder.setLevel(R.id.top_rank_iv, position + 1);
		} else {
			holder.setVisible(R.id.top_rank_iv, false);
			holder.setVisible(R.id.rank_tv, true);
			holder.setText(R.id.rank_tv, String.valueOf(position + 1));
		}

		RoundedImageView userIcon = (RoundedImageView) holder.getView(R.id.user_head_iv);
		// Each top-three avatar gets a 2dp border in its own rank colour. Other avatars get width
		// 0, which also clears a border left on a recycled view.
		if (position < 3) {
			userIcon.setBorderWidth(CommonUtils.dip2px(2.0f));
			if (position == 0) {
				userIcon.setBorderColor(Color.rgb(255, 189, 31));
			} else if (position == 1) {
				userIcon.setBorderColor(Color.rgb(172, 183, 190));
			} else if (position == 2) {
				userIcon.setBorderColor(Color.rgb(221, 128, 102));
			}
		} else {
			userIcon.setBorderWidth(0);
		}

		// No loading placeholder is set here; a picture the loader cannot handle falls back to the
		// default head below.
		DisplayImageOptions options =
			new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Scheme.ofUri returns UNKNOWN for a string without a scheme the image loader supports,
		// and in that case the default head drawable is set instead of loading.
		if (ImageDownloader.Scheme.ofUri(data.getPic()) != ImageDownloader.Scheme.UNKNOWN) {
			ImageLoaderUtil.displayListImage(data.getPic(), userIcon, options);
		} else {
			userIcon.setImageResource(R.drawable.wallpaperdd_default_user_head);
		}

		holder.setText(R.id.user_name_tv, data.getUname());
		holder.setText(R.id.send_post_num_tv, ConvertUtil.convertToWCount(data.getPost()));
		holder.setText(R.id.praise_num_tv, ConvertUtil.convertToWCount(data.getPraise()));
		// The fan-count views are hidden on every row of this list.
		holder.setVisible(R.id.fans_tv, false);
		holder.setVisible(R.id.fans_num_tv, false);
		holder.setText(R.id.contribution_tv, String.valueOf(data.getScore()));

		// The score reuses the three rank colours from the avatar borders and a fourth colour from
		// position 3 on. Setting a colour in every branch keeps a recycled row from keeping a
		// top-rank colour.
		if (position == 0) {
			holder.setTextColor(R.id.contribution_tv, Color.rgb(255, 189, 31));
		} else if (position == 1) {
			holder.setTextColor(R.id.contribution_tv, Color.rgb(172, 183, 190));
		} else if (position == 2) {
			holder.setTextColor(R.id.contribution_tv, Color.rgb(221, 128, 102));
		} else {
			holder.setTextColor(R.id.contribution_tv, Color.rgb(195, 196, 203));
		}

		final FrameLayout attentionLayout = (FrameLayout) holder.getView(R.id.attention_fl);
		final TextView attentionText = (TextView) holder.getView(R.id.attention_tv);
		final ProgressBar attentionProgress = (ProgressBar) holder.getView(R.id.attention_pb);

		// A pending request takes priority and shows the spinner whether or not the user is logged
		// in.
		if (data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_ADD) || data.getTemp().equalsIgnoreCase(ATTENTION_STATUS_LOADING_DELETE)) {
			attentionLayout.setSelected(false);
			attentionText.setVisibility(View.GONE);
			attentionProgress.setVisibility(View.VISIBLE);
		} else {
			if (WallpaperLoginUtils.getInstance().isLogin()) {
				int loginSuid = WallpaperLoginUtils.getInstance().getUserData().getSuid();
				String userToken = WallpaperLoginUtils.getInstance().getUserData().getUtoken();
				final UserAttentionList attentionList = WallpaperListManager.getInstance().getUserAttentionList(UserAttentionList.TYPE_USER_ATTENTION, loginSuid, userToken);

				if (attentionList.getListSize() == 0) {
					attentionList.readCache();
				}

				if (attentionList.isAttention(data.getSuid())) {
					attentionLayout.setSelected(true);
					attentionText.setText("已关注");
					attentionText.setVisibility(View.VISIBLE);
					attentionProgress.setVisibility(View.GONE);
				} else {
					attentionLayout.setSelected(false);
					attentionText.setText("关注");
					attentionText.setVisibility(View.VISIBLE);
					attentionProgress.setVisibility(View.GONE);
				}
			} else {
				attentionLayout.setSelected(false);
				attentionText.setText("关注");
				attentionText.setVisibility(View.VISIBLE);
				attentionProgress.setVisibility(View.GONE);
			}

		}

		// The whole frame is the tap target; the lambda captures this bind's position and data.
		attentionLayout.setOnClickListener(v -> {
			if (attentionClickListener != null) {
				attentionClickListener.onAttentionClick(attentionText, attentionProgress, position, data);
			}
		});
	}

	/**
	 * Receives the label and spinner views along with the row's position and data.
	 */
	public interface OnAttentionClickListener {
		void onAttentionClick(TextView attentionText, ProgressBar attentionProgress, int pos,
                              UserContributionData userContributionData);
	}

}
