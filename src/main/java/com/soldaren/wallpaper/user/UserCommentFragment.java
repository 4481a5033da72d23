/*
 * Shows a refreshable, load-more list of comments for one user id and, when a row is tapped,
 * fetches the item that comment targets and opens the matching detail screen. The user id goes
 * into the fragment arguments in newInstance and is read back in getList to get the shared list
 * from WallpaperListManager. Each tap picks one of four fetches, shows one blocking progress
 * dialog, and passes the response to a callback that dismisses the dialog before starting an
 * activity. Delete taps ask for confirmation, call the server, then remove the row locally and
 * rebind the remaining rows.
 */
package com.soldaren.wallpaper.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserCommentAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserCommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.upload.CommentDetailActivity;
import com.soldaren.wallpaper.ui.upload.PostDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

public class UserCommentFragment extends WallpaperBaseListFragment<UserCommentList, UserCommentAdapter> {
	/**
	 * Argument key written by newInstance and read by getList with getInt, so a bundle without it
	 * yields user id 0.
	 */
	private static final String USER_ID_KEY = "key_server_userid";
	/**
	 * At most one fetch dialog exists: showProgressDialog creates it lazily and
	 * dismissProgressDialog nulls it, so the next tap builds a fresh one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * The id travels in the arguments bundle rather than a field, so getList can read it again
	 * whenever the list is requested.
	 */
	public static UserCommentFragment newInstance(int userid) {
		Bundle args = new Bundle();
		args.putInt(USER_ID_KEY, userid);
		UserCommentFragment fragment = new UserCommentFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// A 7dp gap between rows, converted to pixels for the decoration.
		addItemDecoration(new LinearItemDecoration(CommonUtils.dip2px(7.0F)));
		setLoadMoreView(new SimpleLoadMoreView(){
			@Override
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});

		// Delete taps go through the confirmation flow in DeleteClickListener; avatar taps use the
		// shared head-click handler.
		mAdapter.setOnDeleteClickListener(new DeleteClickListener());
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener());

	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
		super.onItemClick(view, vh, position);
		// The click is logged twice, once as an analytics event and once to the server with a null
		// callback, so that result is ignored.
		BaseUmengEvent.logClickListItem("用户评论");
		AppDepend.Ins.provideDataManager().logClickListItem("用户评论").enqueue(null);

		CommentData comment = mList.getListData(position);
		// A missing item ends the click before any dialog or request.
		if (comment == null) {
			return;
		}

		// Targets are tested in a fixed order (post, video, pic, comment) and only the first
		// non-null one is fetched. Videos and pics share MediaDetailCallback. If no target is set,
		// no dialog appears and nothing opens.
		if (comment.getTo_post() != null) {
			showProgressDialog();
			AppDepend.Ins.provideDataManager().getPostResDetail(comment.getTo_post().getTo_post_id()).enqueue(new
					PostDetailCallback());
		} else if (comment.getTo_video() != null) {
			showProgressDialog();
			AppDepend.Ins.provideDataManager().getVideoResDetail(comment.getTo_video().getTo_video_id()).enqueue(new MediaDetailCallback());
		} else if (comment.getTo_pic() != null) {
			showProgressDialog();
			AppDepend.Ins.provideDataManager().getPicResDetail(comment.getTo_pic().getTo_pic_id()).enqueue(new MediaDetailCallback());
		} else if (comment.getTo_comment() != null) {
			showProgressDialog();
			AppDepend.Ins.provideDataManager().getCommentResDetail(comment.getTo_comment().getTo_comment_id()).enqueue(new
					CommentDetailCallback());
		}
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected UserCommentAdapter getAdapter() {
		return new UserCommentAdapter(mActivity, mList);
	}

	@Override
	protected UserCommentList getList() {
		if (getArguments() == null) {
			return null;
		}
		int userid = getArguments().getInt(USER_ID_KEY);
		// The same user id always maps to the manager's list for that user.
		return WallpaperListManager.getInstance().getUserCommentList(userid);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_comment;
	}

	@Override
	protected WallpaperddNativeAd getWallpaperddNativeAd() {
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears any fetch dialog so it is not left on screen after the view is destroyed while a
		// request is still pending.
		dismissProgressDialog();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showProgressDialog() {
		if (mActivity == null) {
			return;
		}

		// A second tap before the first response reuses the showing dialog, so one dismiss in any
		// callback clears it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setTitle("");
			progressDialog.setMessage("正在获取资源，请稍候...");
			progressDialog.show();
		}
	}

	private class CommentDetailCallback implements HttpCallback<CommentData> {

		@Override
		public void onFail(String errorString, int errorCode) {
			dismissProgressDialog();
			// The server text is shown only when it contains the word for deleted; any other
			// failure, including a null message, gets the generic toast.
			if (errorString != null && errorString.contains("删除")) {
				ToastUtil.showShort(errorString);
			} else {
				ToastUtil.showShort("打开页面失败");
			}
		}

