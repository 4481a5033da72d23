/*
 * Shows a refreshable, load-more list of one message type for one user. All settings travel in the
 * fragment arguments written by newInstance. The list object comes from WallpaperListManager,
 * keyed by user id and message type, and the adapter wraps it. Becoming visible clears that type's
 * new-message flag and, inside UserMessageActivity, hides the dot on this fragment's tab.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.view.View;

import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserMessageAdapter;
import com.soldaren.wallpaper.list.UserMessageList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

/**
 * One kind of user message (0 interaction, 1 followed users' posts, 2 system notices) for one
 * user. Showing the list marks that kind as read.
 */
public class UserMessageFragment extends WallpaperBaseListFragment<UserMessageList, UserMessageAdapter> {
	/**
	 * Argument keys; only newInstance writes them.
	 */
	private static final String KEY_MSG_TYPE = "key_msg_type";
	private static final String KEY_USER_ID = "key_user_id";
	private static final String KEY_TAB_INDEX = "key_tab_index";
	private static final String KEY_PAGE_NAME = "key_page_name";

	public static UserMessageFragment newInstance(int msgType, int userId, int tabIndex, String pageName) {
		Bundle args = new Bundle();
		args.putInt(KEY_MSG_TYPE, msgType);
		args.putInt(KEY_USER_ID, userId);
		args.putInt(KEY_TAB_INDEX, tabIndex);
		args.putString(KEY_PAGE_NAME, pageName);
		UserMessageFragment fragment = new UserMessageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Without arguments both getters fall back to 0, which is the interaction type and the first
	 * tab.
	 */
	int getMsgType() {
		return getArguments() == null ? 0 : getArguments().getInt(KEY_MSG_TYPE);
	}

	int getTabIndex() {
		return getArguments() == null ? 0 : getArguments().getInt(KEY_TAB_INDEX);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Uses common_no_end_load_more_view as the load-more footer layout for this list.
		setLoadMoreView(new SimpleLoadMoreView() {
			@Override
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});
		// A missing page name falls back to "用户消息" as the log name for media clicks.
		String pageName = getArguments() == null ? null : getArguments().getString(KEY_PAGE_NAME);
		mAdapter.setMediaClickListener(new CommonMediaClickListener().setLogName(pageName == null ? "用户消息" : pageName));
		mAdapter.setUserHeadClickListener(new CommonUserHeadClickListener());

		// The empty view is inflated without a parent and handed to the base list to show when
		// there are no messages.
		View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_user_message_empty, null);
		setEmptyView(emptyView);
	}

	@Override
	protected void onActivityCreatedRetrieveData() {
		// Loads as soon as the activity is created instead of waiting for a pull.
		startRefreshing();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 看到该类消息即视为已读
		if (isVisibleToUser) {
			// The flag is cleared even when the host is not UserMessageActivity. The instanceof
			// test is also false when mActivity is still null, so the dot is then left alone.
			WallpaperLoginUtils.getInstance().clearNewMessage(getMsgType());
			if (mActivity instanceof UserMessageActivity) {
				((UserMessageActivity) mActivity).showDot(getTabIndex(), false);
			}
		}
	}

	/**
	 * 再次点击所在的底部标签时刷新
	 */
	public void reClick() {
		// Restarts the same refresh used on creation.
		startRefreshing();
	}

	@Override
	protected UserMessageList getList() {
		// Without arguments there is no user id, so no list is returned.
		if (getArguments() == null) {
			return null;
		}
		// The manager is asked for the list of this user and message type.
		return WallpaperListManager.getInstance().getUserMessageList(getArguments().getInt(KEY_USER_ID), getMsgType());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_message;
	}

	@Override
	protected UserMessageAdapter getAdapter() {
		return new UserMessageAdapter(mActivity, mList);
	}

	@Override
	protected WallpaperddNativeAd getWallpaperddNativeAd() {
		// No native ads are mixed into the message list.
		return null;
	}

	@Override
	protected boolean isCanRefresh() {
		// Both pull-to-refresh and load-more are enabled for messages.
		return true;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}
}
