/*
 * Hosts a tabbed pager for choosing videos for automatic live-wallpaper rotation. onCreate
 * connects the adapter and tab strip to one shared list of tab descriptors.
 * checkPluginAndSetupTabs then fills that list, either directly or after storage permission is
 * granted when the plugin version code is in 0..2089. setupTabs rebuilds the list from the
 * launching Intent and adds a recommendation tab first only when a video list extra is present. It
 * also publishes that list to the WallpaperListManager singleton, which onDestroy clears.
 * changeTab picks a tab by its id constant because the tab indexes shift when the recommendation
 * tab is absent.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.TabAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.PluginRecommendList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.user.UserLiveWallpaperFragment;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：动态壁纸自动更换列表
 */
@StatisticsPage("自动更换视频壁纸")
public class AutoChangeLiveWallpaperListActivity extends BaseActivity {

	//今日推荐
	public final static int PAGE_FRAGMENT_RECOMMEND = 401;
	//最热视频
	public final static int PAGE_FRAGMENT_HOT = 402;
	//收藏视频
	public final static int PAGE_FRAGMENT_COLLECT = 403;
	//当前使用
	public final static int PAGE_FRAGMENT_CURRENT = 404;

	/**
	 * Intent extra keys, written by start and read back by setupTabs, so both sides must use the
	 * same strings.
	 */
	private static final String RECOMMEND_VIDEO_LIST_KEY = "key_recommend_video_list";
	private static final String RECOMMEND_VIDEO_POSITION_KEY = "key_recommend_video_position";


	private FixViewPager viewPager;//标签页
	private List<TabFragmentData> tabFragmentDataList;
	private PagerSlidingTabStrip tabStrip;//标签条
	private TabAdapter tabAdapter;

	/**
	 * 设置标签
	 */
	private void setupTabs() {
		// Returns early until onCreate has allocated the list; the adapter holds this same list
		// instance.
		if (tabFragmentDataList == null) {
			return;
		}
		// Clearing first stops a repeat call from onActivityResult (request 1001) from adding
		// duplicate tabs.
		tabFragmentDataList.clear();

		ArrayList<VideoData> recommendedVideoList = getIntent().getParcelableArrayListExtra(RECOMMEND_VIDEO_LIST_KEY);
		// -1 is passed through unchanged when no position was supplied, as with start(Context).
		int selectedIndex = getIntent().getIntExtra(RECOMMEND_VIDEO_POSITION_KEY, -1);
		// Only a non-null list extra adds the recommendation tab. start(Context) stores a null
		// list, so that path opens with the hot tab at index 0.
		if (recommendedVideoList != null) {
			WallpaperListManager.getInstance().setPluginRecommendList(new PluginRecommendList(recommendedVideoList));
			// Each fragment is built lazily by a factory lambda; this one captures selectedIndex
			// for the recommend fragment.
			TabFragmentData recommendData = new TabFragmentData(PAGE_FRAGMENT_RECOMMEND, "今日推荐",
					()->PluginRecommendListFragment.newInstance(selectedIndex));
			tabFragmentDataList.add(recommendData);
		}

		TabFragmentData tab3 = new TabFragmentData(PAGE_FRAGMENT_HOT, "最热视频",
				()-> LiveWallpaperListFragment.newInstance(false, "最热视频"));
		tabFragmentDataList.add(tab3);

		TabFragmentData tab4 = new TabFragmentData(PAGE_FRAGMENT_COLLECT, "收藏视频",
				()-> UserLiveWallpaperFragment.newInstance(true));
		tabFragmentDataList.add(tab4);

		TabFragmentData tab5 = new TabFragmentData(PAGE_FRAGMENT_CURRENT, "当前使用",
				AutoChangeLiveWallpaperListFragment::newInstance);
		tabFragmentDataList.add(tab5);

		// Both views read the shared list, so both are told it changed; without this the pager
		// keeps showing the empty list it started with.
		if (tabAdapter != null) {
			tabAdapter.notifyDataSetChanged();
		}
		if (tabStrip != null) {
			tabStrip.notifyDataSetChanged();
		}
	}

	public static void start(Context context) {
		start(context, null, -1);
	}

	/**
	 * 内容页面之间切换tab接口
	 * @param seqId：需要切换到tab的id
	 */
	public void changeTab(int seqId) {
		if (tabFragmentDataList == null || viewPager == null) {
			return;
		}
		// Linear search for the first tab with a matching id. Without the recommendation tab,
		// changeTab(PAGE_FRAGMENT_COLLECT) selects index 1; with it, index 2. An unknown id leaves
		// the page unchanged.
		for (int index = 0; index < tabFragmentDataList.size(); ++index) {
			TabFragmentData data = tabFragmentDataList.get(index);
			if (data != null && data.getId() == seqId) {
				viewPager.setCurrentItem(index);
				break;
			}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1001 the plugin and permission check runs again and rebuilds the tabs.
		if (requestCode == 1001) {
			checkPluginAndSetupTabs();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_autochangelivewallpaperlist);
		// Logs the page open; enqueue receives null as its argument.
		AppDepend.Ins.provideDataManager().logPluginAutoChangeLiveWallpaperPageOpen().enqueue(null);

		tabFragmentDataList = new ArrayList<>();
		tabStrip = findViewById(R.id.tab_view);
		viewPager = findViewById(R.id.pager_vp);

		TextView titleTv = (TextView) findViewById(R.id.title_name_tv);
		titleTv.setText("视频桌面");
		findViewById(R.id.title_back_iv).setOnClickListener((view) -> finish());

		tabAdapter = new TabAdapter(getSupportFragmentManager(), tabFragmentDataList);
		viewPager.setAdapter(tabAdapter);

		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorHeight(4);
		tabStrip.setIndicatorWidthPadding(120);
		tabStrip.setViewPager(viewPager);

		// Runs last, after the adapter and strip are attached, so the notify calls in setupTabs
		// reach both.
		checkPluginAndSetupTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the recommendation list published by setupTabs, so it does not outlive this
		// screen.
		WallpaperListManager.getInstance().clearPluginRecommendList();
	}

	private void checkPluginAndSetupTabs() {
		// 旧版插件需要存储权限
		if (VideoLiveWallpaperService.getPluginVersionCode() >= 0 && VideoLiveWallpaperService.getPluginVersionCode() < 2090) {
			//检查读取权限
			AndPermission.with(this)
					.runtime()
					.permission(Permission.Group.STORAGE)
					.onGranted(permissions -> {
						setupTabs();
					})
					.onDenied(permissions -> {//已拒绝
						// On denial, a dialog that cannot be cancelled is shown, and its cancel
						// button finishes the activity, so the tabs are not built.
						new PermissionDeniedDialog.Builder(this)
								.setCancelable(false)
								.setMessage("当前状态无法读取文件，请在设置应用权限中允许使用存储权限")
								.permission(1)
								.setOnCancelClickListener((dialog) -> finish())
								.show();
					})
					.start();

		} else {
			setupTabs();
		}
	}

	public static void start(Context context, ArrayList<VideoData> videoDataList, int selectedIndex) {
		Intent intent = new Intent(context, AutoChangeLiveWallpaperListActivity.class);
		// A non-Activity context, such as an application or service, needs FLAG_ACTIVITY_NEW_TASK
		// to start an activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// A null list is stored as is; setupTabs reads it back as null and leaves out the
		// recommendation tab.
		intent.putParcelableArrayListExtra(RECOMMEND_VIDEO_LIST_KEY, videoDataList);
		intent.putExtra(RECOMMEND_VIDEO_POSITION_KEY, selectedIndex);
		context.startActivity(intent);
	}
}
