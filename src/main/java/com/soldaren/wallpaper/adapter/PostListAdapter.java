/*
 * Binds a list of posts into rows whose layout depends on how many media items a post has, from
 * one to nine. A full bind fills in the author, date, labels, text, counters, praise and diss
 * state and the media grid, and wires clicks to listeners the host sets through the setters.
 * Partial rebinds, keyed by the payload strings, refresh only one counter or state. The res field
 * chosen by setRes is shared by the praise lookups, the settings popup and the report type. A
 * bottom settings popup opens a second popup for reports, and the adapter tracks users whose
 * follow request is still pending.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.ReportIllegalController;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IAttentionClickListener;
import com.soldaren.wallpaper.listeners.IFavorateClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPostShareClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.BottomPopupWindow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows are typed by media count. getRealItemViewType returns the size of the post's media list,
 * and getRealLayoutId turns it into one of nine layouts. A post with four media items gets view
 * type 4 and the list4 layout, while zero media or a count above nine falls back to the list1
 * layout.
 */
public class PostListAdapter extends CommonAdapter<PostData> {
	/**
	 * Each payload key is compared only against the first element of the payload list in convert.
	 * A match refreshes part of the row and skips the full bind.
	 */
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
	public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";
	public static final String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
	public static final String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
	public static final String PAYLOADS_UPDATE_ATTENTION = "payloads_update_attention";


	private IMediaClickListener mediaClickListener;
	private IFavorateClickListener favorateClickListener;
	private IPostShareClickListener shareClickListener;
	IAttentionClickListener attentionClickListener;
	OnItemCommentClickListener commentClickListener;
	private IPraiseAndDissClickListener praiseAndDissClickListener;
	private IUserHeadClickListener userHeadClickListener;
	/**
	 * Holds the suids of users whose follow request is in progress. It is created on the first
	 * add, so the remove and lookup methods treat a null set as empty.
	 */
	private Set<Integer> attentionLoadingIds;
	OnDeleteFavorateListener deleteFavorateListener;

	private boolean favoratePage = false; // 是否是在收藏列表页显示
	private boolean showComment = true; // 是否显示帖子评论
	/**
	 * Resource kind used to look up and send praise or diss, to decide whether the favorite entry
	 * is offered, and to choose the report type; it defaults to POST.
	 */
	private IPraiseAndDissClickListener.RES res = IPraiseAndDissClickListener.RES.POST;



	public void addAttentionLoading(int suid) {
		// Creating the set lazily means adapters that never follow anyone allocate nothing. Adding
		// a suid that is already present still leaves a single entry.
		if (attentionLoadingIds == null) {
			attentionLoadingIds = new HashSet<>();
		}
		attentionLoadingIds.add(suid);
	}

	public void removeAttentionLoading(int suid) {
		if (attentionLoadingIds == null) {
			return;
		}
		attentionLoadingIds.remove(suid);
	}

	public boolean isAttentionLoading(int suid) {
		if (attentionLoadingIds == null) {
			return false;
		}
		return attentionLoadingIds.contains(suid);
	}

	// 是否在收藏夹页面，收藏夹页面有显示删除收藏的入口
	public void setFavoratePage(boolean favoratePage) {
		this.favoratePage = favoratePage;
	}

