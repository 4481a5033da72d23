/*
 * Binds a user's posts into list rows whose layout depends on how many media items a post has (one
 * to nine image slots). Each row shows the date, tags, text, counters, praise and diss state, a
 * censor badge, an owner-only settings menu and media thumbnails. A full bind goes through the
 * three-argument convert. The four-argument convert reads the first payload to refresh only
 * counters, the highlight with a "+1" animation, or the media and buttons, and otherwise defers to
 * the base class. Taps go to listeners that the host registers through setters and are
 * null-checked on each click. Deleting a post calls the data manager and, on success, forces the
 * backing UserPostList to reload.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.CenterPopupWindow;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserPostList;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPostShareClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.BottomPopupWindow;

import java.util.List;

/**
 * Relies on the base-class fields mData, the list source looked up by position, and mActivity,
 * which is null-checked before any dialog, popup or animation.
 */
public class UserPostListAdapter extends CommonAdapter<PostData> {
	/**
	 * Matched case-insensitively against the first payload. It selects the branch that rebinds
	 * praise, diss, settings, share and media without touching the date, tags or text.
	 */
	private static final String PAYLOAD_DELETE = "payload_delete";

	/**
	 * Public keys for partial refresh, and only payloads.get(0) is compared. The praise and diss
	 * keys are compared through toString ignoring case, while the comment, share and detail keys
	 * use equals, so those payloads must be equal strings.
	 */
	public static final String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
	public static final String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
	public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";

	/**
	 * Package-private so CommentClickListener can read it at click time.
	 */
	OnItemCommentClickListener commentClickListener;
	private IMediaClickListener mediaClickListener;
	private IPostShareClickListener shareClickListener;
	private IPraiseAndDissClickListener praiseAndDissClickListener;

	private boolean showComment;
	private boolean showCensor;

	/**
	 * showCensor is fixed for the adapter's whole life and decides in convert whether a censor
	 * badge can appear at all.
	 */
	public UserPostListAdapter(Activity activity, UserPostList data, boolean showCensor) {
		super(activity, data);
		this.showCensor = showCensor;
		showComment = true;
	}

	@Override
	protected int getRealItemViewType(int position) {
		// The view type equals the post's media count, so three media items give type 3 and layout
		// list3. A missing post or media list gives 0, which getRealLayoutId maps to the one-image
		// layout.
		PostData postData = mData.getListData(position);
		if (postData == null || postData.getMedia() == null) {
			return 0;
		}
		return postData.getMedia().size();
	}

	/**
	 * Setters can be called after rows are bound, because the click handlers read these fields
	 * when tapped, not when bound.
	 */
	public void setOnItemCommentClickListener(OnItemCommentClickListener commentClickListener) {
		this.commentClickListener = commentClickListener;
	}

	public void setOnItemMediaClickListener(IMediaClickListener mediaClickListener) {
		this.mediaClickListener = mediaClickListener;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener praiseAndDissClickListener) {
		this.praiseAndDissClickListener = praiseAndDissClickListener;
	}

