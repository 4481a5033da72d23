/*
 * Builds the home screen's tabbed pager: each top-list entry from ModMgr's top-list manager whose
 * type is ring, collection or artist becomes one DDListFragment page, and a TabPageIndicator shows
 * the titles. initScene must be called once the activity's layout holds vPager and indicator; it
 * builds the views and subscribes to top-list and area messages, and destroy unsubscribes both. If
 * the top-list data is not ready yet, pages appear only when onDataUpdate arrives. An area change
 * stores the city under "user_area", renames the city tab and switches the matching fragment to
 * the city ring list "25".
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.soldaren.base.bean.ListType;
import com.soldaren.base.bean.TopListData;
import com.soldaren.base.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IListAreaObserver;
import com.soldaren.core.observers.ITopListObserver;
import com.soldaren.mod.list.ArtistList;
import com.soldaren.mod.list.CollectList;
import com.soldaren.mod.list.RingList;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ArtistListAdapter;
import com.soldaren.ui.utils.CollectListAdapter;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;
import com.soldaren.ui.utils.RingListAdapter;
import com.soldaren.ui.utils.pageindicator.TabPageIndicator;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class HomepageScene {
	private static final String TAG = "HomepageScene";
	/**
	 * Pages in the order their top-list entries were supported, filled only by populateTabs and
	 * read by TopPagerAdapter.
	 */
	private List<DDListFragment> fragments = new ArrayList<>();
	private ArrayList<TopListData> topLists;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;

	/**
	 * Runs when the top-list data arrives after initView found it not ready, building the pages at
	 * that point.
	 */
	private ITopListObserver topListObserver = new ITopListObserver() {
		@Override
		public void onDataUpdate() {
			// 初始化TabPageIndicator
			DDLog.d(TAG, "top list data is ready, init view pager");
			populateTabs();
			tabIndicator.notifyDataSetChanged();
		}
	};

	/**
	 * Receives the city chosen in ChangeAreaDialog together with the id of the list that opened
	 * it.
	 */
	private IListAreaObserver areaObserver = new IListAreaObserver() {
		@Override
		public void onAreaChanged(String selectArea, String listId) {
			refreshAreaList(selectArea, listId);
		}
	};

	private Activity activity;

	public HomepageScene(Activity activity) {
		this.activity = activity;
	}

	public void destroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST_AREA, areaObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_TOP_LIST, topListObserver);
	}

	/**
	 * The views are built before the observers attach, so their callbacks can always reach
	 * viewPager and tabIndicator.
	 */
	public void initScene() {
		initView();
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST_AREA, areaObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_TOP_LIST, topListObserver);
	}

	public void refreshAreaList(String selectArea, String listId) {
		topLists = ModMgr.getTopListMgr().getTopListData();
		// Persisted so that populateTabs builds the city list for this area on later launches.
		SharedPref.savePrefString(activity, "user_area", selectArea);
		// 设置top list选项卡名
		for (TopListData aTopLists : topLists) {
			// Ids 24 and 25 both denote the city tab; only the first such entry is renamed, e.g.
			// "X" gives "X榜".
			if (aTopLists.id == 24 || aTopLists.id == 25) {
				aTopLists.name = selectArea + "榜";
				tabIndicator.notifyDataSetChanged();
				break;
			}
		}

		for (int i = 0; i < fragments.size(); ++i) {
			// Only fragments whose current list id equals the requester's id are switched to the
			// city list "25" for the new area.
			if (listId.equals(fragments.get(i).getCurListId())) {
				RingList ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "25", false, selectArea);
				fragments.get(i).setRingList(ringList);
				tabIndicator.notifyDataSetChanged();
			}
		}
	}

	private void initView() {
		DDLog.d(TAG, "initView in");
		viewPager = (ViewPager) activity.findViewById(R.id.vPager);
		// Keeps up to three pages on each side of the current one alive, so neighbouring lists are
		// not rebuilt on each swipe.
		viewPager.setOffscreenPageLimit(3);
		// The cast requires the scene's activity to be a FragmentActivity, whose support
		// FragmentManager backs the pager.
		viewPager.setAdapter(new TopPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager()));

		tabIndicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
		DDLog.d(TAG, "initView 1");
		// Builds the pages now if the data is already loaded; otherwise topListObserver builds
		// them when OBSERVER_TOP_LIST fires.
		if (ModMgr.getTopListMgr().isDataReady()) {
			DDLog.d(TAG, "initView 2");
			populateTabs();
			tabIndicator.notifyDataSetChanged();
		} else {
			DDLog.d(TAG, "top list dat is not ready,just wait");
		}

		DDLog.d(TAG, "initView out");
	}

	private class TopPagerAdapter extends FragmentPagerAdapter {

		public TopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The page count is the fragment count, so entries of an unknown type get no page. It
			// never exceeds the top-list size, which getPageTitle indexes.
			if (ModMgr.getTopListMgr().isDataReady() && fragments.size() > 0) {
				return Math.min(fragments.size(), ModMgr.getTopListMgr().getTopListData().size());
			} else {
				return 0;
			}
		}

		@Override
		public Fragment getItem(int position) {
			if (ModMgr.getTopListMgr().isDataReady() && fragments.size() > 0) {
				// Positions stay below the fragment count (see getCount), so the modulo never wraps.
				return fragments.get(position % fragments.size());
			} else {
				// getCount reports 0 under the same condition, so the pager has no position to
				// request here.
				DDLog.e(TAG, "return null fragment 2");
				return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (ModMgr.getTopListMgr().isDataReady()) {
				// Titles index the top-list data directly by page position.
				return ModMgr.getTopListMgr().getTopListData().get(position).name;
			} else {
				return "";
			}
		}
	}

	/**
	 * 填充top页面中的选项卡，每个选项卡都对应一个fragment
	 */
	private void populateTabs() {
		topLists = ModMgr.getTopListMgr().getTopListData();
		for (TopListData listData : topLists) {
			DDLog.d(TAG, "listname:" + listData.name + ", id:" + listData.id + ", type:" + listData.type);
			// Ring lists need per-id handling; collection and artist entries each get one fixed
			// list and their own click listener and adapter.
			if (listData.type.equals(TopListData.list_type)) {
				RingList ringList;
				// Whether CommonUtils.canShowCMCailing() is true decides both the tab name and
				// whether list "20" or "11" is loaded.
				if (listData.id == 20) { // 彩铃榜，彩铃用户和非彩铃用户显示不同的列表
					if (CommonUtils.canShowCMCailing()) {
						listData.name = "彩铃榜";
						ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "20", false, "");
					} else {
						listData.name = "分享榜";
						ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "11", false, "");
					}

				} else if (listData.id == 24) { // 城市榜
					String city = SharedPref.loadPrefString(activity, "user_area", "");
					// An empty stored area means no city was chosen, so the national list "24" is
					// used; otherwise list "25" is loaded for that city.
					if (city.equals("")) { // 未选择地域时显示全国榜
						DDLog.d(TAG, "全国榜");
						listData.name = "全国榜";
						ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "24", false, "");
					} else {
						listData.name = city + "榜";
						DDLog.d(TAG, "用户选择的地域榜:" + city);
						ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "25", false, city);
					}
				} else {
					ringList = new RingList(ListType.LIST_TYPE.list_ring_recommon, "" + listData.id, false, "");
				}
				DDListFragment fragment = new DDListFragment();
				// City-list fragments get support_area=true in their arguments, which other
				// entries never receive.
				if (listData.id == 24 || listData.id == 25) {
					Bundle args = new Bundle();
					args.putBoolean("support_area", true);
					fragment.setArguments(args);
				}
				fragment.setOnItemClickListener(new ListClickListener.RingClickListenter(activity));
				fragment.setListAndAdapter(ringList, new RingListAdapter(activity));
				DDLog.w(TAG, "add fragment, type:" + listData.type + ", id:" + listData.id);
				fragments.add(fragment);
			} else if (listData.type.equals(TopListData.collect_type)) {
				DDListFragment fragment = new DDListFragment();
				CollectList list = new CollectList("collect");
				fragment.setOnItemClickListener(new ListClickListener.CollectClickListener(activity));
				fragment.setListAndAdapter(list, new CollectListAdapter(activity));
				DDLog.w(TAG, "add fragment, type:" + listData.type + ", id:" + listData.id);
				fragments.add(fragment);
			} else if (listData.type.equals(TopListData.artist_type)) {
				DDListFragment fragment = new DDListFragment();
				ArtistList list = new ArtistList("artist");
				fragment.setOnItemClickListener(new ListClickListener.ArtistClickListener(activity));
				fragment.setListAndAdapter(list, new ArtistListAdapter(activity));
				DDLog.w(TAG, "add fragment, type:" + listData.type + ", id:" + listData.id);
				fragments.add(fragment);
			} else {
				DDLog.w(TAG, "不支持的列表类型，跳过吧。");
			}
		}

		// Tells the pager that getCount has changed now that fragments are filled, then returns to
		// the first tab.
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0);
	}
}
