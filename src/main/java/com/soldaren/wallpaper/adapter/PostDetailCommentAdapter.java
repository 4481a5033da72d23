/*
 * Binds each CommentData row of a post's comment list: an optional group header, the author's head
 * and name, the date, the text, praise and diss counts, a nine-cell grid of media thumbnails, and
 * a nested preview of replies. The text gets a clickable "回复<name>：" prefix when the comment
 * replies to a comment other than currentCmtid. The payload overload of convert handles partial
 * refreshes that only touch the praise and diss views, and can play a floating "+1". Taps are
 * passed to listeners registered through the setters. If a listener is unset, that tap does
 * nothing.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

import java.util.List;

public class PostDetailCommentAdapter extends CommonAdapter<CommentData> {
	/**
	 * When this is the first payload, only the praise count and selected state are refreshed and a
	 * "+1" popup is shown over the praise button; the full rebind is skipped.
	 */
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";

	/**
	 * When this is the first payload, only the diss count and selected state are refreshed and a
	 * "+1" popup is shown over the diss button.
	 */
	public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";

	/**
	 * Refreshes both count texts with no animation and no change to selected state.
	 */
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
	/**
	 * Adapter positions that show the "最热评论" and "所有评论" headers. With the defaults, row 0 gets the
	 * hot header and tag, row 1 the all-comments header, and every other row none. The hot check
	 * runs first, so it wins if both fields hold the same position.
	 */
	private int hotGroupPos = 0;
	private int newGroupPos = 1;
	private boolean showCommentPreview = true;
	private boolean lookAtSource = false;
	private IPraiseAndDissClickListener praiseAndDissListener;
	private OnLookAtSourceClickListener lookAtSourceListener;
	private IUserHeadClickListener userHeadClickListener;
	private OnItemCommentClickListener commentClickListener;
	private IMediaClickListener mediaClickListener;
	/**
	 * Applied to every row's root view on each full bind; the constructor sets white.
	 */
	private int contentViewBackgroundColor;
	/**
	 * Thread comment id. A reply prefix is shown only when this is positive and the replyee's
	 * cmtid is positive and different from it.
	 */
	private int currentCmtid;

	public PostDetailCommentAdapter(Activity ctx, MelnodexList<CommentData> list, int cmtid) {
		super(ctx, list, R.layout.wallpaperdd_item_post_detail_comment);
		this.currentCmtid = cmtid;
		contentViewBackgroundColor = Color.rgb(255,255,255);
	}

	public void setContentViewBackGroudColor(int color) {
		contentViewBackgroundColor = color;
	}

	public void setHotGroupPos(int hotGroupPos) {
		this.hotGroupPos = hotGroupPos;
	}

	public void setLookAtSource(boolean lookAtSource) {
		this.lookAtSource = lookAtSource;
	}

	public void setNewGroupPos(int newGroupPos) {
		this.newGroupPos = newGroupPos;
	}

	public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
		commentClickListener = listener;
	}

	public void setOnItemMediaClickListener(IMediaClickListener lis) {
		mediaClickListener = lis;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		praiseAndDissListener = listener;
	}

	public void setOnLookAtSourceClickListener(OnLookAtSourceClickListener listener) {
		lookAtSourceListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		userHeadClickListener = listener;
	}

	public void setShowCommentPreview(boolean show) {
		showCommentPreview = show;
	}

	/**
	 * Binds the media entry at index position into one grid cell. A null comment, a null list, an
	 * index past the end or a null entry returns without touching the views. The caller still
	 * makes the cell's frame visible in that case. The video badge shows only when getVideo() is
	 * 1.
	 */
	private void bindMediaThumb(final CommentData comment, final int position, ImageView imageView, View videoIconView) {
		if (comment == null || comment.getMedia() == null || comment.getMedia().size() <= position || comment.getMedia().get(position) == null) {
			return;
		}

		videoIconView.setVisibility(comment.getMedia().get(position).getVideo() == 1 ? View.VISIBLE : View.GONE);
		ImageLoaderUtil.displayListImage(comment.getMedia().get(position).getThumb(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The media list is read again at tap time, so the tap is dropped if it is null by
				// then.
				if (comment.getMedia() == null) {
					return;
				}

				//使用父Comment的评论者信息设置所有media的用户信息，而不是使用media自带的信息。
				if (comment.getUser() != null) {
					// This writes into the comment's own MediaData objects, so the overwritten
					// author fields stay on the model after the tap.
					for (MediaData data : comment.getMedia()) {
						data.setSuid(comment.getUser().getSuid());
						data.setUname(comment.getUser().getName());
						data.setUser_pic_url(comment.getUser().getPicurl());
					}
				}

				if (mediaClickListener != null) {
					if (comment.getMedia() != null) {
						// The whole list and the tapped index are passed on so the receiver can
						// page through all of the comment's media.
						mediaClickListener.onMediaClick(mActivity, position, comment.getMedia());
					}
				}
			}
		});
	}

	@Override
	protected void convert(ViewHolder viewHolder, CommentData comment, int position, List<Object> payloads) {
		// Only the first payload is checked. A null or empty list, or any other key, falls through
		// to super.convert. Each matched key returns early.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
			final LinearLayout praiseLL = (LinearLayout)viewHolder.getView(R.id.praise_ll);
			TextView praiseTV = (TextView)viewHolder.getView(R.id.praise_tv);
			praiseTV.setText(ConvertUtil.convertToWCount(comment.getPraisenum()));
			// Selection is recomputed from the stored praise state for this comment id, so the
			// button matches the new count.
			praiseLL.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, comment.getId()));

			// praiseLL is final so the delayed runnable can anchor the popup to it, 10dp above by
			// the negative offset. The popup is skipped if mActivity is null when the runnable
			// runs 50 ms later.
			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mActivity == null) {
						return;
					}
					PraiseView praiseView = new PraiseView(mActivity);
					praiseView.setText("+1");
					praiseView.show(praiseLL, -CommonUtils.dip2px(10));
				}
			}, 50);
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDDISSNUM)) {
			final LinearLayout dissLL = (LinearLayout)viewHolder.getView(R.id.diss_ll);
			TextView dissTV = (TextView)viewHolder.getView(R.id.diss_tv);
			dissTV.setText(ConvertUtil.convertToWCount(comment.getDissnum()));
			dissLL.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, comment.getId()));

			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mActivity == null) {
						return;
					}
					PraiseView praiseView = new PraiseView(mActivity);
					praiseView.setText("+1");
					// Same popup as for praise, but with its own text colour set explicitly.
					praiseView.setTextColor(Color.argb(0xFF, 0xFF, 0x6C, 0x88));
					praiseView.show(dissLL, -CommonUtils.dip2px(10));
				}
			}, 50);

			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
			// Selection state is left as it is here; only the two count texts change.
			TextView praiseTV = (TextView)viewHolder.getView(R.id.praise_tv);
			praiseTV.setText(ConvertUtil.convertToWCount(comment.getPraisenum()));

			TextView dissTV = (TextView)viewHolder.getView(R.id.diss_tv);
			dissTV.setText(ConvertUtil.convertToWCount(comment.getDissnum()));
			return;
		}

		super.convert(viewHolder, comment, position, payloads);
	}

	@Override
	protected void convert(ViewHolder viewHolder, final CommentData comment, final int position) {
		// Setting either group position to a value no row has, such as -1, hides that header on
		// every row.
		if (hotGroupPos == position) {
			viewHolder.setVisible(R.id.group_tv, true);
			viewHolder.setText(R.id.group_tv, "最热评论");
			viewHolder.setVisible(R.id.hot_tag_iv, true);
		} else if (newGroupPos == position) {
			viewHolder.setVisible(R.id.group_tv, true);
			viewHolder.setText(R.id.group_tv, "所有评论");
			viewHolder.setVisible(R.id.hot_tag_iv, false);
		} else {
			viewHolder.setVisible(R.id.group_tv, false);
			viewHolder.setVisible(R.id.hot_tag_iv, false);
		}

		// The background and header are set before the null check, so even a null comment gets
		// them.
		viewHolder.getConvertView().setBackgroundColor(contentViewBackgroundColor);

		if (comment == null) {
			return;
		}
		// 用户信息
		if (comment.getUser() != null) {
			viewHolder.setText(R.id.username_tv, comment.getUser().getName());
			ImageLoaderUtil.displayListImage(comment.getUser().getPic(), (ImageView) viewHolder.getView(R.id.head_iv));
			viewHolder.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, comment.getUser());
					}
				}
			});
		}

		// 评论日期
		viewHolder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(comment.getTime()));

		TextView contentTV = (TextView)viewHolder.getView(R.id.text_tv);
		// Example: with currentCmtid 100 and a replyee cmtid of 57, the text becomes
		// "回复Ann：hello". With a replyee cmtid of 100, or currentCmtid 0, the plain-text branch
		// runs instead.
		if (currentCmtid > 0 && comment.getReplyee() != null && comment.getReplyee().getCmtid() > 0 && comment.getReplyee().getCmtid() != currentCmtid) {
			// 显示回复信息，用户昵称就是一个链接，可以跳转到用户详情页
			contentTV.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();
			builder.append("回复");
			if (comment.getReplyee() != null) {
				builder.append(comment.getReplyee().getName());
			}
			builder.append("：");
			if (!StringUtils.isEmpty(comment.getText())) {
				builder.append(comment.getText());
			}

			SpannableString spanString = new SpannableString(builder.toString());
			if (comment.getReplyee() != null && comment.getReplyee().getName() != null && comment.getReplyee().getName().length() > 0) {
				// The span starts at 2 because "回复" is two chars. For "Ann" it covers indices 2 to
				// 5. An empty or null name adds no span.
				spanString.setSpan(new ReplyUserSpan(comment.getReplyee().getSuid(), comment.getReplyee().getName()), 2, comment.getReplyee().getName().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spanString.setSpan(new ForegroundColorSpan(Color.rgb(81, 171, 233)), 2, comment.getReplyee().getName().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			contentTV.setText(spanString);
			// A ClickableSpan only receives taps when a link movement method is set on the
			// TextView.
			contentTV.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
		} else if (!StringUtils.isEmpty(comment.getText())) {
			contentTV.setVisibility(View.VISIBLE);
			contentTV.setText(comment.getText());
		} else {
			contentTV.setVisibility(View.GONE);
		}
		// 点赞数
		LinearLayout praiseLL = (LinearLayout)viewHolder.getView(R.id.praise_ll);
		TextView praiseTV = (TextView)viewHolder.getView(R.id.praise_tv);
		// The count text goes through ConvertUtil.convertToWCount. The selected state comes from
		// the locally stored praise record for this comment id.
		praiseTV.setText(ConvertUtil.convertToWCount(comment.getPraisenum()));
		praiseLL.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, comment.getId()));
		praiseLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are dropped unless the data is a MelnodexList, because its list id is sent
				// with the event; a missing user sends a suid of -1.
				if (praiseAndDissListener != null && mData != null && mData instanceof MelnodexList) {
					praiseAndDissListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT,
							comment.getId(), ((MelnodexList)mData).getListID(), (comment.getUser() != null) ? comment.getUser().getSuid() : -1);
				}
			}
		});

		// 踩数
		LinearLayout dissLL = (LinearLayout)viewHolder.getView(R.id.diss_ll);
		TextView dissTV = (TextView)viewHolder.getView(R.id.diss_tv);
		dissTV.setText(ConvertUtil.convertToWCount(comment.getDissnum()));
		dissLL.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, comment.getId()));
		dissLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the praise click: it is sent only when mData is a MelnodexList, and
				// the suid is -1 without a user.
				if (praiseAndDissListener != null && mData != null && mData instanceof MelnodexList) {
					praiseAndDissListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT,
							comment.getId(), ((MelnodexList)mData).getListID(), (comment.getUser() != null) ? comment.getUser().getSuid() : -1);
				}
			}
		});

		TextView lookAtSourceTV = (TextView) viewHolder.getView(R.id.look_at_source_tv);
		// The listener receives the adapter position captured when this row was bound.
		if (lookAtSource) {
			lookAtSourceTV.setVisibility(View.VISIBLE);
			lookAtSourceTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lookAtSourceListener != null) {
						lookAtSourceListener.onLookAtSourceClick(position);
					}
				}
			});
		} else {
			lookAtSourceTV.setVisibility(View.GONE);
		}

		// Grid rows: row 1 holds cells 1 to 3, row 2 cells 4 to 6, and row 3 cells 7 to 9.
		View media_row1_ll = viewHolder.getView(R.id.media_row1_ll);
		View media_row2_ll = viewHolder.getView(R.id.media_row2_ll);
		View media_row3_ll = viewHolder.getView(R.id.media_row3_ll);

		// 九宫格里的所有图片，先隐藏所有显示，然后根据有几张图片，再显示相应的图片，防止同一个格子因为复用原因，显示了之前绑定过的图片
		media_row1_ll.setVisibility(View.GONE);
		media_row2_ll.setVisibility(View.GONE);
		media_row3_ll.setVisibility(View.GONE);
		viewHolder.getView(R.id.media9_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media8_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media7_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media6_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media5_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media4_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media3_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media2_fl).setVisibility(View.GONE);
		viewHolder.getView(R.id.media1_fl).setVisibility(View.GONE);

		// 图片：从最后一张向前依次绑定并显示
		if (comment.getMedia() != null && comment.getMedia().size() > 0) {
			// Cases fall through on purpose: case n binds cells n down to 1, and each row is made
			// visible at its highest-numbered cell. Example: 5 media run cases 5 to 1, showing
			// cells 5 to 1 and rows 2 and 1 while row 3 stays hidden. A list of more than nine
			// items hits default and shows no grid at all.
			switch (comment.getMedia().size()) {
				case 9:
					bindMediaThumb(comment, 8, (ImageView) viewHolder.getView(R.id.media9_iv), viewHolder.getView(R.id.media9_video_iv));
					viewHolder.getView(R.id.media9_fl).setVisibility(View.VISIBLE);
				case 8:
					bindMediaThumb(comment, 7, (ImageView) viewHolder.getView(R.id.media8_iv), viewHolder.getView(R.id.media8_video_iv));
					viewHolder.getView(R.id.media8_fl).setVisibility(View.VISIBLE);
				case 7:
					bindMediaThumb(comment, 6, (ImageView) viewHolder.getView(R.id.media7_iv), viewHolder.getView(R.id.media7_video_iv));
					viewHolder.getView(R.id.media7_fl).setVisibility(View.VISIBLE);
					media_row3_ll.setVisibility(View.VISIBLE);
				case 6:
					bindMediaThumb(comment, 5, (ImageView) viewHolder.getView(R.id.media6_iv), viewHolder.getView(R.id.media6_video_iv));
					viewHolder.getView(R.id.media6_fl).setVisibility(View.VISIBLE);
				case 5:
					bindMediaThumb(comment, 4, (ImageView) viewHolder.getView(R.id.media5_iv), viewHolder.getView(R.id.media5_video_iv));
					viewHolder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
				case 4:
					bindMediaThumb(comment, 3, (ImageView) viewHolder.getView(R.id.media4_iv), viewHolder.getView(R.id.media4_video_iv));
					viewHolder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
					media_row2_ll.setVisibility(View.VISIBLE);
				case 3:
					bindMediaThumb(comment, 2, (ImageView) viewHolder.getView(R.id.media3_iv), viewHolder.getView(R.id.media3_video_iv));
					viewHolder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
				case 2:
					bindMediaThumb(comment, 1, (ImageView) viewHolder.getView(R.id.media2_iv), viewHolder.getView(R.id.media2_video_iv));
					viewHolder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
				case 1:
					bindMediaThumb(comment, 0, (ImageView) viewHolder.getView(R.id.media1_iv), viewHolder.getView(R.id.media1_video_iv));
					viewHolder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
					media_row1_ll.setVisibility(View.VISIBLE);
					// Only case 1 breaks, which ends the fall-through chain.
					break;
				default:
				    break;
			}
		}

		// 评论部分
		if (!showCommentPreview || comment.getReply() == null || comment.getReply().size() == 0) {
			viewHolder.setVisible(R.id.comment_ll, false);
		} else {
			viewHolder.setVisible(R.id.comment_ll, true);
			// A tap anywhere in the preview block reports this row's position and comment.
			viewHolder.setOnClickListener(R.id.comment_ll, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commentClickListener != null) {
						commentClickListener.onCommentClick(v, position, comment);
					}
				}
			});
			ListLinearLayout listLinearLayout = (ListLinearLayout)viewHolder.getView(R.id.comment_ll);
			// Recycled rows reuse the existing inner adapter, whose count is replies + 1 because
			// of the footer. When the count still matches, only a range starting at 0 is
			// refreshed; otherwise the whole list is redrawn. The casts assume the inner adapter
			// is always a PostDetailHotCommentAdaper, as set below.
			if (listLinearLayout.getAdapter() != null) {

				if (listLinearLayout.getAdapter().getCount() == comment.getReply().size() + 1 ) {

					((PostDetailHotCommentAdaper)listLinearLayout.getAdapter()).setCommentData(comment);
					listLinearLayout.notifyItemRangeChanged(0, comment.getReply().size());
				} else {
					((PostDetailHotCommentAdaper)listLinearLayout.getAdapter()).setCommentData(comment);
					listLinearLayout.notifyDataSetChanged();
				}
			} else {
				listLinearLayout.setAdapter(new PostDetailHotCommentAdaper(mActivity, comment));
			}
		}
	}

	public interface OnItemCommentClickListener {
		/**
		 * Called with the preview block view, the row's adapter position and that row's comment.
		 */
		void onCommentClick(View v, int position, CommentData data);
	}

	/**
	 * Makes the replyee's name in a reply prefix a link to that user's detail page. It builds a
	 * UserData from only the suid and name. Taps are ignored when mActivity is null, the suid is
	 * not positive or the name is null.
	 */
	private class ReplyUserSpan extends ClickableSpan {
		private int suid;
		private String name;
		public ReplyUserSpan(int s, String n) {
			suid = s;
			name = n;
		}
		@Override
		public void onClick(View widget) {
			if (mActivity == null || suid <= 0 || name == null) {
				return ;
			}
			// 跳转到用户详情页面
			UserData data = new UserData();
			data.setSuid(suid);
			data.setName(name);
			UserDetailActivity.start(mActivity, data);
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			super.updateDrawState(ds);
			// The link is drawn in the same blue as the ForegroundColorSpan on the name, with the
			// default underline removed.
			ds.setColor(Color.rgb(81, 171, 233));
			ds.setUnderlineText(false);
		}
	}

	public interface OnLookAtSourceClickListener {
		/**
		 * Receives the adapter position of the row whose look-at-source link was tapped.
		 */
		void onLookAtSourceClick(int postion);
	}
}
