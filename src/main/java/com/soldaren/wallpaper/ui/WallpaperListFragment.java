/*
 * Shows one wallpaper ranking list chosen by id: ids 5 and 6 are album lists drawn by
 * AlbumAdapter, and every other id is a two-column image grid. getList reads the id, label and
 * page name from the arguments and fetches the list; getAdapter, initViews and the ad factory then
 * branch on that id, and data is requested in onResume. For album lists, onResume may pick up an
 * album id saved in preferences and hand it to AlbumLoadListener, which loads that album and opens
 * the viewer. List 0 with a matching label also gets a looping banner header, built once its
 * GalleryList arrives and released in onDestroyView.
 */
package com.soldaren.wallpaper.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.ImageAdapter;
import com.soldaren.wallpaper.album.AlbumAdapter;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.ui.category.CategoryListActivity;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.BannerGallery.GalleryAdapter;
import com.soldaren.wallpaper.utils.BannerGallery.GalleryList;
import com.soldaren.wallpaper.utils.BannerGallery.GalleryListData;
import com.soldaren.wallpaper.utils.BannerGallery.MyGallery;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddAlbumNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddImageNativeAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddNativeAd;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

import java.util.HashMap;

/**
 * 图片榜单列表，套图榜单列表
 */
@SuppressWarnings("FieldCanBeLocal")
@StatisticsPage("${mPageName}")
public class WallpaperListFragment extends WallpaperBaseListFragment<WallpaperList, CommonAdapter>
        implements MainActivity.BottomFragmentSwitchInter, Observer {
	private static final String TAG = "WallpaperListFragment";
	private static final String KEY_LABEL = "key_label";

	/**
	 * Argument keys: newInstance writes them and getList reads them back.
	 */
	public static final String KEY_LIST_ID = "key_list_id";
	public static final String KEY_PAGE_NAME = "key_page_name";
	/**
	 * Set by getList from the arguments; the values 5 and 6 select album behaviour throughout this
	 * class.
	 */
	protected int mListId;
	String mLabel;
	String mPageName;

	/**
	 * Toggled by show and hide; onResume checks it only for list 5.
	 */
	private boolean isShownToUser;

	/**
	 * Stores id, label and page name as fragment arguments so they are still there when the
	 * fragment is recreated, and getList reads them back.
	 */
	public static WallpaperListFragment newInstance(int listId, String label, String pageName) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_LIST_ID, listId);
		bundle.putString(KEY_LABEL, label);
		bundle.putString(KEY_PAGE_NAME, pageName);

		WallpaperListFragment instance = new WallpaperListFragment();
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	protected WallpaperList getList() {
		Bundle arguments = getArguments();
		// Without arguments no list is returned, and the id and label fields keep their defaults.
		if (arguments == null) {
			return null;
		}
		mListId = arguments.getInt(KEY_LIST_ID);
		mLabel = arguments.getString(KEY_LABEL);
		mPageName = arguments.getString(KEY_PAGE_NAME);

		// The returned list is also kept in mList, which the adapter, onResume and event handling
		// use.
		mList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(mListId, null, null, mLabel);
		return mList;
	}

	/**
	 * Reads mListId and mList, so it relies on getList having run first; list 6 gets the same
	 * album adapter as list 5, with setSexy(true) added.
	 */
	@Override
	protected CommonAdapter getAdapter() {
		// 套图
		switch (mListId) {
			case 5: {
				mAdapter = new AlbumAdapter(mActivity, (MelnodexList) mList, mLabel);
				break;
			}
			case 6: {
				mAdapter = new AlbumAdapter(mActivity, (MelnodexList) mList, mLabel);
				((AlbumAdapter) mAdapter).setSexy(true);
				break;
			}
			// 图片
			default: {
				mAdapter = new ImageAdapter(mActivity, mList, mLabel);
			}
		}
		return mAdapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_wallpaper_list_view;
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
		// The ad type follows the same album/image split as the adapter and is tagged with the
		// page name.
		if (mListId == 5 || mListId == 6) {
			return new WallpaperddAlbumNativeAd(mPageName);
		} else {
			return new WallpaperddImageNativeAd(mPageName);
		}
	}

	/**
	 * Data loading happens in onResume instead.
	 */
	@Override
	protected void onActivityCreatedRetrieveData() {
		// do nothing，主要是重写这个方法。
	}

	@Override
	protected void initViews() {
		super.initViews();

		// mAdapter is an ImageAdapter here because getAdapter picked it for exactly these ids, so
		// the cast below holds.
		if (mListId != 5 && mListId != 6) {
			setLayoutManager(new GridLayoutManager(mActivity, 2));
			addItemDecoration(new CommonAdapterGridItemDecoration(App.getImgSpacing(), App.getImgSpacing()));
			// 图片
			((ImageAdapter) mAdapter).setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("图片榜单列表" + mListId));
		} else {
			int dividerHeight = (int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height);
			addItemDecoration(new LinearItemDecoration(dividerHeight));
			// 套图
			((AlbumAdapter) mAdapter).setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("套图榜单列表" + mListId));
			((AlbumAdapter) mAdapter).setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
			// Registered only for album lists; onDestroyView unregisters under the matching
			// AlbumAdapter check.
			EventManager.getInstance().registerEvent("event_album_addpraisenum", this);
		}
		// Only list 0 whose label contains the given text gets a banner; its data is requested in
		// onActivityCreated, and the gallery is added to this header when the data arrives.
		if (mListId == 0 && mLabel != null && mLabel.contains("最热")) {
			// 设置轮播图
			bannerList = new GalleryList();
			bannerList.setListener((list, isSuccess) -> onBannerListUpdate(list, isSuccess));

			bannerView = View.inflate(mActivity, R.layout.wallpaperdd_banner_gallery_layout, null);
			mAdapter.addHeaderView(bannerView);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Non-null only when initViews set up a banner for this list.
		if (bannerList != null) {
			bannerList.retrieveData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaching the listener first stops a late banner response from reaching views that are
		// gone.
		if (bannerList != null) {
			bannerList.setListener(null);
			bannerList = null;
		}

		if (bannerGallery != null) {
			bannerGallery.stop();
			bannerGallery.setAdapter(null);
			bannerGallery = null;
		}

		if (bannerAdapter != null) {
			bannerAdapter.onDestroy();
			bannerAdapter = null;
		}

		bannerGallery = null;
		bannerView = null;

		// Resetting to 0 makes AlbumLoadListener's handler ignore any message still queued.
		pushAlbumId = 0;

		// Dismisses a loading dialog that is still open so it does not outlive the view.
		if (albumLoadListener != null && albumLoadListener.progressDialog != null) {
			albumLoadListener.progressDialog.dismiss();
		}
		albumLoadListener = null;

		if (mAdapter instanceof AlbumAdapter) {
			EventManager.getInstance().unregisterEvent("event_album_addpraisenum", this);
		}
	}

	/**
	 * Retry after a failed page load; pushed album data keeps using the forced request that
	 * onResume started.
	 */
	@Override
	protected void onLoadMoreFailedClick() {
		if (mList == null) return;
		if (pushAlbumId != 0) { // 通知发送的套图数据，用强制加载的方式请求数据
			mList.forceRetrieveData();
		} else {
			mList.retrieveData();
		}
	}

	/**
	 * Album id read from preferences in onResume, 0 when there is none; a non-zero value also lets
	 * AlbumLoadListener's messages through.
	 */
	private int pushAlbumId = 0;
	private AlbumLoadListener albumLoadListener;

	/** 套图页面时检查是否有推送的套图需要加载，然后请求列表数据 */
	@Override
    public void onResume() {
		super.onResume();
		// By operator precedence, this is true for list 5 only while it is shown to the user, and
		// for list 6 on every resume.
		boolean needRefresh = (isShownToUser && mListId == 5) || mListId == 6;
		if (needRefresh) {
			pushAlbumId = SPUtil.loadPrefInt(getActivity(), "PUSH_ALBUM_ID", 0);

			if (pushAlbumId != 0) { // 需要加载套图信息
				// Clearing the saved id and source first means each pushed album is handled once,
				// even if onResume runs again.
				SPUtil.savePrefInt(getActivity(), "PUSH_ALBUM_ID", 0);
				SPUtil.savePrefString(getActivity(), "PUSH_ALBUM_SRC", "");
				mList.forceRetrieveData();

				// The listener registers itself on the album list in its constructor. A reference
				// is kept so onDestroyView can dismiss its dialog.
				albumLoadListener = new AlbumLoadListener(pushAlbumId);
				// Returns before the normal retrieveData call below, so only the forced request
				// runs.
				return;
			}
		}

		// A search list registers itself as the current search list each time it resumes.
		if (mListId == WallpaperListManager.LID_SEARCH_LIST) {
			// 搜索列表，设为当前搜索列表
			WallpaperListManager.getInstance().setCurrentSearchList(mList);
		}

		mList.retrieveData();
	}

	/**
	 * 帮助{@link #onResume()}加载套图信息的监听类。
	 * 用于推送的套图的页面跳转
	 */
	private class AlbumLoadListener implements IMelnodexListListener {
		/**
		 * Message code that handleMessage checks before reading arg1.
		 */
		private final int loadingMessageWhat = 14001;
		private ProgressDialog progressDialog;
		private int albumListId;

		AlbumLoadListener(int albumId) {
			// Album ids are shifted by a fixed offset to form list ids, so album 123 becomes list
			// 800000123; the banner click uses the same offset.
			albumListId = albumId + 800000000;
			MelnodexList list = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(albumListId);
			list.setListener(this);

			// An empty list is fetched behind a non-cancelable dialog and opened when the update
			// arrives; a list that already has data opens the viewer at once, with no dialog.
			if (list.getListSize() == 0) {
				list.retrieveData();

				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(false);
				progressDialog.setTitle("");
				progressDialog.setMessage("正在获取图片，请稍候...");
				progressDialog.show();
			} else {
				WallpaperActivity_V2.start(
						mActivity,
						albumListId,
						0,
						null,
						null,
						null,
						null,
						null, false);
			}
		}

		@Override
		public void onListUpdate(MelnodexList list, int isSuccess) {
			// Passes the result code to a main-looper handler so the dialog and the activity start
			// run on the UI thread.
			Message message = handler.obtainMessage(loadingMessageWhat, isSuccess, 0);
			handler.sendMessage(message);
		}

		private Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (pushAlbumId == 0) return; // 没有待加载的推送套图，忽略消息。

				if (msg.what == loadingMessageWhat) {
					// arg1 is the list's result code: 0 and 32 open the viewer, 1 and 2 show a
					// failure toast, and 31 or any other value does nothing.
					switch (msg.arg1) {
						case 0:
						case 32: {
							// progressDialog exists only when the constructor had to fetch, so
							// updates for an album that was already loaded open nothing here.
							if (progressDialog != null) {
								progressDialog.dismiss();

								WallpaperActivity_V2.start(
										mActivity,
										albumListId,
										0,
										null,
										null,
										null,
										null,
										null, false);
							}
							break;
						}

						case 1: {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							ToastUtil.showLong("加载套图失败，请检查您的网络连接。");
							break;
						}

						case 2: {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							ToastUtil.showLong("加载套图失败，请检查您的网络连接。");
							break;
						}

						case 31: {
							break;
						}
					}
				}
			}
		};
	}

	/**
	 * Tapping the already selected bottom tab refreshes the list.
	 */
	@Override
	public void reClick() {
		startRefreshing();
	}

	@Override
	public void hide() {
		isShownToUser = false;
	}

	@Override
	public void show() {
		isShownToUser = true;
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		if (arg.getEventName().equalsIgnoreCase("event_album_addpraisenum") && mList != null
				&& mAdapter instanceof AlbumAdapter) { // 套图的更新点赞列表
			if (arg.getBundle() == null) {
				return;
			}
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			// A missing id reads as -1, so any negative id is ignored.
			if (id < 0) {
				return;
			}
			int len = mList.getListSize();
			for (int i = 0; i < len; i++) {
				if (mList.getListData(i) != null) {
					if (mList.getListData(i).getDataid() == id) {
						mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
						break;
					}
				}
			}
		}
	}


	/////////////////////// 轮播图

	private GalleryList bannerList;
	private View bannerView;
	private MyGallery bannerGallery;
	private GalleryAdapter bannerAdapter;

	/**
	 * Ignores updates from any list other than the current bannerList, including after
	 * onDestroyView or a failed setup has cleared it; the gallery is built only on a successful
	 * (0) result with at least one item.
	 */
	private void onBannerListUpdate(MelnodexList list, int isSuccess) {
		DDLog.d(TAG, "gallery list onListUpdate.");
		if (list == null || list != bannerList) {
			return;
		}

		if (isSuccess == 0) {
			DDLog.d(TAG, "gallery list retrieve success!");
			if (list.getListSize() > 0) {
				setupListViews();
			}
		}
	}

	private void setupListViews() {
		DDLog.d(TAG, "add banner gallery view.");
		// The header view is cleared in onDestroyView, so after that nothing is built.
		if (bannerView == null) {
			return;
		}
		try {
			bannerGallery = new MyGallery(getActivity());
			// The gallery fills the width at 150dp high; the dot row below sits centred at its
			// bottom, padded 10dp above the edge.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(150));
			RelativeLayout r = (RelativeLayout) bannerView.findViewById(R.id.recommend_adv_panel);
			r.addView(bannerGallery, lp);

			final LinearLayout indicatorLayout = new LinearLayout(getActivity());
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			llp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			indicatorLayout.setPadding(0, 0, 0, CommonUtils.dip2px(10));
			indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
			r.addView(indicatorLayout, llp);

			bannerGallery.setLength(bannerList.getListSize());
			bannerAdapter = new GalleryAdapter(getActivity(), bannerList);
			bannerGallery.setAdapter(bannerAdapter);


			bannerGallery.setOnItemClickListener(new BannerItemClickListener());

			final int count = bannerList.getListSize();
			for (int i = 0; i < count; i++) {
				ImageView im = new ImageView(getActivity());
				im.setBackgroundResource(R.drawable.wallpaperdd_adv_hint_normal);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Dots after the first are spaced 8dp apart.
				if (i != 0) {
					params.leftMargin = CommonUtils.dip2px(8);
				}
				indicatorLayout.addView(im, params);
			}

			// Starting far into the gallery leaves room to swipe left; size << 16 is a multiple of
			// size, so it maps to item 0: with 4 items the position is 262144, and 262144 % 4 = 0.
			bannerGallery.setSelection(bannerList.getListSize() << 16); // 保证一开始可以向左滑动
			bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Only the dot at position % size is marked selected; i % size is just i here,
					// since i < size.
					int size = count;
					for (int i = 0; i < size; i++) { //设置滚动到的图片下的小圆点
						ImageView im = (ImageView) indicatorLayout.getChildAt(i % size);
						if (i == (position % size))
							im.setBackgroundResource(R.drawable.wallpaperdd_adv_hint_selected);
						else
							im.setBackgroundResource(R.drawable.wallpaperdd_adv_hint_normal);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			bannerGallery.start();
		} catch (Exception e) {
			e.printStackTrace();
			bannerGallery = null;
			bannerAdapter = null;
			bannerList = null;
		}
	}

	//设置轮播条目的点击响应
	private class BannerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Gallery positions run far past the list size, so the modulo maps back to the data:
			// position 262145 with 4 items is item 1.
			int realPos = position % bannerList.getListSize();
			GalleryListData data = bannerList.getListData(realPos);
			if (data != null) {
				HashMap<String, String> map = new HashMap<>();
				map.put("title", data.title);
				// Every click is logged with the banner title before its type decides where to go;
				// types other than web and album are only logged.
				StatisticsHelper.onEvent(mActivity, "EVENT_CLICK_BANNER_LIST", map);
				if ("web".equalsIgnoreCase(data.type)) { //显示web页面
					// A web banner without a click URL does nothing.
					if (!StringUtils.isEmpty(data.click_url)) {
						Intent intent = new Intent(mActivity, BdImgActivity.class);
						intent.putExtra("url", data.click_url);
						mActivity.startActivity(intent);
					}
				} else if ("album".equalsIgnoreCase(data.type)) {
					// 套图，跳到分类列表
					CategoryListActivity.start(mActivity, data.album_id + 800000000, data.title);
				}
			}
		}
	}
}