	public void setOnItemShareClickListener(IPostShareClickListener shareClickListener) {
		this.shareClickListener = shareClickListener;
	}

	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
	}

	@Override
	protected void convert(ViewHolder holder, PostData postData, int position, List<Object> payloads) {
		// Only the first payload is inspected and later entries are ignored. A null or empty
		// payload list falls through to the base-class call at the end.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_DELETE)) {
			final LinearLayout praiseTv = holder.getView(R.id.praise_ll);
			TextView praiseNum = holder.getView(R.id.praise_tv);
			praiseNum.setText(ConvertUtil.convertToWCount(postData.getPraisenum()));
			// The highlighted state comes from the shared record kept by
			// CommonPraiseAndDissClickListener, keyed by type, resource kind and post id, not from
			// fields on PostData.
			praiseTv.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.POST, postData.getId()));
			praiseTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
						int suid = -1;
						if (postData.getUser() != null) {
							suid = postData.getUser().getSuid();
						}
						praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.POST, postData.getId(),
								((MelnodexList)mData).getListID(), suid);
					}
				}
			});

			final LinearLayout dissTv = holder.getView(R.id.diss_ll);
			TextView dissNum = holder.getView(R.id.diss_tv);
			dissNum.setText(ConvertUtil.convertToWCount(postData.getDissnum()));
			dissTv.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.POST, postData.getId()));
			dissTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
						int suid = -1;
						if (postData.getUser() != null) {
							suid = postData.getUser().getSuid();
						}
						praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.POST, postData.getId(),
								((MelnodexList)mData).getListID(), suid);
					}
				}
			});

			// Listeners are attached again here because this branch rebinds the row's controls
			// with the current position and post.
			holder.setOnClickListener(R.id.setting_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSettingPopup(v, position, postData);
				}
			});

			holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareClickListener != null) {
						shareClickListener.onShareClick(mActivity, position, postData);
					}
				}
			});

			// Same fall-through as in the full bind: the highest matching case binds its own slot
			// and every lower one.
			switch (getRealItemViewType(position)) {
				case 9:
					bindMediaImage(postData, holder.getView(R.id.img9_iv), holder.getView(R.id.img9_video_iv), position, 8);
				case 8:
					bindMediaImage(postData, holder.getView(R.id.img8_iv), holder.getView(R.id.img8_video_iv), position, 7);
				case 7:
					bindMediaImage(postData, holder.getView(R.id.img7_iv), holder.getView(R.id.img7_video_iv), position, 6);
				case 6:
					bindMediaImage(postData, holder.getView(R.id.img6_iv), holder.getView(R.id.img6_video_iv), position, 5);
				case 5:
					bindMediaImage(postData, holder.getView(R.id.img5_iv), holder.getView(R.id.img5_video_iv), position, 4);
				case 4:
					bindMediaImage(postData, holder.getView(R.id.img4_iv), holder.getView(R.id.img4_video_iv), position, 3);
				case 3:
					bindMediaImage(postData, holder.getView(R.id.img3_iv), holder.getView(R.id.img3_video_iv), position, 2);
				case 2:
					bindMediaImage(postData, holder.getView(R.id.img2_iv), holder.getView(R.id.img2_video_iv), position, 1);
				case 1:
					bindMediaImage(postData, holder.getView(R.id.img1_iv), holder.getView(R.id.img1_video_iv), position, 0);
					break;
			}
		}  else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOADS_ADDPRAISENUM)) {
			final LinearLayout praiseTv = holder.getView(R.id.praise_ll);
			TextView praiseNum = holder.getView(R.id.praise_tv);
			praiseNum.setText(ConvertUtil.convertToWCount(postData.getPraisenum()));
			praiseTv.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.POST, postData.getId()));

			// 添加增加数字动画
			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 50 ms after the counter and highlight were updated, and skips the
					// floating "+1" if the activity reference has been cleared in between. The
					// -10dp value is passed to show along with the praise button as anchor.
					if (mActivity == null) {
						return;
					}
					PraiseView tv = new PraiseView(mActivity);
					tv.setText("+1");
					tv.show(praiseTv, -CommonUtils.dip2px(10));
				}
			}, 50);
		}  else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOADS_ADDDISSNUM)) {
			final LinearLayout dissTv = holder.getView(R.id.diss_ll);
			TextView dissNum = holder.getView(R.id.diss_tv);
			dissNum.setText(ConvertUtil.convertToWCount(postData.getDissnum()));
			dissTv.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.POST, postData.getId()));

			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mActivity == null) {
						return;
					}
					PraiseView tv = new PraiseView(mActivity);
					tv.setText("+1");
					// Same animation as the praise branch, but the diss label gets its own fixed
					// colour.
					tv.setTextColor(Color.argb(255, 255, 108, 136));
					tv.show(dissTv, -CommonUtils.dip2px(10));
				}
			}, 50);
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDCOMMENTNUM)) {
			// Compared with equals rather than equalsIgnoreCase, so the payload must match the
			// constant exactly; only the comment count text changes.
			holder.setText(R.id.comment_tv, ConvertUtil.convertToWCount(postData.getCommentnum()));
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDSHARENUM)) {
			holder.setText(R.id.share_tv, ConvertUtil.convertToWCount(postData.getSharenum()));
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
			// Refreshes all four counters at once without rebinding listeners, highlight state or
			// media.
			holder.setText(R.id.praise_tv, ConvertUtil.convertToWCount(postData.getPraisenum()));
			holder.setText(R.id.diss_tv, ConvertUtil.convertToWCount(postData.getDissnum()));
			holder.setText(R.id.comment_tv, ConvertUtil.convertToWCount(postData.getCommentnum()));
			holder.setText(R.id.share_tv, ConvertUtil.convertToWCount(postData.getSharenum()));
		}else {
			// Any other payload, or none at all, goes to the base class.
			super.convert(holder, postData, position, payloads);
		}
	}

	/**
	 * Hides the view when the text is empty so it takes no space. A view hidden for one post is
	 * made visible again when reused for a post that has text.
	 */
	private void bindText(TextView tv, String text) {
		if (!StringUtils.isEmpty(text)) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps labels in hash marks, so [sky, sea] becomes "# sky sea #". Null or empty labels hide
	 * the view.
	 */
	private void bindTags(TextView tv, List<String> tags) {
		if (tags != null && tags.size() > 0) {
			tv.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder();

			builder.append("#");
			for(String tag : tags) {
				builder.append(" ").append(tag);
			}
			builder.append(" #");
			tv.setText(builder.toString());
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a fresh bottom popup on every tap. Delete and share close it after acting, and cancel
	 * only closes it; position and post are the ones captured at bind time.
	 */
	private void showSettingPopup(View v, int position, PostData postData) {
		if (mActivity == null) {
			return;
		}

		View popupView = View.inflate(mActivity, R.layout.wallpaperdd_user_post_setting_popup, null);
		BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
				.setContentView(popupView)
				.build();
		popupWindow.show();

		popupView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePost(position, postData);
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.share_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareClickListener != null) {
					shareClickListener.onShareClick(mActivity, position, postData);
				}
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Width is two thirds and height nine twentieths of the screen, multiplied before dividing so
	 * integer division loses less. A 1080 by 1920 screen gives 720 by 864.
	 */
	private void showCensorPopup() {
		View view = View.inflate(mActivity, R.layout.wallpaperdd_popup_post_censor, null);
		int width = ScreenUtil.getScreenWidth() * 2 / 3;
		int height = ScreenUtil.getScreenHeight() * 9 / 20;
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		CenterPopupWindow popupWindow = new CenterPopupWindow.Builder(mActivity)
				.setContentView(view)
				.setFocusable(true)
				.setOutsideTouchable(false)
				.setTouchable(true)
				.build();

		view.findViewById(R.id.close_tv).setOnClickListener(v -> popupWindow.dismiss());
		popupWindow.show();
	}

	/**
	 * Shows a progress dialog that cannot be cancelled by back or outside touch, then asks the
	 * data manager to delete the post by id through an asynchronous callback.
	 */
	private void deletePost(int position, PostData data) {
		if (mActivity == null) {
			return;
		}

		final ProgressDialog dialog = new ProgressDialog(mActivity);
		dialog.setMessage("删除中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		AppDepend.Ins.provideDataManager().deletePoster(data.getId())
				.enqueue(new HttpCallback<String>() {
					@Override
					public void onSuccess(ApiResponse<String> data) {
						if (mActivity == null) {
							return;
						}

						// On success it dismisses the dialog, shows a toast, and reloads the whole
						// list from the source when that source is a UserPostList, rather than
						// removing the single row.
						dialog.dismiss();
						ToastUtil.showShort("删除成功！");
						if (mData instanceof UserPostList) {
							((UserPostList)mData).forceRetrieveData();
						}
					}

					@Override
					public void onFail(String error, int errCode) {
						// Failure dismisses the dialog first in every case, then shows the toast
						// only if the activity is still set.
						dialog.dismiss();
						if (mActivity == null) {
							return;
						}
						ToastUtil.showShort("删除失败！");
					}
				});
	}

	/**
	 * Binds media slot i (0-based) only when the post has more than i items; with two items, an i
	 * of 2 or more leaves the slot untouched. The video marker shows only when getVideo() is 1.
	 */
	private void bindMediaImage(PostData postData, ImageView iv, ImageView videoIv, int position, int i) {
		if (postData != null && postData.getMedia() != null && postData.getMedia().size() > i) {
			MediaData mediaData = postData.getMedia().get(i);
			videoIv.setVisibility(mediaData.getVideo() == 1 ? View.VISIBLE : View.GONE);
			ImageLoaderUtil.displayListImage(mediaData.getThumb(), iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (postData.getMedia() == null) {
						return;
					}
					// Before the listener is called, each media item is stamped with the poster's
					// id, name and picture so the listener receives items that carry author
					// details. Without a user, the items are passed on unchanged.
					if (postData.getUser() != null) {
						for (MediaData item : postData.getMedia()) {
							item.setSuid(postData.getUser().getSuid());
							item.setUname(postData.getUser().getName());
							item.setUser_pic_url(postData.getUser().getPicurl());
						}
					}
					if (mediaClickListener != null) {
						mediaClickListener.onMediaClick(mActivity, i, postData.getMedia());
					}
				}
			});
		}
	}

	@Override
	protected void convert(ViewHolder holder, PostData postData, final int position) {
		// The three-image block's height is two thirds of the screen width minus 1dp, divided
		// before multiplying, so a width of 1080 gives 720 minus one dp in pixels. It is sized
		// before the null check, so even a row with no post gets this height.
		final View threeLayoutLL = holder.getView(R.id.three_layout_ll);
		if (threeLayoutLL != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ScreenUtil.getScreenWidth() / 3 * 2 - CommonUtils.dip2px(1));
			threeLayoutLL.setLayoutParams(params);
		}

		// A null post leaves the row's other views as they were from any earlier binding.
		if (postData == null) {
			return;
		}

		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(postData.getTime()));
		bindTags(holder.getView(R.id.tag_tv), postData.getLabels());
		bindText(holder.getView(R.id.text_tv), postData.getText());
		holder.setText(R.id.view_count_tv, ConvertUtil.convertToWCount(postData.getViewnum()));
		holder.setText(R.id.share_tv, ConvertUtil.convertToWCount(postData.getSharenum()));
		holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareClickListener != null) {
					shareClickListener.onShareClick(mActivity, position, postData);
				}
			}
		});

		final LinearLayout praiseTv = holder.getView(R.id.praise_ll);
		TextView praiseNum = holder.getView(R.id.praise_tv);
		praiseNum.setText(ConvertUtil.convertToWCount(postData.getPraisenum()));
		praiseTv.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.POST, postData.getId()));
		praiseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The praise action needs a MelnodexList for the list ID. Without a poster, suid is
				// sent as -1.
				if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					int suid = -1;
					if (postData.getUser() != null) {
						suid = postData.getUser().getSuid();
					}
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.POST, postData.getId(),
							((MelnodexList)mData).getListID(), suid);
				}
			}
		});

		final LinearLayout dissTv = holder.getView(R.id.diss_ll);
		TextView dissNum = holder.getView(R.id.diss_tv);
		dissNum.setText(ConvertUtil.convertToWCount(postData.getDissnum()));
		dissTv.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.POST, postData.getId()));
		dissTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					int suid = -1;
					if (postData.getUser() != null) {
						suid = postData.getUser().getSuid();
					}
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.POST, postData.getId(),
							((MelnodexList)mData).getListID(), suid);
				}
			}
		});

		// Status 0 and any unknown value hide the badge, while 1, 2 and 3 show it with their own
		// text. Tapping the badge opens the same explanation popup whatever the status.
		if (this.showCensor) {
			String censorText = null;
			switch (postData.getCensor_status()) {
				default:
				case 0:
					holder.setVisible(R.id.censor_tv, false);
					break;
				case 1:
					holder.setVisible(R.id.censor_tv, true);
					censorText = "审核拒绝";
					break;

				case 2:
					holder.setVisible(R.id.censor_tv, true);
					censorText = "部分资源审核未通过";
					break;

				case 3:
					holder.setVisible(R.id.censor_tv, true);
					censorText = "审核中";
					break;
			}

			holder.setText(R.id.censor_tv, censorText);
			holder.setOnClickListener(R.id.censor_tv, v -> showCensorPopup());
		} else {
			holder.setVisible(R.id.censor_tv, false);
		}

		// The settings icon shows when the signed-in server id is positive and equals the poster's
		// suid. Failing that, it shows when the local token is non-empty and equals the poster's
		// token ignoring case. The click listener is attached whether or not the icon is visible.
		int uid = AppDepend.Ins.provideDataManager().getUserServerId();
		String uToken = AppDepend.Ins.provideDataManager().getUserToken();
		if ((postData.getUser() != null) && uid > 0 && ConvertUtil.convertToInt(postData.getUser().getSuid(), 0) == uid) {
			holder.setVisible(R.id.setting_iv, true);
		} else if (postData.getUser() != null && !StringUtils.isEmpty(uToken) && uToken.equalsIgnoreCase(postData.getUser().getUtoken())) {
			holder.setVisible(R.id.setting_iv, true);
		} else {
			holder.setVisible(R.id.setting_iv, false);
		}

		holder.setOnClickListener(R.id.setting_iv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingPopup(v, position, postData);
			}
		});

		// Cases fall through, so a type of 4 binds slots 4, 3, 2 and 1 using media indices 3, 2, 1
		// and 0. A type of 0, or a count above 9, matches no case, so no thumbnails are bound.
		switch (getRealItemViewType(position)) {
			case 9:
				bindMediaImage(postData, holder.getView(R.id.img9_iv), holder.getView(R.id.img9_video_iv), position, 8);
			case 8:
				bindMediaImage(postData, holder.getView(R.id.img8_iv), holder.getView(R.id.img8_video_iv), position, 7);
			case 7:
				bindMediaImage(postData, holder.getView(R.id.img7_iv), holder.getView(R.id.img7_video_iv), position, 6);
			case 6:
				bindMediaImage(postData, holder.getView(R.id.img6_iv), holder.getView(R.id.img6_video_iv), position, 5);
			case 5:
				bindMediaImage(postData, holder.getView(R.id.img5_iv), holder.getView(R.id.img5_video_iv), position, 4);
			case 4:
				bindMediaImage(postData, holder.getView(R.id.img4_iv), holder.getView(R.id.img4_video_iv), position, 3);
			case 3:
				bindMediaImage(postData, holder.getView(R.id.img3_iv), holder.getView(R.id.img3_video_iv), position, 2);
			case 2:
				bindMediaImage(postData, holder.getView(R.id.img2_iv), holder.getView(R.id.img2_video_iv), position, 1);
			case 1:
				bindMediaImage(postData, holder.getView(R.id.img1_iv), holder.getView(R.id.img1_video_iv), position, 0);
				break;
		}

		holder.setText(R.id.comment_tv, ConvertUtil.convertToWCount(postData.getCommentnum()));
		holder.setOnClickListener(R.id.comment_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentClickListener != null) {
					commentClickListener.onCommentClick(v, position, postData);
				}
			}
		});

		// The comment section inside the row is hidden on every full bind.
		holder.setVisible(R.id.comment_root_view, false);
	}

	@Override
	protected int getRealLayoutId(int viewType) {
		// Types 1 to 9 pick the layout with that many image slots. Type 0 and anything above 9 use
		// the one-image layout, which the switch in convert then leaves without bound images.
		int id = R.layout.wallpaperdd_item_user_post_list1;
		switch (viewType) {
			case 1:
				id = R.layout.wallpaperdd_item_user_post_list1;
				break;
			case 2:
				id = R.layout.wallpaperdd_item_user_post_list2;
				break;
			case 3:
				id = R.layout.wallpaperdd_item_user_post_list3;
				break;
			case 4:
				id = R.layout.wallpaperdd_item_user_post_list4;
				break;
			case 5:
				id = R.layout.wallpaperdd_item_user_post_list5;
				break;
			case 6:
				id = R.layout.wallpaperdd_item_user_post_list6;
				break;
			case 7:
				id = R.layout.wallpaperdd_item_user_post_list7;
				break;
			case 8:
				id = R.layout.wallpaperdd_item_user_post_list8;
				break;
			case 9:
				id = R.layout.wallpaperdd_item_user_post_list9;
				break;
			default:
				break;
		}

		return id;
	}

	/**
	 * Set through setOnItemCommentClickListener and called with the tapped view, the row position
	 * captured at bind time and that row's post.
	 */
	public interface OnItemCommentClickListener {
		void onCommentClick(View v, int position, PostData postData);
	}
}
