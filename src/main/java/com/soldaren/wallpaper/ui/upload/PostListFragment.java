/*
 * Shows one post feed in a refreshable, paginated list, and opens a post's detail page when a row
 * or its comment button is tapped. getList reads the list id and label from the arguments set by
 * newInstance and fetches a PostList from WallpaperListManager. The id then picks the hot or
 * latest labels used for the ad and for click logging. initViews wires the adapter's row listeners
 * and subscribes to five post events, and onDestroyView drops those subscriptions. update matches
 * each event's post id against the loaded rows and redraws only that row with a payload. onRefresh
 * chooses between a real-time refresh and a full reload.
 */
package com.soldaren.wallpaper.ui.upload;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.PostListAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.PostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddPostNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

/**
 * 帖子列表
 */

@StatisticsPage(value = "社区_${mLabel}")
public class PostListFragment extends WallpaperBaseListFragment<PostList, PostListAdapter>
		implements MainActivity.BottomFragmentSwitchInter, Observer {
	/**
	 * Argument keys written by newInstance and read back in getList.
	 */
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_LABEL = "key_label";

	/**
	 * Stays 0 until getList runs. It is compared with LID_POST_HOT_LIST to pick labels and with
	 * the list id carried by detail-update events.
	 */
	private int listId;
	String mLabel;

	/**
	 * Stores the list id and label in the arguments for getList; a non-positive id is replaced
	 * there by 107.
	 */
	public static PostListFragment newInstance(int listId, String label) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_LIST_ID, listId);
		bundle.putString(KEY_LABEL, label);

		PostListFragment fragment = new PostListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_upload_list;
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
		// Any listId other than the hot list id gets the latest-posts label.
		return new WallpaperddPostNativeAd(listId == WallpaperListManager.LID_POST_HOT_LIST
				? "最热帖子"
				: "最新帖子"
		);
	}

	@Override
	protected PostListAdapter getAdapter() {
		return new PostListAdapter(mActivity, mList);
	}

	@Override
	protected void initViews() {
		addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("帖子列表"));
		mAdapter.setOnItemMediaClickListener(
				new CommonMediaClickListener().setLogName(listId == WallpaperListManager.LID_POST_HOT_LIST
						? "最热帖子"
						: "最新帖子"));
		mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
		// Tapping a row's comment button leads to the same detail page as tapping the row itself.
		mAdapter.setOnItemCommentClickListener(new CommentClickListener());
		mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
		mAdapter.setOnItemAttentionClickListener(new CommonAttentionClickListener());
		mAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());

		// These registrations are paired one to one with the unregister calls in onDestroyView, so
		// any event name added or removed must change in both places.
		EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_post_adddissnum", this);
		EventManager.getInstance().registerEvent("event_comment_add", this);
		EventManager.getInstance().registerEvent("event_share_success", this);
		EventManager.getInstance().registerEvent("event_update_res_detail", this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_comment_add", this);
		EventManager.getInstance().unregisterEvent("event_share_success", this);
		EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
	}

	@Override
	protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(v, holder, position);

		// Positions beyond the loaded rows return early, so nothing is logged and no detail page
		// opens for them.
		if (null == mList || mList.getListSize() <= position) {
			return;
		}

		String logName = listId == WallpaperListManager.LID_POST_HOT_LIST
				? "最热帖子"
				: "最新帖子";

		BaseUmengEvent.logClickListItem(logName);

		// Also reports the click to the server, passing no callback for the response.
		AppDepend.Ins.provideDataManager().logClickListItem(logName).enqueue(null);

		// The detail page receives the post at this position, this feed's list id and the POST
		// comment type.
		PostDetailActivity.start(mActivity, mList.getListData(position), listId, CommentList.COMMENT_TYPE.POST);
	}

	@Override
	protected void onRefresh() {
		// A server config flag, false by default, forces a real-time refresh every time; otherwise
		// the stored last upload time decides.
		boolean isRealtime = ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("refresh_realtime_postlist"), false);
		if (isRealtime) {
			// No refresh starts while the list is already fetching.
			if (null != mList && !mList.isRetrieving()) {
				mList.forceRealtime();
			}
		} else {
			long time = SPUtil.loadPrefLong(CommonUtils.getAppContext(), "pref_upload_last_time", 0);
			if (null != mList && !mList.isRetrieving()) {
				// 10 * 60 * 1000 is 600000 ms, or ten minutes. A stored time 11 minutes old gives
				// a full reload and one 5 minutes old gives a real-time refresh. The default of 0
				// always counts as older than ten minutes.
				if (System.currentTimeMillis() - time > 10 * 60 * 1000) {
					mList.forceRetrieveData();
				} else {
					mList.forceRealtime();
				}
			}
		}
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
		// Praise and diss events carry the post id under key_praiseanddiss_id, where -1 marks it
		// as missing. Only the first row with that id is redrawn.
		if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
			if (null == mList || null == mAdapter) {
				return;
			}
			if (null == arg.getBundle()) {
				return;
			}
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (id < 0) {
				return;
			}
			for (int i = 0; i < mList.getListSize(); ++i) {
				if (null != mList.getListData(i) && mList.getListData(i).getId() == id) {
					// The payload names what changed, so the adapter can do a partial rebind
					// instead of a full one.
					mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
					return;
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
			if (null == mList || null == mAdapter) {
				return;
			}
			if (null == arg.getBundle()) {
				return;
			}
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (id < 0) {
				return;
			}
			for (int i = 0; i < mList.getListSize(); ++i) {
				if (null != mList.getListData(i) && mList.getListData(i).getId() == id) {
					mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
					return;
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
			if (null == arg.getBundle()) {
				return;
			}
			Bundle bundle = arg.getBundle();
			// A missing key_comment_id reads as 0 and then matches only a post whose id is 0.
			int id = bundle.getInt("key_comment_id");
			String type = bundle.getString("key_comment_type");
			if (null == type) {
				return;
			}
			// valueOf needs an exact COMMENT_TYPE constant name and throws on any other string.
			// Only POST comments touch this feed.
			if (CommentList.COMMENT_TYPE.valueOf(type) == CommentList.COMMENT_TYPE.POST) {
				for (int i = 0; i < mList.getListSize(); ++i) {
					if (null != mList.getListData(i) && mList.getListData(i).getId() == id) {
						mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
						return;
					}
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
			if (null == arg.getBundle()) {
				return;
			}
			Bundle bundle = arg.getBundle();
			int id = bundle.getInt("key_share_id");
			String type = bundle.getString("key_share_type");
			if (null == type) {
				return;
			}
			// The share type string is compared case-insensitively with the POST share type.
			if (type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
				for (int i = 0; i < mList.getListSize(); ++i) {
					if (null != mList.getListData(i) && mList.getListData(i).getId() == id) {
						mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
						return;
					}
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
			if (null == arg.getBundle()) {
				return;
			}
			Bundle bundle = arg.getBundle();
			// Detail updates apply only when they come from the feed with this fragment's listId;
			// a missing key_list_id reads as 0.
			if (bundle.getInt("key_list_id") != listId) {
				return;
			}

			String type = bundle.getString("key_comment_type");
			if (null == type) {
				return;
			}
			if (CommentList.COMMENT_TYPE.valueOf(type) == CommentList.COMMENT_TYPE.POST) {
				// Rows are matched by the id of the post carried in key_data.
				PostData postData = bundle.getParcelable("key_data");
				if (null == postData) {
					return;
				}
				for (int i = 0; i < mList.getListSize(); ++i) {
					if (null != mList.getListData(i) && mList.getListData(i).getId() == postData.getId()) {
						mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
						return;
					}
				}
			}
		}
	}

	@Override
	protected PostList getList() {
		listId = getArguments().getInt(KEY_LIST_ID);
		mLabel = getArguments().getString(KEY_LABEL);
		// A missing or non-positive argument falls back to list id 107, and listId keeps that
		// value.
		if (listId <= 0) {
			listId = 107;
		}

		// The manager is given the id and label, and its result is cast to PostList, so the id
		// must name a post list.
		return (PostList) WallpaperListManager.getInstance().getWallpaperList(listId, null, null, mLabel);
	}

	/**
	 * Sends a comment-button tap to onItemClick with no view holder, so it logs the click and
	 * opens the detail page just as a row tap does.
	 */
	private class CommentClickListener implements PostListAdapter.OnItemCommentClickListener {
		@Override
		public void onCommentClick(View view, int pos, PostData data) {
			PostListFragment.this.onItemClick(view, null, pos);
		}
	}
}
