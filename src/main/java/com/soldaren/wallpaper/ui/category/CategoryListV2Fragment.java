/*
 * Shows one wallpaper category in a single RecyclerView that combines two sources: a live
 * wallpaper (video) section, revealed in steps from a video list, and an image grid backed by
 * either a newest or a hot list from WallpaperListManager. onCreate, or onCreateView after a view
 * teardown, obtains the lists and attaches two listeners. onCreateView builds the adapter, and
 * onActivityCreated starts retrieval. The shared firstLoad flag holds the adapter back until
 * neither list is still retrieving, so the first attach shows both sections together; later
 * updates are reported as inserted ranges. Item clicks open WallpaperActivity_V2, and the failure
 * view retries both lists.
 */
package com.soldaren.wallpaper.ui.category;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.CategoryListV2Adapter;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.detail.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.video.CategoryListImageItemDecoration;

public class CategoryListV2Fragment extends BaseFragment {
	private static final String TAG = "CategoryListV2Fragment";
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_LIST_NAME = "key_list_name";
	/**
	 * Fallback for the "vwp_setting" server config when it does not convert to an int; any nonzero
	 * value lets the video list be retrieved.
	 */
	private static final int DEFAULT_SETTING = 3;

	private WallpaperList videoList;
	private CategoryListV2Adapter adapter;
	private LiveWallpaperListUpdateListener videoListener;
	private WallpaperList newestList;
	private WallpaperList hotList;
	private WallpaperList currentList;
	private ImageListUpdateListener imageListener;
	private RecyclerView recyclerView;
	private View rootView;
	private ProgressBar loadingBar;
	private View failedView;
	/**
	 * Stays true until the adapter is first attached; both update listeners and
	 * updateLiveWallpapers check and clear it, so only one of them performs the initial
	 * setAdapter.
	 */
	private boolean firstLoad = true;
	private String mListName;
	private int listId;

	/**
	 * The id and name go into the arguments bundle, which the framework restores with the
	 * fragment, so onCreate can read them again after recreation.
	 */
	public static CategoryListV2Fragment newInstance(int listId, String listName){
		Bundle args = new Bundle();
		args.putInt(KEY_LIST_ID,listId);
		args.putString(KEY_LIST_NAME,listName);
		CategoryListV2Fragment fragment = new CategoryListV2Fragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int videoSetting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig(
				"vwp_setting"), DEFAULT_SETTING);
		// Video retrieval is gated by server config and image retrieval by app type; whichever
		// list reports first is held back by the firstLoad checks until the other is idle.
		if (videoSetting!= 0){
			videoList.retrieveData();
		}
		if (BaseApplicatoin.isWallpaperApp()){
			currentList.retrieveData();
		}
		loadingBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lists are fetched and listeners registered here (and again in onCreateView after
		// onDestroyView released them), so they exist before onActivityCreated starts retrieval.
		listId = getArguments().getInt(KEY_LIST_ID);
		mListName = getArguments().getString(KEY_LIST_NAME);
		initLists();
	}