	/**
	 * 是否显示评论列表
     */
	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
	}

	/**
	 * Bound rows keep the praise and diss selected state computed with the old value until they
	 * are rebound, while click handlers and popups read the field at click time.
	 */
	public void setRes(IPraiseAndDissClickListener.RES res) {
		this.res = res;
	}

	public interface OnItemCommentClickListener{
		void onCommentClick(View v, int position, PostData data);
	}

	public interface OnDeleteFavorateListener {
		void onDeleteFavorate(int position, PostData data);
	}

	public PostListAdapter(Activity activity, MelnodexList<PostData> data) {
		super(activity, data);
	}

	public void setOnItemMediaClickListener(IMediaClickListener listener) {
		this.mediaClickListener = listener;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		this.praiseAndDissClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		this.userHeadClickListener = listener;
	}

	public void setOnItemAttentionClickListener(IAttentionClickListener listener) {
		this.attentionClickListener = listener;
	}

	public void setOnDeleteFavorateListener(OnDeleteFavorateListener listener) {
		this.deleteFavorateListener = listener;
	}

	public void setOnItemFavorateClickListener(IFavorateClickListener listener) {
		this.favorateClickListener = listener;
	}


	public void setOnItemShareClickListener(IPostShareClickListener listener){
		this.shareClickListener = listener;
	}
	
	public void setOnItemCommentClickListener(OnItemCommentClickListener listener){
		this.commentClickListener = listener;
	}
	
	@Override
	protected int getRealLayoutId(int viewType) {
		// list1 is assigned before the switch so that view type 0, or any value outside 1 to 9,
		// still inflates a valid layout.
		int layoutRes = R.layout.wallpaperdd_item_upload_list1;
		switch (viewType) {
		case 1:
			layoutRes = R.layout.wallpaperdd_item_upload_list1;
			break;
		case 2:
			layoutRes = R.layout.wallpaperdd_item_upload_list2;
			break;
		case 3:
			layoutRes = R.layout.wallpaperdd_item_upload_list3;
			break;
		case 4:
			layoutRes = R.layout.wallpaperdd_item_upload_list4;
			break;
		case 5:
			layoutRes = R.layout.wallpaperdd_item_upload_list5;
			break;
		case 6:
			layoutRes = R.layout.wallpaperdd_item_upload_list6;
			break;
		case 7:
			layoutRes = R.layout.wallpaperdd_item_upload_list7;
			break;
		case 8:
			layoutRes = R.layout.wallpaperdd_item_upload_list8;
			break;
		case 9:
			layoutRes = R.layout.wallpaperdd_item_upload_list9;
			break;
		}
		return layoutRes;
	}

	@Override
	protected int getRealItemViewType(int position) {
		// A missing post, or a post with no media list, yields type 0.
		PostData data = mData.getListData(position);
		if (data != null && data.getMedia() != null) {
			return data.getMedia().size();
		}
		return 0;
	}
	
	@Override
	protected void convert(final ViewHolder helper, final PostData data, final int position, List<Object> payloads) {
		// A null post is neither partly nor fully bound, so the row keeps whatever it showed
		// before.
		if (data == null) {
			return;
		}
		// Partial update for a new praise: it refreshes the count and the selected state, then
		// shows a floating +1 over the praise button.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
			final LinearLayout praiseLl = helper.getView(R.id.praise_ll);
			TextView praiseTv = helper.getView(R.id.praise_tv);
			praiseTv.setText(ConvertUtil.convertToWCount(data.getPraisenum()));
			praiseLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, res, data.getId()));
			// The +1 waits 50 ms, is dropped if the activity is gone by then, and is shown with an
			// offset of minus 10 dp converted to pixels.
			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mActivity == null) {
						return;
					}
					PraiseView praiseView = new PraiseView(mActivity);
					praiseView.setText("+1");
					praiseView.show(praiseLl, -CommonUtils.dip2px(10));
				}
			}, 50L);
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDDISSNUM)) {
			//点踩
			final LinearLayout dissLl = helper.getView(R.id.diss_ll);
			TextView dissTv = helper.getView(R.id.diss_tv);
			dissTv.setText(ConvertUtil.convertToWCount(data.getDissnum()));
			// Mirrors the praise branch for diss; the only difference is that the +1 is drawn in
			// its own text colour.
			dissLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, res, data.getId()));
			CommonUtils.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mActivity == null) {
						return;
					}
					PraiseView dissView = new PraiseView(mActivity);
					dissView.setText("+1");
					dissView.setTextColor(Color.argb(0XFF, 0XFF, 0X6C, 0X88));
					dissView.show(dissLl, -CommonUtils.dip2px(10));
				}
			}, 50L);
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDCOMMENTNUM)) {
			//刷新评论
			helper.setText(R.id.comment_tv, ConvertUtil.convertToWCount(data.getCommentnum()));
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDSHARENUM)) {
			//分享
			helper.setText(R.id.share_tv, ConvertUtil.convertToWCount(data.getSharenum()));
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
			// 刷新点赞、评论数等信息
			helper.setText(R.id.praise_tv, ConvertUtil.convertToWCount(data.getPraisenum()));
			helper.setText(R.id.diss_tv, ConvertUtil.convertToWCount(data.getDissnum()));
			helper.setText(R.id.comment_tv, ConvertUtil.convertToWCount(data.getCommentnum()));
			helper.setText(R.id.share_tv, ConvertUtil.convertToWCount(data.getSharenum()));
			return;
		} else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_ATTENTION)) {
			// 刷新关注状态
			ImageView attentionIv = helper.getView(R.id.attention_iv);
			// Uses the same visibility call as the full bind, so a follow-state refresh leaves the
			// button hidden.
			hideAttentionView(attentionIv, data.getUser(), position);
			return;
		}
		// Any other first payload, or no payload at all, is passed to the base class's convert.
		super.convert(helper, data, position, payloads);
	}
	
	@Override
	protected void convert(ViewHolder helper, final PostData data, final int position) {
		// Only layouts that contain three_layout_ll get a fixed height of two thirds of the screen
		// width minus 1 dp. Integer division runs first, so a 1080 px wide screen gives 1080 / 3 *
		// 2 = 720 px before the 1 dp is subtracted.
		View threeLayout = helper.getView(R.id.three_layout_ll);
		if (threeLayout != null) {
			threeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth() / 3 * 2 - CommonUtils.dip2px(1)));
		}
		// The height is set before this check, so even a row with no post keeps the grid size.
		if (data == null) {
			return;
		}

		// The author's head and name are shown only for a user with a positive suid. Otherwise
		// both views are hidden, so a recycled row does not keep the previous author.
		if (data.getUser() != null && data.getUser().getSuid() > 0) {
			helper.setVisible(R.id.head_iv, true);
			helper.setVisible(R.id.username_tv, true);
			helper.setText(R.id.username_tv, data.getUser().getName());
			ImageLoaderUtil.displayListImage(data.getUser().getPic(), (ImageView) helper.getView(R.id.head_iv));
			helper.setOnClickListener(R.id.head_iv, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, data.getUser());
					}
				}
			});
		} else {
			helper.setVisible(R.id.head_iv, false);
			helper.setVisible(R.id.username_tv, false);
		}

		helper.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(data.getTime()));
		if (data.getLabels() != null && data.getLabels().size() > 0) {
			helper.setVisible(R.id.tag_tv, true);
			// Labels are joined between hash marks, so labels a and b become "# a b #".
			StringBuilder builder = new StringBuilder("#");
			for (String label: data.getLabels()) {
				builder.append(" ").append(label);
			}
			helper.setText(R.id.tag_tv, builder.append(" #").toString());
		} else {
			helper.setVisible(R.id.tag_tv, false);
		}
		TextView textTv = helper.getView(R.id.text_tv);
		if (!StringUtils.isEmpty(data.getText())) {
			textTv.setVisibility(View.VISIBLE);
			textTv.setText(data.getText());
		} else {
			textTv.setVisibility(View.GONE);
		}

		ImageView attentionIv = helper.getView(R.id.attention_iv);
		hideAttentionView(attentionIv, data.getUser(), position);
		// The settings popup receives the position and post captured when this row was bound.
		helper.setOnClickListener(R.id.setting_iv, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSettingPopup(view, position, data);
			}
		});

		helper.setText(R.id.view_count_tv, ConvertUtil.convertToWCount(data.getViewnum()));
		helper.setText(R.id.share_tv, ConvertUtil.convertToWCount(data.getSharenum()));
		helper.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareClickListener != null) {
					shareClickListener.onShareClick(mActivity, position, data);
				}
			}
		});

		// The selected state of praise and diss comes from the record kept by
		// CommonPraiseAndDissClickListener, keyed by type, res and post id.
		final LinearLayout praiseLl = helper.getView(R.id.praise_ll);
		TextView praiseTv = helper.getView(R.id.praise_tv);
		praiseTv.setText(ConvertUtil.convertToWCount(data.getPraisenum()));
		praiseLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, res, data.getId()));

		final LinearLayout dissLl = helper.getView(R.id.diss_ll);
		TextView dissTv = helper.getView(R.id.diss_tv);
		dissTv.setText(ConvertUtil.convertToWCount(data.getDissnum()));
		dissLl.setSelected(CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, res, data.getId()));

		praiseLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Praise and diss exclude each other: once diss is selected a praise click is
				// ignored, and the diss handler below mirrors this.
				if (dissLl.isSelected()) {
					return;
				}

				// The list id is needed by the listener, so the click is dropped unless the data
				// is a MelnodexList. The suid falls back to -1 when the post has no user.
				if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					int suid = -1;
					if (data.getUser() != null) {	suid = data.getUser().getSuid();}
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
							res, data.getId(), ((MelnodexList)mData).getListID(), suid);
				}
			}
		});
		dissLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (praiseLl.isSelected()) {
					return;
				}

				if (praiseAndDissClickListener != null && mData != null && mData instanceof  MelnodexList) {
					int suid = -1;
					if (data.getUser() != null) {	suid = data.getUser().getSuid();}
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS,
							res, data.getId(), ((MelnodexList)mData).getListID(), suid);
				}
			}
		});


		// The cases fall through on purpose. A post with three media items binds slots 3, 2 and 1
		// with media indexes 2, 1 and 0, and view type 0 binds no media.
		switch(getRealItemViewType(position)) {
			case 9:
				bindMediaImages(data, helper.getView(R.id.img9_iv), helper.getView(R.id.img9_video_iv), position, 8);
			case 8:
				bindMediaImages(data, helper.getView(R.id.img8_iv), helper.getView(R.id.img8_video_iv), position, 7);
			case 7:
				bindMediaImages(data, helper.getView(R.id.img7_iv), helper.getView(R.id.img7_video_iv), position, 6);
			case 6:
				bindMediaImages(data, helper.getView(R.id.img6_iv), helper.getView(R.id.img6_video_iv), position, 5);
			case 5:
				bindMediaImages(data, helper.getView(R.id.img5_iv), helper.getView(R.id.img5_video_iv), position, 4);
			case 4:
				bindMediaImages(data, helper.getView(R.id.img4_iv), helper.getView(R.id.img4_video_iv), position, 3);
			case 3:
				bindMediaImages(data, helper.getView(R.id.img3_iv), helper.getView(R.id.img3_video_iv), position, 2);
			case 2:
				bindMediaImages(data, helper.getView(R.id.img2_iv), helper.getView(R.id.img2_video_iv), position, 1);
			case 1:
				bindMediaImages(data, helper.getView(R.id.img1_iv), helper.getView(R.id.img1_video_iv), position, 0);
			default:
				break;
		}

		helper.setText(R.id.comment_tv, ConvertUtil.convertToWCount(data.getCommentnum()));
		// A new CommentClickListener is created on each bind and carries the current position and
		// post. It reads the adapter's comment listener at click time, so a listener set later
		// still takes effect.
		helper.setOnClickListener(R.id.comment_tv, new CommentClickListener(this, position, data));

		if (!showComment) {
			// 不显示评论
			helper.setVisible(R.id.comment_root_view, false);
		} else {
			// TODO: 显示评论
			helper.setVisible(R.id.comment_root_view, false);
		}
	}

	/**
	 * Hides the follow button in every case; the user and position arguments are not read.
	 */
	private void hideAttentionView(ImageView attentionIv, UserData userData, int position) {
		// TODO: 不显示关注按钮
		attentionIv.setVisibility(View.GONE);
	}

	private void bindMediaImages(final PostData data, ImageView imageView, ImageView videoImgIv, final int position, final int mediaPosition) {
		// Slots beyond the post's media list are skipped, so a layout with more image views than
		// media leaves the extra views untouched.
		if (data == null || data.getMedia() == null || data.getMedia().size() <= mediaPosition) {
			return;
		}

		final MediaData mediaData = data.getMedia().get(mediaPosition);

		// The video marker is set both ways because views are recycled between posts.
		if (mediaData.getVideo() == 1) {
			videoImgIv.setVisibility(View.VISIBLE);
		} else {
			videoImgIv.setVisibility(View.GONE);
		}
        ImageLoaderUtil.displayListImage(mediaData.getThumb(), imageView);
		imageView.setOnClickListener(view -> {
			if (data.getMedia() == null) {
				return;
			}
			// Copies the author's suid, name and picture url into every media item of the post
			// before it is handed on. These objects are changed in place, so the receiver finds
			// author data on each item.
			if (data.getUser() != null) { // 给每个媒体设置发帖用户信息
				for (MediaData md : data.getMedia()) {
					md.setSuid(data.getUser().getSuid());
					md.setUname(data.getUser().getName());
					md.setUser_pic_url(data.getUser().getPicurl());
				}
			}
			int uid = -1;
			if (data.getUser() != null) {uid = data.getUser().getSuid();}
			// Logs a view of the post before the media click listener runs, using -1 as the uid
			// when the post has no user.
			AppDepend.Ins.provideDataManager().logPost(data.getId(), uid, "view").enqueue(null);

			if (mediaClickListener != null) {
				mediaClickListener.onMediaClick(mActivity, mediaPosition, data.getMedia());
			}
		});
		if (mediaData.getVideo() == 1) {
			// Long-press exists only on video items and acts only for a logged-in admin. Returning
			// false in every other case leaves the event unconsumed.
			imageView.setOnLongClickListener(v -> {
				if (!WallpaperLoginUtils.getInstance().isLogin() || !WallpaperLoginUtils.getInstance().isAdmin()) {
					return false;
				}
				AdminUtil.dataAddToList(mActivity, mediaData, data.getText());
				return true;
			});
		}
	}

	private void showSettingPopup(View anchor, final int position, final PostData data) {
		// Rapid repeated taps are dropped by the shared fast-click check before any popup is
		// built.
		if (CommonUtils.isFastClick()) {
			return;
		}

		if (mActivity == null) {
			return;
		}
		View rootView = View.inflate(mActivity, R.layout.wallpaperdd_post_setting_popup, null);
		final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity).
				setContentView(rootView).build();

		TextView attentionTv = (TextView) rootView.findViewById(R.id.attention_tv);
		TextView favorateTv = (TextView) rootView.findViewById(R.id.favorate_tv);
		TextView deleteFavorateTv = (TextView) rootView.findViewById(R.id.delete_favorate_tv);
		TextView addAlbumTv = (TextView) rootView.findViewById(R.id.add_album_tv);
		// The favorite entry appears only for POST rows. It is also hidden for the user's own post
		// and for a post already in the user's favorite id list.
		if (res != IPraiseAndDissClickListener.RES.POST) {
			// 不是帖子item，不显示收藏入口
			favorateTv.setVisibility(View.GONE);
		} else {
			// 是帖子item，判断是不是当前用户，或者是否已收藏
			if (WallpaperLoginUtils.getInstance().isCurrentUser(data.getUser())
					|| WallpaperListManager.getInstance().getUserFavoratePostIdList().isInList(data.getId())) {
				favorateTv.setVisibility(View.GONE);
			}
		}
		if (favoratePage) {
			deleteFavorateTv.setVisibility(View.VISIBLE);
		} else {
			deleteFavorateTv.setVisibility(View.GONE);
		}

		// Adding to an album is offered only to a logged-in admin.
		if (!WallpaperLoginUtils.getInstance().isLogin() || !WallpaperLoginUtils.getInstance().isAdmin()) {
			addAlbumTv.setVisibility(View.GONE);
		} else {
			addAlbumTv.setVisibility(View.VISIBLE);
		}

		rootView.findViewById(R.id.share_tv).setOnClickListener(v -> {
			if (shareClickListener != null) {
				shareClickListener.onShareClick(mActivity, position, data);
			}
			popupWindow.dismiss();
		});

		// Following needs a login; without one the login screen opens and the popup stays open. It
		// refuses the current user's own post and a post without a user, and passes position 0 to
		// the listener.
		attentionTv.setOnClickListener(v -> {
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				return;
			}
			if (WallpaperLoginUtils.getInstance().isCurrentUser(data.getUser())) {
				ToastUtil.showShort("不能关注自己哦");
				return;
			}
			if (data.getUser() == null) {
				ToastUtil.showShort("关注失败，无法获取用户信息");
				return;
			}
			if (attentionClickListener != null) {
				attentionClickListener.onAttentionClick(data.getUser().getSuid(), 0);
			}
			popupWindow.dismiss();
		});

		// A post without a user is refused with a toast, and the popup stays open.
		favorateTv.setOnClickListener(v -> {
			if (data.getUser() == null) {
				ToastUtil.showShort("收藏失败，无法获取用户信息");
				return;
			}
			if (favorateClickListener != null) {
				favorateClickListener.onFavorateClick(data);
			}
			popupWindow.dismiss();
		});

		// Removal is confirmed in a dialog whose confirm button holds a
		// PostFavoriteRemoveClickListener for this position and post. The popup closes as the
		// dialog opens.
		deleteFavorateTv.setOnClickListener(v -> {
			new DDAlertDialog.Builder(mActivity).setTitle("提示").setMessage("确认要移除该帖子吗？").
					setLeftButton("确定", new PostFavoriteRemoveClickListener(this, position, data))
					.setRightButton("取消", null).show();
			popupWindow.dismiss();
		});

		rootView.findViewById(R.id.report_tv).setOnClickListener(v -> {
			showReportPopup(data, v);
			popupWindow.dismiss();
		});
		rootView.findViewById(R.id.cancel_tv).setOnClickListener(v -> popupWindow.dismiss());
		addAlbumTv.setOnClickListener(v -> {
			AdminUtil.postAddToAlbum(mActivity, data);
			popupWindow.dismiss();
		});

		popupWindow.show();
	}
	
	private void showReportPopup(final PostData data, View v) {
		// No report popup is shown for a post without media, although the report itself sends only
		// the post id.
		if (mActivity == null || data == null || data.getMedia() == null || data.getMedia().size() == 0) {
			return;
		}

		View rootView = View.inflate(mActivity, R.layout.wallpaperdd_report_popup, null);
		final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity).
				setContentView(rootView).build();
		popupWindow.show();

		final TextView eroticismTv = (TextView) rootView.findViewById(R.id.eroticism_tv);
		final TextView politicsTv = (TextView) rootView.findViewById(R.id.politics_tv);
		final TextView vulgarTv = (TextView) rootView.findViewById(R.id.vulgar_tv);
		final TextView rubbishTv = (TextView) rootView.findViewById(R.id.rubbish_tv);

		// The first reason starts selected and the code starts at 0 to match, so submitting
		// without a choice reports reason 0.
		eroticismTv.setSelected(true);
		// A one-element array lets the anonymous listener change the chosen code, because a
		// captured local must be effectively final.
		final int[] code = new int[] {0};
        View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the reason that is already selected does nothing. Otherwise all four
				// are cleared and only the clicked one is selected, so exactly one stays selected.
				if (v.isSelected()) {
					return;
				}
				eroticismTv.setSelected(false);
				politicsTv.setSelected(false);
                vulgarTv.setSelected(false);
                rubbishTv.setSelected(false);
                v.setSelected(true);

                // Reason codes run from 0 to 3 in the order the four options are declared above.
                switch (v.getId()) {
                    case R.id.eroticism_tv:
                        code[0] = 0;
                        break;
                    case R.id.politics_tv:
                        code[0] = 1;
                        break;
                    case R.id.vulgar_tv:
                        code[0] = 2;
                        break;
                    case R.id.rubbish_tv:
                        code[0] = 3;
                        break;
                }
			}
		};
		eroticismTv.setOnClickListener(clickListener);
		politicsTv.setOnClickListener(clickListener);
		vulgarTv.setOnClickListener(clickListener);
		rubbishTv.setOnClickListener(clickListener);

		rootView.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report type follows res: POST maps to illegal_post, PIC and VIDEO to
				// illegal, and COMMENT to illegal_cmt. Any other kind sends nothing, but the popup
				// still closes.
				String type = "illegal";
				switch (res) {
					case POST:
						type = "illegal_post";
						break;
					case PIC:
					case VIDEO:
						type = "illegal";
						break;
					case COMMENT:
						type = "illegal_cmt";
						break;
					default:
						type = null;
				}
				if (type != null) {
					// A false result from reportIllegal is shown to the user as an
					// already-reported message.
					if (ReportIllegalController.reportIllegal(type, data.getId(), code[0])) {
						ToastUtil.showShort("举报完成");
					} else {
						ToastUtil.showShort("您已经举报过这个帖子");
					}
				}
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Follow click handler for a row. It ignores a button that is already selected and sends a
	 * logged-out user to login. Otherwise it marks the button selected and the suid as loading
	 * before notifying the listener, so a second tap during the request is ignored.
	 */
	private static class AttentionClickListener implements View.OnClickListener {
		final PostListAdapter adapter;
		final ImageView view;
		final UserData data;
		final int position;
		AttentionClickListener(PostListAdapter a, ImageView v, UserData d, int p) {
			adapter = a;
			view = v;
			data = d;
			position = p;
		}
		@Override
		public void onClick(View v) {
			if (v.isSelected()) {
				return;
			}
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(adapter.mActivity);
				return;
			}
			if (adapter.attentionClickListener != null) {
				view.setSelected(true);
				adapter.addAttentionLoading(data.getSuid());
				adapter.attentionClickListener.onAttentionClick(data.getSuid(), position);
			}
		}
	};

	private static class CommentClickListener implements View.OnClickListener {
		final PostListAdapter adapter;
		final int position;
		final PostData data;
		CommentClickListener(PostListAdapter a, int p, PostData d) {
			adapter = a;
			position = p;
			data = d;
		}

		@Override
		public void onClick(View v) {
			// With no comment listener set, the click does nothing.
			if (adapter.commentClickListener != null) {
				adapter.commentClickListener.onCommentClick(v, position, data);
			}
		}
	}
}
