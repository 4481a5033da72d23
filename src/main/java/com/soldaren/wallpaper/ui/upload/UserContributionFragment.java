/*
 * Shows a refreshable, paginated list of users taken from UserContribution. Tapping a row hands
 * that user to the shared head-click handler, and each row's follow button sends an add-follow
 * request. During that flow, the row data's temp field holds a status string: it is set to a
 * loading value before the request and reset when the request ends, and each change redraws the
 * row with the attention payload. Follow-add and follow-delete events redraw the follow view of
 * every loaded row. onDestroyView releases the list and drops the event subscriptions.
 */
package com.soldaren.wallpaper.ui.upload;

import android.os.Bundle;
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
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserContributionAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.UserContribution;
import com.soldaren.wallpaper.list.UserContributionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserContributionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

@StatisticsPage(value = "壁纸大V")
public class UserContributionFragment extends WallpaperBaseListFragment<UserContributionList, UserContributionAdapter>
		implements MainActivity.BottomFragmentSwitchInter, Observer {
	private static final String TAG = "UserContributionFragment";

	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_LABEL = "key_label";
	/**
	 * Stores the list id and title that getList later passes to UserContribution.
	 */
	public static UserContributionFragment newInstance(int cid, String title) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_LIST_ID, cid);
		bundle.putString(KEY_LABEL, title);
		UserContributionFragment fragment = new UserContributionFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_base_list;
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
	protected WallpaperddNativeAd getWallpaperddNativeAd() {
		return null;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mAdapter.setOnAttentionClickListener(new AttentionClickListener());

		EventManager.getInstance().registerEvent("event_user_attention_add", this);
		EventManager.getInstance().registerEvent("event_user_attention_delete", this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the list held by UserContribution when the views are destroyed; getList asks
		// for it again through userList.
		UserContribution.Ins.releaseList();

		EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
		EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
	}

	@Override
	protected UserContributionAdapter getAdapter() {
		return new UserContributionAdapter(mActivity, mList);
	}

	@Override
	protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(v, holder, position);

		if (null == mList) {
			return;
		}
		BaseUmengEvent.logClickListItem("壁纸大V");

		// Builds a minimal UserData from the row's id, name and picture for the head-click
		// handler.
		UserContributionData data = mList.getListData(position);
		UserData userData = new UserData();
		userData.setSuid(data.getSuid());
		userData.setName(data.getUname());
		userData.setPic(data.getPic());
		new CommonUserHeadClickListener()
				.setLogPage("用户贡献榜")
				.onUserHeadClick(mActivity, userData);
	}

	@Override
	protected UserContributionList getList() {
		// The id is passed on as it is, with no fallback for zero.
		int listId = getArguments().getInt(KEY_LIST_ID);
		String title = getArguments().getString(KEY_LABEL);

		return UserContribution.Ins.userList(listId, title);
	}

	@Override
	public void reClick() {
		// 回到顶部并刷新
		if (null != mRVScrollHelper) {
			mRVScrollHelper.moveToPosition(0);
		}
		startRefreshing();
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void update(Observable observable, EventInfo arg) {
		if ("event_user_attention_add".equalsIgnoreCase(arg.getEventName())
				|| "event_user_attention_delete".equalsIgnoreCase(arg.getEventName())) {
			if(null == mAdapter || null == mList) {
				return;
			}
			if (null == arg.getBundle()) {
				return;
			}

			// A missing key_position reads as 0. The position is only range-checked, and the
			// refresh then covers every loaded row with the attention payload.
			int position = arg.getBundle().getInt("key_position");
			if (position >= 0 && position < mList.getListSize()) {
				mAdapter.notifyItemRangeChanged(0, mList.getListSize(), "payloads_notify_attention_view");
			}
		}
	}

	/**
	 * Handles a follow tap. It filters out fast repeat taps, missing views, rows with a request in
	 * flight and logged-out users, then sends the follow request.
	 */
	private class AttentionClickListener implements UserContributionAdapter.OnAttentionClickListener {
		@Override
		public void onAttentionClick(TextView attentionView, ProgressBar progressBar, int pos, UserContributionData data) {
			// 关注
			if (CommonUtils.isFastClick()) {
				return;
			}

			if (null == attentionView || null == progressBar) {
				return;
			}

			// A loading status in the temp field means a request for this row is already running,
			// so further taps are ignored.
			if (data.getTemp().equalsIgnoreCase("attention_status_loading_add") ||
					data.getTemp().equalsIgnoreCase("attention_status_loading_delete")) {
				// 操作中
				return;
			}

			// Logged-out users are sent to the login screen and no request is sent.
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				// 未登录
				UserLoginActivity.start(mActivity);
				return;
			}

			int suid = WallpaperLoginUtils.getInstance().getUserData().getSuid();
			String token = WallpaperLoginUtils.getInstance().getUserData().getUtoken();
			// Loads the current user's follow list with argument 1 and reads its cache when
			// nothing is loaded, so isAttention has data to check against.
			UserAttentionList list = WallpaperListManager.getInstance().getUserAttentionList(1, suid, token);
			if (list.getListSize() == 0) {
				list.readCache();
			}

			// Only users not already followed get a request here.
			if (!list.isAttention(data.getSuid())) {
				// Marks the row as in flight before the request; the loading check above relies on
				// this to block duplicate taps.
				data.setTemp("attention_status_loading_delete");
				if (null != mAdapter) {
					mAdapter.notifyItemChanged(pos, "payloads_notify_attention_view");
				}

				AppDepend.Ins.provideDataManager().addUserAttention(data.getSuid()).enqueue(new HttpCallback<UserAttentionData>() {
					@Override
					public void onFail(String errorStr, int errCode) {
						// Clears the in-flight status so the button works again, redraws the row
						// and shows the server message or a default failure text.
						data.setTemp("attention_status_loading_none");
						if (errCode == -4 && null != mAdapter) {
							mAdapter.notifyItemChanged(pos, "payloads_notify_attention_view");
						}
						if (null != mAdapter) {
							mAdapter.notifyItemChanged(pos, "payloads_notify_attention_view");
						}

						if (StringUtils.isEmpty(errorStr)) {
							ToastUtil.showShort("关注失败");
						} else {
							ToastUtil.showShort(errorStr);
						}
					}

					@Override
					public void onSuccess(ApiResponse<UserAttentionData> response) {
						data.setTemp("attention_status_loading_none");
						UserData userData = WallpaperLoginUtils.getInstance().getUserData();
						// Marks the returned record as followed and adds it to the cached follow
						// list, so the next isAttention check for this user finds it.
						response.getData().setIs_followee(true);
						WallpaperListManager.getInstance().getUserAttentionList(1, userData.getSuid(), userData.getUtoken())
								.addData(response.getData());

						if (null != mAdapter) {
							mAdapter.notifyItemChanged(pos, "payloads_notify_attention_view");
						}
						ToastUtil.showShort("已关注");
					}
				});
			}
		}
	}
}