	private void initLists() {
		videoList =(WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId, WallpaperList.ESortType.SORT_NO_USE, WallpaperList.EResType.RES_VIDEO);
		videoListener = new LiveWallpaperListUpdateListener();
		videoList.addListener(videoListener);
		newestList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId, WallpaperList.ESortType.SORT_BY_NEW);
		imageListener = new ImageListUpdateListener();
		newestList.addListener(imageListener);
		// Sorting always starts at newest here, so after onDestroyView and a rebuild in
		// onCreateView a hot selection is reset to newest.
		currentList = newestList;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.wallpaperdd_fragment_category_list_v2,container,false);
		recyclerView =rootView.findViewById(R.id.image_rv);
		loadingBar = rootView.findViewById(R.id.list_loading_pb);
		failedView = rootView.findViewById(R.id.list_failed_view);
		loadingBar.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
		failedView.setOnClickListener(new RetryClickListener());
		// onDestroyView nulls videoList, so null here means the view is being rebuilt; lists and
		// listeners are obtained again and firstLoad is reset so the new adapter gets attached
		// once data arrives.
		if (videoList == null) {
			initLists();
			firstLoad = true;
		}
		// The adapter is not attached yet; setAdapter happens only when the first load settles, so
		// the loading bar stays visible until then.
		adapter = new CategoryListV2Adapter(mActivity,mListName,currentList,videoList);
		adapter.setOnImageItemClickListener(new ImageItemClickListener());
		adapter.setOnLoadMoreListener(new LoadMoreListener());
		adapter.setOnLiveWallpaperItemClickListener(new VideoItemClickListener());
		adapter.setOnLiveWallpaperLoadMoreClickListener(new LiveLoadMoreClickListener());
		adapter.setOnImageSortChangedListener(new SortChangedListener());
		recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 6));
		recyclerView.addItemDecoration(new CategoryListImageItemDecoration());
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoList = null;
		newestList = null;
		currentList = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners are removed before the references are dropped so list updates stop reaching
		// this fragment; each listener also returns early when any field it uses is null.
		if (videoList!=null && videoListener != null){
			videoList.removeListener(videoListener);
		}
		videoList = null;
		videoListener = null;
		if (newestList != null && imageListener != null){
			newestList.removeListener(imageListener);
		}
		newestList = null;
		if (hotList != null && imageListener != null){
			hotList.removeListener(imageListener);
		}
		hotList = null;
		imageListener = null;
		rootView = null;
		adapter = null;
	}

	/**
	 * Grows the number of live wallpapers the adapter shows, capped by what the video list has
	 * fetched, then either performs the first attach or reports the new rows as inserted.
	 */
	private void updateLiveWallpapers(){
		if (recyclerView == null || adapter == null || videoList == null){
			return;
		}
		// In the wallpaper app the first step shows 3 and each later step adds 9: 0 → 3 → 12.
		int targetSize;
		if(BaseApplicatoin.isWallpaperApp()){
			if (adapter.getCurLiveWallpaperSize() == 0) {
				targetSize = 3;
			} else {
				targetSize = adapter.getCurLiveWallpaperSize() + 9;
			}
		}else {
			if (adapter.getCurLiveWallpaperSize() == 0) {
				targetSize = 9; // 最开始拉取9各数据
			} else {
				targetSize = adapter.getCurLiveWallpaperSize() + 9;
			}
		}
		int oldCur = adapter.getCurLiveWallpaperSize();
		// Clamped to the fetched size: a target of 12 with 10 fetched shows 10.
		adapter.setCurLiveWallpaperSize(targetSize > videoList.getListSize() ? videoList.getListSize() : targetSize);
		// Status 4 is set only when the server has no more data and every fetched item is shown;
		// otherwise status 3.
		if (!videoList.hasMoreData() && adapter.getCurLiveWallpaperSize() >= videoList.getListSize()) {
			adapter.setLoadMoreStatus(4);
		}else {
			adapter.setLoadMoreStatus(3);
		}
		// On first load the image list may still be fetching; its listener then performs the
		// attach once it finishes.
		if (firstLoad && currentList.isRetrieving()){
			DDLog.d(TAG,"LiveWallpaperListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
			return;
		}
		if (firstLoad){
			DDLog.d(TAG,"LiveWallpaperListUpdateListener$onListUpdate：first load data finish");
			firstLoad = false;
			recyclerView.setAdapter(adapter);
		}else {
			DDLog.d(TAG,"LiveWallpaperListUpdateListener$onListUpdate：success");
			// Example: growing from 3 to 12 inserts 9 items starting at position 4; growing from 0
			// starts the range at 0.
			int itemPositionStart = oldCur != 0 ? oldCur + 1: 0;
			adapter.notifyItemRangeInserted(itemPositionStart,adapter.getCurLiveWallpaperSize() - oldCur);
		}
	}

	/**
	 * Handles video list results. Code 31 (logged as load start) sets load-more status 1. Code 1
	 * (failed retrieval) shows the failure view if the image list is idle and the adapter is
	 * empty, or else completes the first attach. Code 2 (failed to load more) sets status 2. Any
	 * other code hides the indicators and reveals more items.
	 */
	private class LiveWallpaperListUpdateListener implements IMelnodexListListener{

		@Override
		public void onListUpdate(MelnodexList list,int retCode) {
			if (recyclerView == null || adapter == null || videoList == null || currentList == null || failedView == null || loadingBar == null) {
				DDLog.d(TAG,"LiveWallpaperListUpdateListener$onListUpdate：cancel");
				return;
			}
			if (retCode == 31){
				DDLog.d(TAG,"LiveWallpaperListUpdateListener$onListUpdate：begin load list");
				adapter.setLoadMoreStatus(1);
				return;
			}
			if (retCode == 1){
				DDLog.d(TAG,"LiveWallpaperListUpdateListener$onListUpdate：fail retrieve data");
				if(!currentList.isRetrieving() && adapter.getItemCount() == 0){
					failedView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				} else if (firstLoad && !currentList.isRetrieving()) {
					firstLoad = false;
					loadingBar.setVisibility(View.GONE);
					recyclerView.setAdapter(adapter);
				}
				return;
			}
			if (retCode == 2){
				DDLog.d(TAG,"LiveWallpaperListUpdateListener$onListUpdate：fail retrieve more data");
				adapter.setLoadMoreStatus(2);
				return;
			}
			// While the image list is still retrieving, the loading bar stays up; the image
			// listener hides it later.
			if (!currentList.isRetrieving()){
				failedView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
			}
			updateLiveWallpapers();
		}
	}

	/**
	 * Fetches from the server only when the next step of 9 would reach the fetched size and more
	 * exists; otherwise it reveals already fetched items. Example: 9 shown of 30 reveals up to 18
	 * locally, while 21 shown of 30 with more available triggers a retrieve.
	 */
	private class LiveLoadMoreClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (adapter == null || videoList == null){
				return;
			}
			if (adapter.getCurLiveWallpaperSize() + 9 >= videoList.getListSize()
					&& videoList.hasMoreData()){
				int videoSetting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig(
						"vwp_setting"), DEFAULT_SETTING);
				if (videoSetting!= 0){
					videoList.retrieveData();
				}
			}else if (adapter.getCurLiveWallpaperSize() == videoList.getListSize()){
				return;
			}else {
				updateLiveWallpapers();
			}
		}
	}

	private class VideoItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (videoList != null){
				// Opens the detail screen on the video list only for VideoData items; the last
				// argument is whether listId equals 28.
				if (videoList.getListData(position) instanceof VideoData){
					WallpaperActivity_V2.start(mActivity,videoList.getListID(),position, null, null,WallpaperList.ESortType.SORT_NO_USE.toString(), WallpaperList.EResType.RES_VIDEO.toString(),null,listId==28);
				}
			}
		}
	}

	/**
	 * Mirrors the video listener for the current image list, but codes 31 and 2 only log. On
	 * success it updates the image count and either completes the first attach or notifies
	 * inserted rows.
	 */
	private class ImageListUpdateListener implements IMelnodexListListener {

		@Override
		public void onListUpdate(MelnodexList list, int retCode) {
			if (recyclerView == null || adapter == null || currentList==null || videoList == null || failedView == null || loadingBar == null) {
				DDLog.d(TAG,"ImageListUpdateListener$onListUpdate：cancel");
				return;
			}
			if (retCode == 31){
				DDLog.d(TAG,"ImageListUpdateListener$onListUpdate：begin load list");
				return;
			}
			if (retCode == 1){
				DDLog.d(TAG,"ImageListUpdateListener$onListUpdate：fail retrieve data");
				if(!videoList.isRetrieving() && adapter.getItemCount() == 0){
					failedView.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				} else if (firstLoad && !videoList.isRetrieving()) {
					firstLoad = false;
					loadingBar.setVisibility(View.GONE);
					recyclerView.setAdapter(adapter);
				}
				return;
			}
			if (retCode == 2){
				DDLog.d(TAG,"ImageListUpdateListener$onListUpdate：fail retrieve more data");
				return;
			}
			if (!videoList.isRetrieving()){
				loadingBar.setVisibility(View.GONE);
				failedView.setVisibility(View.GONE);
			}
			// The item count is read before setCurImageSize; the growth afterwards is notified as
			// inserted at the old count, e.g. 20 items becoming 50 inserts 30 at position 20.
			int positionStart = adapter.getItemCount();
			adapter.setCurImageSize(currentList.getListSize());
			// On first load the video list may still be fetching; updateLiveWallpapers then
			// performs the attach once it finishes.
			if (firstLoad && videoList.isRetrieving()){
				DDLog.d(TAG,"ImageListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
				return;
			}
			if (firstLoad){
				DDLog.d(TAG,"ImageListUpdateListener$onListUpdate：first load data finish");
				firstLoad = false;
				recyclerView.setAdapter(adapter);
			}else {
				DDLog.d(TAG,"ImageListUpdateListener$onListUpdate：success");
				adapter.notifyItemRangeInserted(positionStart, adapter.getItemCount() - positionStart);
			}

		}
	}

	/**
	 * Moves the single imageListener from the old list to the chosen one so only one image list
	 * drives the adapter. The hot or newest list is obtained lazily. An empty list triggers
	 * retrieval and the loading bar; otherwise its data shows at once.
	 */
	private class SortChangedListener implements CategoryListV2Adapter.OnImageSortChangedListener{

		@Override
		public void onSortChanged(boolean isSortByHot) {
			if (adapter == null) {
				return;
			}
			if (currentList != null) {
				currentList.removeListener(imageListener);
			}
			if (isSortByHot) {
				if (hotList == null) {
					hotList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId, WallpaperList.ESortType.SORT_BY_HOT);
				}
				hotList.addListener(imageListener);
				currentList = hotList;
			} else {
				if (newestList == null) {
					newestList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId, WallpaperList.ESortType.SORT_BY_NEW);
				}
				newestList.addListener(imageListener);
				currentList = newestList;
			}
			adapter.setImageData(currentList);
			if (currentList.getListSize() == 0) {
				currentList.retrieveData();
				loadingBar.setVisibility(View.VISIBLE);
			}
		}
	}
	private class LoadMoreListener implements CategoryListV2Adapter.OnLoadMoreListener{

		@Override
		public void onLoadMore() {
			// Skips while a fetch is running or after the server reports no more, so repeated
			// scroll triggers do not start duplicate requests.
			if (currentList == null || loadingBar == null || currentList.isRetrieving() || !currentList.hasMoreData()){
				return;
			}
			// Image paging happens only in the wallpaper app, matching the initial retrieval in
			// onActivityCreated.
			if (BaseApplicatoin.isWallpaperApp()){
				currentList.retrieveData();
				loadingBar.setVisibility(View.VISIBLE);
			}

		}
	}

	private class ImageItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (currentList != null && mActivity != null) {
				String sort = currentList.getSortType().toString();
				WallpaperActivity_V2.start(mActivity,currentList.getListID(), position, null, null,sort,listId == 28);
			}
		}
	}
	/**
	 * Repeats the initial requests from onActivityCreated; a listener hides the failure view again
	 * once a result arrives while no list is retrieving.
	 */
	private class RetryClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (videoList == null || currentList == null || loadingBar == null){
				return;
			}
			int videoSetting = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig(
					"vwp_setting"), DEFAULT_SETTING);
			if (videoSetting!= 0){
				videoList.retrieveData();
			}
			if (BaseApplicatoin.isWallpaperApp()){
				currentList.retrieveData();
			}
			loadingBar.setVisibility(View.VISIBLE);
		}
	}
}
