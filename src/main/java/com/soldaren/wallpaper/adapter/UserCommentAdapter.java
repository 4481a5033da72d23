/*
 * Binds a user's comment rows: author name and avatar, post date, comment text, and a preview of
 * whatever the comment replies to. Two payloads give partial refreshes:
 * PAYLOADS_NOTIFY_ITEM_DECORATION leaves the row untouched, and PAYLOADS_DELETE_DATA only
 * re-attaches the avatar and delete click listeners. Avatar taps go to an IUserHeadClickListener
 * and delete taps to an OnDeleteClickListener; both are optional and set after construction.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.CommentToData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;

import java.util.List;

public class UserCommentAdapter extends CommonAdapter<CommentData> {
	public static final String PAYLOADS_NOTIFY_ITEM_DECORATION = "payloads_notify_item_decoration";
	public static final String PAYLOADS_DELETE_DATA = "payloads_delete_data";

	private OnDeleteClickListener deleteClickListener;
	private IUserHeadClickListener userHeadClickListener;

	public UserCommentAdapter(Activity activity, MelnodexList<CommentData> mDatas) {
		super(activity, mDatas, R.layout.wallpaperdd_item_user_comment);
	}


	public void setOnDeleteClickListener(OnDeleteClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}


	public void setOnUserHeadClickListener(IUserHeadClickListener userHeadClickListener) {
		this.userHeadClickListener = userHeadClickListener;
	}


	@Override
	protected void convert(ViewHolder holder, final CommentData commentData, final int position, List<Object> payloads) {
		// Decoration-only change: nothing inside the row needs redrawing, so the method returns
		// before the base class can rebind it.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_NOTIFY_ITEM_DECORATION)) {
			return;
		}

		// The listeners capture position and commentData, so after another row is removed this
		// rebinds them to the row's current position without reloading images or text.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).toString().equalsIgnoreCase(PAYLOADS_DELETE_DATA)) {
			holder.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, commentData.getUser());
					}
				}
			});

			holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteClickListener != null) {
						deleteClickListener.onDeleteClick(position, commentData);
					}
				}
			});
		} else {
			super.convert(holder, commentData, position, payloads);
		}
	}


	@Override
	protected void convert(ViewHolder holder, final CommentData commentData, final int position) {
		if (commentData == null) {
			return;
		}

		// Without an author, the name is blanked and the default avatar is shown.
		if (commentData.getUser() != null) {
			holder.setText(R.id.username_tv, commentData.getUser().getName());
			ImageLoaderUtil.displayListImage(commentData.getUser().getPic(), (ImageView) holder.getView(R.id.head_iv));

			holder.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, commentData.getUser());
					}
				}
			});
		} else {
			holder.setText(R.id.username_tv, "");
			((ImageView) holder.getView(R.id.head_iv)).setImageResource(R.drawable.wallpaperdd_default_user_icon);
		}

		// getTime() is turned into display text by the shared DateFormatController.
		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(commentData.getTime()));
		holder.setText(R.id.text_tv, commentData.getText());

		holder.setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteClickListener != null) {
					deleteClickListener.onDeleteClick(position, commentData);
				}
			}
		});

		// 此处处理被评论信息
		CommentToData cmttoData = null;
		// The reply target is picked in a fixed priority: post, then picture, then video, then
		// comment. The first non-null one wins even when several are set.
		if (commentData.getTo_post() != null) {
			cmttoData = commentData.getTo_post();
		} else if (commentData.getTo_pic() != null) {
			cmttoData = commentData.getTo_pic();
		} else if (commentData.getTo_video() != null) {
			cmttoData = commentData.getTo_video();
		} else if (commentData.getTo_comment() != null) {
			cmttoData = commentData.getTo_comment();
		}

		// With no target, the preview texts are cleared and binding stops; the preview image keeps
		// whatever it showed before.
		if (cmttoData == null) {
			holder.setText(R.id.post_text_tv, "");
			holder.setText(R.id.post_user_name_tv, "");
			return;
		}


		// A thumbnail is loaded only when the target has media with a thumb; otherwise the
		// app-wide loading drawable fills the slot.
		if (cmttoData.getMedia() != null && cmttoData.getMedia().getThumb() != null) {
			ImageLoaderUtil.displayListImage(cmttoData.getMedia().getThumb(), (ImageView) holder.getView(R.id.post_media_iv));
		} else {
			((ImageView) holder.getView(R.id.post_media_iv)).setImageDrawable(App.mLoadingDrawable);
		}
		holder.setText(R.id.post_text_tv, cmttoData.getText());

		if (cmttoData.getUser() != null) {
			holder.setText(R.id.post_user_name_tv, cmttoData.getUser().getName());
		} else {
			holder.setText(R.id.post_user_name_tv, "");
		}
	}


	/**
	 * pos is the adapter position captured at that row's most recent bind.
	 */
	public interface OnDeleteClickListener {
		void onDeleteClick(int pos, CommentData commentData);
	}

}
