/*
 * Shows a paged, refreshable list of the accounts a given user follows. The list is a
 * UserAttentionList taken from WallpaperListManager, keyed by type, user id and token. The base
 * list fragment drives loading, and this class supplies the list, adapter, layout and empty view.
 * It adds an unfollow flow behind a confirmation dialog and reacts to add and delete events sent
 * through EventManager. It registers for those events in initViews and unregisters in
 * onDestroyView.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserAttentionAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.home.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

public class UserAttentionFragment extends WallpaperBaseListFragment<UserAttentionList, UserAttentionAdapter>
		implements Observer {
	/**
	 * Argument keys written by newInstance and read back in getList.
	 */
	private static final String KEY_USER_ID = "key_user_id";
	private static final String KEY_USER_TOKEN = "key_user_token";

	private int userId;
	private String userToken;
	/**
	 * Set when the first refresh starts and cleared after the first non-cache result, so the extra
	 * refresh in onSuccessRetrieveData runs at most once for each start.
	 */
	private boolean pendingInitialRefresh = false;

	/**
	 * Id and token travel in the arguments so they are there again when the fragment is recreated.
	 */
	public static UserAttentionFragment newInstance(int userId, String userToken) {
		Bundle args = new Bundle();
		args.putInt(KEY_USER_ID, userId);
		args.putString(KEY_USER_TOKEN, userToken);
		UserAttentionFragment fragment = new UserAttentionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mAdapter.setOnAttentionClickListener(new AttentionClickListener());
		// Swaps the load-more footer for the shared "no end" layout by overriding getLayoutId.
		setLoadMoreView(new SimpleLoadMoreView(){
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});

		// The empty view is inflated with no parent, and its text view sends the user to the
		// community tab through ToCommunityClickListener.
		View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_user_message_empty, null);
		View toOterFragment = emptyView.findViewById(R.id.empty_tv);
		toOterFragment.setOnClickListener(new ToCommunityClickListener());
		setEmptyView(emptyView);

		// Each registration here is paired with an unregister in onDestroyView.
		EventManager.getInstance().registerEvent("event_user_attention_add", this);
		EventManager.getInstance().registerEvent("event_user_attention_delete", this);
	}

	@Override
	protected void onActivityCreatedRetrieveData() {
		pendingInitialRefresh = true;
		startRefreshing();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
		EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
		super.onItemClick(view, viewHolder, position);

		UserAttentionData data = mList.getListData(position);
		// A null item ends the click without navigating.
		if (data == null) return;
		// Builds a minimal UserData from the row so the detail screen gets its id, name and
		// avatar. The picture URL is set on both pic and picurl.
		UserData userData = new UserData();
		userData.setSuid(data.getSuid());
		userData.setName(data.getUname());
		userData.setPic(data.getPicurl());
		userData.setPicurl(data.getPicurl());
		UserDetailActivity.start(mActivity, userData);
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected void onLoadMoreFailedClick() {
		if (mList == null) return;
		// A retry from the load-more failure footer forces a fresh fetch on the same list.
		mList.forceRetrieveData();
	}

	@Override
	protected void onSuccessRetrieveData(boolean isCache) {
		super.onSuccessRetrieveData(isCache);
		// Cache results return early, so only a non-cache result decides the follow-up refresh.
		if (isCache) return;
		// Example: the first refresh comes back from the network while pendingInitialRefresh is
		// true, so one more refresh starts. The flag is then cleared, so the second result does
		// not start a third.
		if (pendingInitialRefresh && mList.isFromNet()) {
			startRefreshing();
		}
		pendingInitialRefresh = false;
	}

	@Override
	protected UserAttentionAdapter getAdapter() {
		return new UserAttentionAdapter(mActivity, mList);
	}

	@Override
	protected UserAttentionList getList() {
		// Without arguments there is no id or token, and null is returned as the list.
		if (getArguments() == null) return null;
		userId = getArguments().getInt(KEY_USER_ID);
		userToken = getArguments().getString(KEY_USER_TOKEN);
		// The unfollow success handler makes the same manager call with the logged-in user's id
		// and token.
		return WallpaperListManager.getInstance().getUserAttentionList(UserAttentionList.TYPE_USER_ATTENTION,
				userId, userToken);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_attention;
	}

	@Override
	protected WallpaperddNativeAd getWallpaperddNativeAd() {
		// No native ad is placed in this list.
		return null;
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// Both branches act only when the event's type, user id and token match this list. A null
		// list token matches any token; otherwise the tokens are compared ignoring case.
		if ("event_user_attention_add".equalsIgnoreCase(arg.getEventName())) {
			if (mAdapter == null || mList == null) return;
			if (arg.getBundle() == null) return;
			int position = arg.getBundle().getInt("key_position");
			int userId = arg.getBundle().getInt("key_user_id");
			int type = arg.getBundle().getInt("key_type");
			String utoken = arg.getBundle().getString("key_user_token");
			if (mList.getType() != type) return;
			if (mList.getUserId() != userId) return;
			if (mList.getUtoken() != null && !StringUtils.equalsIgnoreCase(mList.getUtoken(), utoken))
				return;
			// For an add event the list itself is not touched here. The empty view is hidden only
			// if the list already has rows.
			if (position < 0) return;
			if (mList.getListSize() > 0) {
				mEmptyFl.setVisibility(View.GONE);
			}
		} else if ("event_user_attention_delete".equalsIgnoreCase(arg.getEventName())) {
			if (mAdapter == null || mList == null) return;
			if (arg.getBundle() == null) return;
			int position = arg.getBundle().getInt("key_position");
			int type = arg.getBundle().getInt("key_type");
			int userId = arg.getBundle().getInt("key_user_id");
			String utoken = arg.getBundle().getString("key_user_token");
			if (mList.getType() != type) return;
			if (mList.getUserId() != userId) return;
			if (mList.getUtoken() != null && !StringUtils.equalsIgnoreCase(mList.getUtoken(), utoken))
				return;
			if (mList != null) {
				// A matching delete event makes the whole list refetch instead of removing one row
				// in place.
				mList.forceRetrieveData();
			}
		}
	}

	private class AttentionClickListener implements UserAttentionAdapter.OnAttentionClickListener {
		@Override
		public void onAttentionClick(TextView attentionTxt, ProgressBar progressBar,
									 final int position, final UserAttentionData userData) {
			// Rapid repeat taps, and rows already in either loading state, are ignored, so each
			// row has at most one request from here at a time.
			if (CommonUtils.isFastClick()) return;
			if (attentionTxt == null || progressBar == null) return;
			if (userData.getTemp().equalsIgnoreCase("attention_status_loading_add") ||
					userData.getTemp().equalsIgnoreCase("attention_status_loading_delete"))
				return;

			new DDAlertDialog.Builder(mActivity)
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.setMessage("您确定要取消关注吗？")
					.setLeftButton("确定", new DDAlertDialog.OnClickListener() {
						@Override
						public void onClick(DDAlertDialog dialog) {
							// The row is marked as loading and redrawn with a payload, so only its
							// attention view is rebound while the request runs.
							userData.setTemp("attention_status_loading_add");
							if (mAdapter != null) {
								mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
							}
							// Sends the unfollow for the row's suid. The dialog is dismissed right
							// after the request is queued, without waiting for the reply.
							AppDepend.Ins.provideDataManager().deleteUserAttention(userData.getSuid())
									.enqueue(new HttpCallback<Void>() {
										@Override
										public void onFail(String errStr, int errCode) {
											// On failure the row leaves the loading state and is
											// redrawn. The server's message is shown when it is
											// not empty, and a fixed toast otherwise.
											userData.setTemp("attention_status_loading_none");
											if (mAdapter != null) {
												mAdapter.notifyItemChanged(position, "payloads_notify_attention_view");
											}
											if (StringUtils.isEmpty(errStr)) {
												ToastUtil.showShort("取消关注失败");
											} else {
												ToastUtil.showShort(errStr);
											}
										}

										@Override
										public void onSuccess(ApiResponse<Void> response) {
											// On success the row is marked as not followed, and
											// its suid is deleted from the list the manager holds
											// for the logged-in user.
											userData.setTemp("attention_status_loading_none");
											userData.setIs_followee(false);

											UserData loginData = WallpaperLoginUtils.getInstance().getUserData();
											WallpaperListManager.getInstance()
													.getUserAttentionList(UserAttentionList.TYPE_USER_ATTENTION,
															loginData.getSuid(), loginData.getUtoken())
													.deleteData(userData.getSuid());

											ToastUtil.showShort("已取消关注");
										}
									});
							dialog.dismiss();
						}
					})
					.setRightButton("取消", null)
					.show();
		}
	}

	private class ToCommunityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Switches the main screen's bottom bar. If that returns a CommunityHomeFragment, its
			// tab is changed too. Both steps are skipped when there is no MainActivity instance.
			MainActivity mainActivity = MainActivity.getInstance();
			Fragment fragment = null;
			if (mainActivity != null) {
				fragment = mainActivity.changeBottom(5);
			}
			if (fragment instanceof CommunityHomeFragment) {
				((CommunityHomeFragment) fragment).changeTab(114);
			}

			if (mActivity != null) {
				// When the host is some other activity, that activity is closed.
				if (!(mActivity instanceof MainActivity)) {
					mActivity.finish();
				}
			}
		}
	}
}
