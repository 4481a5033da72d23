/*
 * A refreshable, paged grid of video wallpapers built on a list base class that calls hook methods
 * such as getList, getAdapter, getLayoutId and initViews. getList reads the list id, sort and
 * resource types, label and page name from the arguments, then fetches the WallpaperList from the
 * list manager and sizes its pages from a server-configured column count. initViews uses that same
 * static column count for the grid. A voice button toggles the video wallpaper service's sound and
 * stays in sync through an event subscription held from initViews to onDestroyView. Item clicks
 * log statistics and open the detail screen; long clicks by a logged-in admin hand the item to an
 * admin helper instead.
 */
package com.soldaren.wallpaper.video;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.VideoListAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddVideoNativeAd;

@StatisticsPage("视频桌面_${mLabel}")
public class LiveWallpaperListFragment extends WallpaperBaseListFragment<WallpaperList, VideoListAdapter>
		implements MainActivity.BottomFragmentSwitchInter, Observer {

	public static final String KEY_HAS_AD = "key_has_ad";
	public static final String KEY_PAGE_NAME = "key_page_name";
	public static final String KEY_LIST_ID = "key_list_id";
	public static final String KEY_SORT_TYPE = "key_sort_type";
	public static final String KEY_RES_TYPE = "key_res_type";
	public static final String KEY_LABEL = "key_label";
	/**
	 * A mutable static that getList overwrites from server config, so all instances share the most
	 * recent value.
	 */
	public static int VIDEO_LIST_COLUMN = 3;
	public static final float VIDEO_PIC_SCALE = 0.656f;

	/**
	 * Also the fallback when the arguments hold no list id or zero.
	 */
	private int listId = 106;
	private String mPageName = null;
	private WallpaperList.ESortType sortType = WallpaperList.ESortType.SORT_NO_USE;
	/**
	 * With any arguments present, getList replaces this with the parsed type or RES_VIDEO, so
	 * RES_IMAGE is kept only when there are no arguments.
	 */
	private WallpaperList.EResType resType = WallpaperList.EResType.RES_IMAGE;
	private String mLabel = null;

	private ImageView voiceButton;
	private boolean hasAd = false;

	public static LiveWallpaperListFragment newInstance(boolean hasAd, String pageName) {
		Bundle args = new Bundle();
		args.putBoolean(KEY_HAS_AD, hasAd);
		args.putString(KEY_PAGE_NAME, pageName);
		LiveWallpaperListFragment fragment = new LiveWallpaperListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Re-reads the ad flag on each call, and null means no ad. mPageName is set in getList, so it
	 * is still null if getList has not run yet.
	 */
	@Override
	protected WallpaperddNativeAd getWallpaperddNativeAd() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			hasAd = arguments.getBoolean(KEY_HAS_AD);
		}
		if (!hasAd) {
			return null;
		}

		return new WallpaperddVideoNativeAd(mPageName);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setLayoutManager(new GridLayoutManager(mActivity, VIDEO_LIST_COLUMN));
		addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1), CommonUtils
				.dip2px(1)));
		mAdapter.setOnUserHeadClickListener(
				new CommonUserHeadClickListener().setLogPage("视频桌面列表"));

		voiceButton = mView.findViewById(R.id.voice_iv);
		// The initial state mirrors the current wallpaper sound setting, and update() re-reads it
		// whenever the voice event fires.
		voiceButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isHasVoice());
		voiceButton.setOnClickListener(new VoiceToggleListener());

		// Paired with the unregister in onDestroyView, so a recreated view does not leave a stale
		// observer registered.
		EventManager.getInstance().registerEvent("event_autochangelivewallpaper_voice_changed",
												 this);
	}

	@Override
	public void onDestroyView() {
		EventManager.getInstance().unregisterEvent("event_autochangelivewallpaper_voice_changed",
												   this);
		super.onDestroyView();
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(view, holder, position);

		if (mList == null) {
			return;
		}
		BaseData data = mList.getListData(position);
		// Rows that are not video data are ignored after the base class has handled the click.
		if (!(data instanceof VideoData)) {
			return;
		}

		BaseUmengEvent.logClickListItem("视频桌面");
		BaseUmengEvent.logClickListItem("视频桌面_" + mLabel);
		AppDepend.Ins.provideDataManager().logClickListItem("视频桌面").enqueue(null);
		// Opens the detail screen at the clicked position of this list; the final flag is true
		// only when listId is 28.
		WallpaperActivity_V2.start(mActivity, mList.getListID(), position, null, null,
								   sortType.toString(), resType.toString(), mLabel,
								   listId == 28);
	}

	@Override
	protected boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
		// Only for a logged-in admin with a loaded list is the long click consumed here; in every
		// other case the base class decides.
		if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
			if (mList != null) {
				AdminUtil.dataAddToList(mActivity, mList.getListData(position));
				return true;
			}
		}

		return super.onItemLongClick(view, holder, position);
	}

	@Override
	public void reClick() {
		// Tapping the bottom tab again refreshes the list.
		startRefreshing();
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		// The event payload is ignored; the button simply re-reads the shared sound setting.
		if (voiceButton != null) {
			voiceButton.setSelected(CurrentLiveWallpaperParamsData.getInstance().isHasVoice());
		}
	}

	@Override
	protected VideoListAdapter getAdapter() {
		return new VideoListAdapter(mActivity, mList);
	}

	@Override
	protected WallpaperList getList() {
		// Falls back to 3 when the config value cannot be converted; a config value of "4" gives 4
		// columns and a page size of 40.
		VIDEO_LIST_COLUMN = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("video_list_item_column"), 3);

		Bundle arguments = getArguments();
		if (arguments != null) {
			try {
				// valueOf throws for a missing or unknown name, and the catch then falls back to
				// SORT_NO_USE.
				sortType = WallpaperList.ESortType.valueOf(arguments.getString(KEY_SORT_TYPE));
			} catch (Exception e) {
				sortType = WallpaperList.ESortType.SORT_NO_USE;
			}
			try {
				resType = WallpaperList.EResType.valueOf(arguments.getString(KEY_RES_TYPE));
			} catch (Exception e) {
				resType = WallpaperList.EResType.RES_VIDEO;
			}

			// getInt returns 0 for a missing key, so fragments made by the label or ad-only
			// factories get list 106.
			listId = arguments.getInt(KEY_LIST_ID);
			if (listId == 0) {
				listId = 106;
			}

			mLabel = arguments.getString(KEY_LABEL);
			mPageName = arguments.getString(KEY_PAGE_NAME);
		}

		// The list is requested by id, sort type, resource type and label, and the page size set
		// below applies to the returned object.
		mList = (WallpaperList) WallpaperListManager.getInstance()
													.getWallpaperList(listId, sortType,
																	  resType, mLabel);
		// 每页数量为列数的 10 倍
		mList.setPageSize(LiveWallpaperListFragment.VIDEO_LIST_COLUMN * 10);
		return mList;
	}

	/**
	 * Sets no list id, sort or resource type, so getList uses 106, SORT_NO_USE and RES_VIDEO.
	 */
	public static LiveWallpaperListFragment newInstance(boolean hasAd, String label, String pageName) {
		Bundle args = new Bundle();
		args.putBoolean(KEY_HAS_AD, hasAd);
		args.putString(KEY_LABEL, label);
		args.putString(KEY_PAGE_NAME, pageName);
		LiveWallpaperListFragment fragment = new LiveWallpaperListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets no ad flag, so getWallpaperddNativeAd returns null for these fragments.
	 */
	public static LiveWallpaperListFragment newInstance(int listId, String pageName,
														WallpaperList.ESortType sortType,
														WallpaperList.EResType resType) {

		Bundle args = new Bundle();
		args.putInt(KEY_LIST_ID, listId);
		args.putString(KEY_PAGE_NAME, pageName);
		args.putString(KEY_SORT_TYPE, sortType.name());
		args.putString(KEY_RES_TYPE, resType.name());
		LiveWallpaperListFragment fragment = new LiveWallpaperListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_video_list;
	}

    /**
     * Nothing to pause or resume here, so hide and show are empty.
     */
    @Override
    public void hide() {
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
    public void show() {
    }

    /**
     * Decides from the button's own selected state rather than the stored setting; it flips the
     * button immediately, then tells the service and shows a toast.
     */
    private class VoiceToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (voiceButton.isSelected()) {
				voiceButton.setSelected(false);
				VideoLiveWallpaperService.setVoiceSilence(mActivity);
				ToastUtil.showShort("视频桌面声音已关闭");
			} else {
				voiceButton.setSelected(true);
				VideoLiveWallpaperService.setVoiceNormal(mActivity);
				ToastUtil.showShort("视频桌面声音已打开");
			}
		}
	}
}