		@Override
		public void onSuccess(ApiResponse<CommentData> response) {
			dismissProgressDialog();
			// The dialog is dismissed before this check so it clears even when the fragment no
			// longer has an activity.
			if (mActivity == null) {
				return;
			}
			CommentData data = response.getData();

			// type, res_id and resSuid come from whichever target the fetched comment has, in the
			// same order as onItemClick. Ids that convertToInt cannot parse become 0, e.g. "42"
			// gives 42 and "abc" gives 0. With no target, res_id and resSuid stay -1 and type
			// stays null.
			CommentList.COMMENT_TYPE type = null;
			int res_id = -1;
			int resSuid = -1;
			if (data.getTo_post() != null) {
				res_id = ConvertUtil.convertToInt(data.getTo_post().getTo_post_id(), 0);
				if (data.getTo_post().getUser() != null) {
					resSuid = data.getTo_post().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.POST;
			} else if (data.getTo_video() != null) {
				res_id = ConvertUtil.convertToInt(data.getTo_video().getTo_video_id(), 0);
				if (data.getTo_video().getUser() != null) {
					resSuid = data.getTo_video().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.VIDEO;
			} else if (data.getTo_pic() != null) {
				res_id = ConvertUtil.convertToInt(data.getTo_pic().getTo_pic_id(), 0);
				if (data.getTo_pic().getUser() != null) {
					resSuid = data.getTo_pic().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.PIC;
			} else if (data.getTo_comment() != null) {
				res_id = ConvertUtil.convertToInt(data.getTo_comment().getTo_comment_id(), 0);
				if (data.getTo_comment().getUser() != null) {
					resSuid = data.getTo_comment().getUser().getSuid();
				}
				type = CommentList.COMMENT_TYPE.COMMENT;
			}

			// The list id tells the detail screen which list it was opened from; the fetched
			// comment is passed along whole.
			CommentDetailActivity.start(mActivity, WallpaperListManager.LID_USER_COMMENT_LIST, type,
					res_id, resSuid, data, true);
		}
	}

	private class MediaDetailCallback implements HttpCallback<MediaData> {

		@Override
		public void onFail(String errorString, int errorCode) {
			dismissProgressDialog();
			// An empty or missing message falls back to the generic failure toast.
			if (StringUtils.isEmpty(errorString)) {
				ToastUtil.showShort("打开页面失败");
			} else {
				ToastUtil.showShort(errorString);
			}
		}

		@Override
		public void onSuccess(ApiResponse<MediaData> response) {
			dismissProgressDialog();
			if (mActivity == null) {
				return;
			}

			// Media data is converted to PostData for the post detail screen; getVideo() equal to
			// 1 picks VIDEO and any other value picks PIC.
			PostDetailActivity.start(mActivity, ConvertUtil.convertToPostData(response.getData()),
					WallpaperListManager.LID_USER_COMMENT_LIST, response.getData().getVideo() == 1 ?
							CommentList.COMMENT_TYPE.VIDEO : CommentList.COMMENT_TYPE.PIC);
		}
	}

	private class PostDetailCallback implements HttpCallback<PostData> {

		@Override
		public void onFail(String errorString, int errorCode) {
			dismissProgressDialog();
			if (StringUtils.isEmpty(errorString)) {
				ToastUtil.showShort("打开页面失败");
			} else {
				ToastUtil.showShort(errorString);
			}
		}

		@Override
		public void onSuccess(ApiResponse<PostData> response) {
			dismissProgressDialog();
			if (mActivity == null) {
				return;
			}

			PostDetailActivity.start(mActivity, response.getData(),
					WallpaperListManager.LID_USER_COMMENT_LIST,
					CommentList.COMMENT_TYPE.POST);
		}
	}

	private class DeleteClickListener implements UserCommentAdapter.OnDeleteClickListener {

		@Override
		public void onDeleteClick(final int position, final CommentData comment) {
			// Any null here drops the tap without showing the confirmation dialog.
			if (comment == null || mList == null || mAdapter == null) {
				return;
			}

			new DDAlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("确认要删除该评论吗？")
					.setLeftButton("确定", new DDAlertDialog.OnClickListener() {
						@Override
						public void onClick(DDAlertDialog dialog) {
							// A local dialog, separate from the progressDialog field, so a delete
							// never clashes with a pending detail fetch.
							final ProgressDialog loadingDialog = new ProgressDialog(mActivity);
							loadingDialog.setMessage("删除中...");
							loadingDialog.setCancelable(false);
							loadingDialog.setCanceledOnTouchOutside(false);
							loadingDialog.show();
							// The request is asynchronous; the confirmation dialog closes right
							// after it is queued while the loading dialog stays up.
							AppDepend.Ins.provideDataManager().deleteComment(comment.getId()).enqueue(new
									                                                                          HttpCallback<String>() {
										@Override
										public void onFail(String errorString, int errorCode) {
											loadingDialog.dismiss();
											// The loading dialog is dismissed first; the failure
											// toast shows only if the adapter still exists.
											if (mAdapter == null) {
												return;
											}

											ToastUtil.showShort("删除失败！");
										}

										@Override
										public void onSuccess(ApiResponse<String> response) {
											if (mAdapter == null || mList == null) {
												return;
											}

											loadingDialog.dismiss();
											ToastUtil.showShort("删除成功！");
											// The comment is removed from the list before
											// notifying the adapter, using the position captured
											// when the delete button was tapped.
											mList.deleteData(comment);
											mAdapter.notifyDataItemRemoved(position);
											// Every remaining row is rebound with a delete
											// payload, and with a decoration payload only when
											// rows remain, so item spacing is recomputed after the
											// removal.
											mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(),
													"payloads_delete_data");
											if (mAdapter.getItemCount() > 0) {
												mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(),
														"payloads_notify_item_decoration");
											}

										}
									});
							dialog.dismiss();
						}
					})
					.setRightButton("取消", null)
					.show();
		}
	}
}
