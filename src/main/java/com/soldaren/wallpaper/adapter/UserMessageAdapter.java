/*
 * Binds user notification rows. Each UserMessageData becomes a row with an optional sender avatar,
 * a date, a new-message dot, a title whose sender name is a clickable span, optional body text and
 * up to nine media thumbnails split over two rows. Taps on the avatar, the name span and the
 * thumbnails go to the two optional listeners set from outside. The avatar and thumbnail handlers
 * read those listeners at click time, while the name span captures its listener at bind time. A
 * first payload equal to PAYLOAD_UPDATE_NEW_MESSAGE refreshes only the dot; any other bind goes
 * through the full convert.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserMessageList;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserMessageData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.ClickSpanTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserMessageAdapter extends CommonAdapter<UserMessageData> {
	/**
	 * Payload sent with a notify call to ask for a dot-only refresh; it is compared, ignoring
	 * case, with the first payload's toString.
	 */
	public static final String PAYLOAD_UPDATE_NEW_MESSAGE = "payload_update_new_message";

	/**
	 * Divider indent used when an avatar is shown, converted from 63 dp once at class load; rows
	 * without an avatar use 0.
	 */
	private static final int leftMarginPx = CommonUtils.dip2px(63);

	@Nullable
	private IMediaClickListener mediaClickListener;
	@Nullable
	private IUserHeadClickListener userHeadClickListener;

	public UserMessageAdapter(Activity activity, UserMessageList list) {
		super(activity, list, R.layout.wallpaperdd_item_user_message);
	}

	public void setMediaClickListener(@Nullable IMediaClickListener mediaClickListener) {
		this.mediaClickListener = mediaClickListener;
	}

	public void setUserHeadClickListener(@Nullable IUserHeadClickListener userHeadClickListener) {
		this.userHeadClickListener = userHeadClickListener;
	}

	/**
	 * Shows the thumbnail at index and wires its tap. It returns without touching any view when
	 * the list, the element or the image view is null, so that slot keeps what it showed before.
	 * The video badge appears only when the item's video flag is exactly 1.
	 */
	private void bindMediaItem(final List<MediaData> dataList, ImageView mediaIv, ImageView mediaVideoIv, final int index) {
		if (dataList == null ||
				dataList.get(index) == null ||
				mediaIv == null) {
			return;
		}

		ImageLoaderUtil.displayListImage(dataList.get(index).getThumb(), mediaIv);
		mediaIv.setVisibility(View.VISIBLE);

		if (dataList.get(index).getVideo() == 1) {
			mediaVideoIv.setVisibility(View.VISIBLE);
		} else {
			mediaVideoIv.setVisibility(View.GONE);
		}

		// The field is read when tapped, not when bound, so a listener set after binding still
		// gets taps, along with the tapped index and the whole converted list.
		mediaIv.setOnClickListener(view -> {
			IMediaClickListener listener = mediaClickListener;
			if (listener != null) {
				listener.onMediaClick(mActivity, index, ConvertUtil.convertToBaseDataList(dataList));
			}
		});
	}

	@Override
	protected void convert(ViewHolder holder, UserMessageData data, int position, List<Object> payloads) {
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null) {
			if (StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_UPDATE_NEW_MESSAGE)) {
				AdapterData<UserMessageData> adapterData = mData;
				if (adapterData instanceof UserMessageList) {
					holder.setVisible(R.id.user_head_dot_view, ((UserMessageList) adapterData).isNewMsg(data.getId()));
				}
				return;
			}
		}

		super.convert(holder, data, position, payloads);
	}

	@Override
	protected void convert(ViewHolder holder, UserMessageData userMessageData, int position) {
		// Rows without data or action keep whatever a recycled view last showed.
		if (userMessageData == null || userMessageData.getAct() == null) {
			return;
		}
		// Rows without an avatar pull the divider to the left edge. The margin is written back
		// only when it differs, because setLayoutParams requests a new layout.
		if (userMessageData.getFrom() == null || userMessageData.getAct().equalsIgnoreCase("system")) {
			holder.getView(R.id.user_head_iv).setVisibility(View.GONE);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.getView(R.id.bottom_line_view).getLayoutParams();
			if (layoutParams != null && layoutParams.leftMargin != 0) {
				layoutParams.leftMargin = 0;
				holder.getView(R.id.bottom_line_view).setLayoutParams(layoutParams);
			}
		} else {
			ImageLoaderUtil.displayListImage(userMessageData.getFrom().getPic(), (ImageView) holder.getView(R.id.user_head_iv));
			holder.getView(R.id.user_head_iv).setOnClickListener(new UserHeadClickListener(userMessageData.getFrom()));

			holder.getView(R.id.user_head_iv).setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.getView(R.id.bottom_line_view).getLayoutParams();
			// Restores the indent that a recycled avatar-less row may have reset to 0.
			if (layoutParams != null && layoutParams.leftMargin != leftMarginPx) {
				layoutParams.leftMargin = leftMarginPx;
				holder.getView(R.id.bottom_line_view).setLayoutParams(layoutParams);
			}
		}

		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(userMessageData.getDate()));

		AdapterData<UserMessageData> adapterData = mData;
		if (adapterData instanceof UserMessageList) {
			holder.setVisible(R.id.user_head_dot_view, ((UserMessageList) adapterData).isNewMsg(userMessageData.getId()));
		}

		// The name is empty for system rows or when the sender or name is missing. Its length sets
		// the clickable span later, so an empty name gives a zero-length span.
		String userName = "";
		if (userMessageData.getAct().equalsIgnoreCase("system") || userMessageData.getFrom() == null || userMessageData.getFrom().getName() == null) {
			userName = "";
		} else {
			userName = userMessageData.getFrom().getName();
		}

		// spanPos is where the name starts in the title: 0 normally, or 4 after the four-character
		// follow_post prefix. Example: act follow with name Ann spans 0 to 3; follow_post with the
		// same name spans 4 to 7.
		StringBuilder title = new StringBuilder();
		int spanPos = 0;

		if (userMessageData.getAct().equalsIgnoreCase("follow_post")) {
			title.append("你关注的");
			spanPos += 4;
		}
		if (!userMessageData.getAct().equalsIgnoreCase("system")) {
			title.append(userName);
		}
		// One verb phrase per known action; any other action adds nothing here.
		if (userMessageData.getAct().equalsIgnoreCase("follow")) {
			title.append(" 关注了我");
		} else if (userMessageData.getAct().equalsIgnoreCase("up")) {
			title.append(" 赞了我的");
		} else if (userMessageData.getAct().equalsIgnoreCase("diss")) {
			title.append(" 踩了我的");
		} else if (userMessageData.getAct().equalsIgnoreCase("share")) {
			title.append(" 分享了我的");
		} else if (userMessageData.getAct().equalsIgnoreCase("comment")) {
			title.append(" 评论了我的");
		} else if (userMessageData.getAct().equalsIgnoreCase("reply")) {
			title.append("回复了我的");
		} else if (userMessageData.getAct().equalsIgnoreCase("follow_post")) {
			title.append("发了一个");
		}
		String text = "";

		// The target type picks the noun, the body text and the media list. A type whose payload
		// object is null adds none of these, so text stays empty and media stays null.
		List<MediaData> mediaList = null;

		if ("post".equalsIgnoreCase(userMessageData.getType()) && userMessageData.getPostData() != null) {
			title.append("帖子");
			text = userMessageData.getPostData().getText();
			mediaList = userMessageData.getPostData().getMedia();
		} else if ("video".equalsIgnoreCase(userMessageData.getType()) && userMessageData.getMediaData() != null) {
			title.append("视频");
			text = userMessageData.getMediaData().getName();
			if (userMessageData.getMediaData() != null) {
				mediaList = new ArrayList<>();
				mediaList.add(userMessageData.getMediaData());
			}
		} else if ("pic".equalsIgnoreCase(userMessageData.getType()) && userMessageData.getMediaData() != null) {
			title.append("图片");
			text = userMessageData.getMediaData().getName();
			if (userMessageData.getMediaData() != null) {
				mediaList = new ArrayList<>();
				mediaList.add(userMessageData.getMediaData());
			}
		} else if ("comment".equalsIgnoreCase(userMessageData.getType()) && userMessageData.getCommentData() != null) {
			title.append("评论");
			text = userMessageData.getCommentData().getText();
			mediaList = userMessageData.getCommentData().getMedia();
		}

		// System rows swap the body for the system text and append the system title, or an empty
		// string when it is null, after any noun added above.
		if (userMessageData.getAct().equalsIgnoreCase("system")) {
			title.append(ConvertUtil.convertToString(userMessageData.getSysTitle(), ""));
			text = userMessageData.getSysText();
		}

		TextView userNameTv = (TextView) holder.getView(R.id.user_name_tv);
		SpannableString titleSp = new SpannableString(title);
		// The span covers only the name. It captures the current listener and sender, so a
		// listener set later takes effect only after a rebind.
		titleSp.setSpan(new UserHeadSpan(mActivity, userHeadClickListener, userMessageData.getFrom()), spanPos, spanPos + userName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// ClickableSpan taps reach the span only through a movement method; this one comes from
		// ClickSpanTextView.
		userNameTv.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
		userNameTv.setText(titleSp);

		if (StringUtils.isEmpty(text)) {
			holder.setVisible(R.id.text_tv, false);
		} else {
			holder.setVisible(R.id.text_tv, true);
			holder.setText(R.id.text_tv, text);
		}

		// 先隐藏所有媒体信息
		holder.setVisible(R.id.media1_ll, false);
		// Both rows are hidden first so a recycled row never keeps an earlier message's
		// thumbnails, even when this message has no media.
		holder.setVisible(R.id.media2_ll, false);

		if (mediaList == null || mediaList.size() == 0) {
			return;
		}

		// All nine slots are hidden so only those for this list size come back.
		holder.setVisible(R.id.media1_fl, false);
		holder.setVisible(R.id.media2_fl, false);
		holder.setVisible(R.id.media3_fl, false);
		holder.setVisible(R.id.media4_fl, false);
		holder.setVisible(R.id.media5_fl, false);
		holder.setVisible(R.id.media6_fl, false);
		holder.setVisible(R.id.media7_fl, false);
		holder.setVisible(R.id.media8_fl, false);
		holder.setVisible(R.id.media9_fl, false);
		// Cases fall through, so size n binds indices n-1 down to 0 into slots n down to 1. Sizes
		// 6 to 9 pass case 6 and show the second row, and sizes 1 to 5 show only the first. Sizes
		// above 9 hit default and return with both rows hidden. Example: 4 items bind indices 3,
		// 2, 1, 0 into slots 4, 3, 2, 1 and show media1_ll.
		switch (mediaList.size()) {
			default:
				return;
			case 9:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media9_iv), (ImageView) holder.getView(R.id.media9_video_iv), 8);
				holder.setVisible(R.id.media9_fl, true);
			case 8:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media8_iv), (ImageView) holder.getView(R.id.media8_video_iv), 7);
				holder.setVisible(R.id.media8_fl, true);
			case 7:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media7_iv), (ImageView) holder.getView(R.id.media7_video_iv), 6);
				holder.setVisible(R.id.media7_fl, true);
			case 6:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media6_iv), (ImageView) holder.getView(R.id.media6_video_iv), 5);
				holder.setVisible(R.id.media6_fl, true);
				holder.setVisible(R.id.media2_ll, true);
			case 5:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media5_iv), (ImageView) holder.getView(R.id.media5_video_iv), 4);
				holder.setVisible(R.id.media5_fl, true);
			case 4:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media4_iv), (ImageView) holder.getView(R.id.media4_video_iv), 3);
				holder.setVisible(R.id.media4_fl, true);
			case 3:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media3_iv), (ImageView) holder.getView(R.id.media3_video_iv), 2);
				holder.setVisible(R.id.media3_fl, true);
			case 2:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media2_iv), (ImageView) holder.getView(R.id.media2_video_iv), 1);
				holder.setVisible(R.id.media2_fl, true);
			case 1:
				bindMediaItem(mediaList, (ImageView) holder.getView(R.id.media1_iv), (ImageView) holder.getView(R.id.media1_video_iv), 0);
				holder.setVisible(R.id.media1_fl, true);
				holder.setVisible(R.id.media1_ll, true);
		}
	}

	/**
	 * Avatar tap handler. It reads the adapter's listener at tap time and does nothing if that
	 * listener or the user is null.
	 */
	private class UserHeadClickListener implements View.OnClickListener {
		@Nullable
		private UserData user;

		UserHeadClickListener(@Nullable UserData user) {
			this.user = user;
		}

		@Override
		public void onClick(View view) {
			if (userHeadClickListener != null && user != null) {
				userHeadClickListener.onUserHeadClick(mActivity, user);
			}
		}
	}

	/**
	 * Name span. It is static so it holds no adapter reference, and it holds the activity only
	 * weakly. Taps are dropped when no listener was captured or the activity is gone; the captured
	 * user is passed as is, which is null for rows without a sender.
	 */
	private static class UserHeadSpan extends ClickableSpan {
		private WeakReference<Activity> activityRef;
		@Nullable
		private IUserHeadClickListener userHeadClickListener;
		@Nullable
		private UserData user;

		UserHeadSpan(@NonNull Activity activity, @Nullable IUserHeadClickListener userHeadClickListener, @Nullable UserData user) {
			activityRef = new WeakReference<>(activity);
			this.userHeadClickListener = userHeadClickListener;
			this.user = user;
		}

		@Override
		public void onClick(View view) {
			if (userHeadClickListener != null && activityRef.get() != null) {
				userHeadClickListener.onUserHeadClick(activityRef.get(), user);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.rgb(81, 171, 233));
			ds.setUnderlineText(false);
		}
	}
}
