/*
 * Builds the home screen as a pager of main tabs, each holding a group of sub-tabs shown inside a
 * LabelWallpaperListFragment. The layout comes from the "hp_new" server config JSON, or from a
 * built-in default set when that parses to nothing. loadTabData turns it into tabDataList during
 * onCreate, and onCreateView shows it. If no tab survives, a failure view appears, and a retry
 * click plus a config listener wait for a reloaded config to rebuild the tabs. Sub-tab fragments
 * are created lazily from per-id factories, and the attention tab is guarded by a login check
 * whose result comes back through onActivityResult.
 */
package com.soldaren.wallpaper.ui.home;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.HomeTabAdapter;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.gif.GifListFragment;
import com.soldaren.wallpaper.model.MainTabFragmentData;
import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.SimpleTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.PostListFragment;
import com.soldaren.wallpaper.ui.upload.UserContributionFragment;
import com.soldaren.wallpaper.user.UserAttentionPostListFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.LabelWallpaperListFragment;
import com.soldaren.wallpaper.video.LiveWallpaperListFragment;

import java.util.ArrayList;
import java.util.List;

public class HomepageFragment extends BaseFragment implements MainActivity.BottomFragmentSwitchInter {
    private static final String TAG = "HomepageFragment";

    /**
     * The login screen is launched with this request code from the attention tab check, and
     * onActivityResult matches it to reselect that tab.
     */
    private static final int REQUEST_CODE_LOGIN = 50001;

	/**
	 * Tab ids are the numeric ids found in the tab config; buildTab switches on them, and an id
	 * with no case there yields no tab.
	 */
	public static final int TAB_IMAGE_HOT = 0;
	public static final int TAB_IMAGE_NEW = 1;
	public static final int TAB_IMAGE_SHARE_RANK = 2;
	public static final int TAB_IMAGE_HD = 3;
	public static final int TAB_IMAGE_SEARCH_HOT = 4;//壁纸热搜榜
	public static final int TAB_ALBUM_HOT = 5;
	public static final int TAB_SEXY_ALBUM = 6;
	public static final int TAB_VIDEO_HOT = 106;
    public static final int TAB_COMMUNITY_POSTS = 107;          // 热门帖子
	public static final int TAB_POST_LIST = 108;                //通用帖子列表
	public static final int TAB_VIDEO_DIY = 111;                //视频制作
    public static final int TAB_ATTENTION = 113;                //关注
    public static final int TAB_CONTRIBUTION = 114;             //贡献
    public static final int TAB_USER_FAVORITE = 115;
    public static final int TAB_WALLPAPER_LIST = 116;           // 壁纸列表
    public static final int TAB_GIF = 999930000;
	public static final int TAB_HOT_RINGTONE = 999940000;
	private FixViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private HomeTabAdapter mAdapter = null;
	private View mView;
	private View loadingFailedView;
	/**
	 * Set only while no tabs could be built; showTabs clears it once tabs exist, and onDestroyView
	 * unregisters it.
	 */
	private ConfigRefreshListener configListener;
    /**
     * Main tabs in pager order: entry i is pager page i, which selectTabById and onBottomTabClick
     * rely on.
     */
    private List<MainTabFragmentData> tabDataList;
    private MainTitleViewController titleController;  // 标题栏
    /**
     * showTabs restores the pager to this view model's currentPage when the view is recreated.
     */
    HomeViewModel homeViewModel;

	public static HomepageFragment newInstance() {
		Bundle args = new Bundle();

		HomepageFragment fragment = new HomepageFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before loadTabData because showTabs later reads currentPage from it.
        homeViewModel = ViewModelProviders.of(this)
                .get(HomeViewModel.class);
        // 加载 tab
        loadTabData();
    }

    // 加载主页的 tab
    private void loadTabData() {
        // A fresh list on every call, so a rebuild from ConfigRefreshListener replaces the tabs
        // instead of appending to them.
        tabDataList = new ArrayList<>();
        String hp_json = ServerConfig.getInstance().getConfig("hp_new");
        hp_json = ConvertUtil.convertToString(hp_json, "[]");
        List<SimpleMainTabFragmentData> dataList = JsonParserUtil.parseList(hp_json, SimpleMainTabFragmentData.class);
        // A null or empty parse result switches to createDefaultTabs, so the home screen still
        // gets tabs when the server sends none.
        if (dataList == null || dataList.size() == 0) {
            dataList = createDefaultTabs();
        }
        for (SimpleMainTabFragmentData data : dataList) {
            // Main tabs whose sub-tabs all fail to build come back null and are skipped, so
            // tabDataList can be shorter than dataList, or even empty.
            MainTabFragmentData mainTab = buildMainTab(this, data);
            if (mainTab != null) {
                tabDataList.add(mainTab);
            }
        }
    }

    /**
     * Needs the views from onCreateView; it is called from there and, after a config reload, from
     * ConfigRefreshListener on the UI thread.
     */
    private void showTabs() {
        if (tabDataList.size() == 0) {
            loadingFailedView.setVisibility(View.VISIBLE);
        } else {
            loadingFailedView.setVisibility(View.GONE);
            // Once tabs exist, the reload listener has no further work, so it is unregistered
            // here.
            if (configListener != null) {
                ServerConfig.getInstance().removeConfigListener(configListener);
                configListener = null;
            }
            mAdapter = new HomeTabAdapter(mActivity, getChildFragmentManager(), tabDataList);
            viewPager.setAdapter(mAdapter);
            // Called after setAdapter, because the pager has no pages to move to before it has an
            // adapter.
            viewPager.setCurrentItem(homeViewModel.currentPage);
            viewPager.addOnPageChangeListener(new HomePageChangeListener(this));

            tabStrip.setShouldExpand(false);
            tabStrip.setIndicatorHeight(0);
            tabStrip.setViewPager(viewPager);
        }
    }

    /**
     * Fallback layout of six groups: video, DIY, community, album, image and ringtone. The video,
     * community and album groups reuse one id for both labels, so those sub-tabs differ only by
     * name. A group can still be dropped later, for example DIY when the video template service is
     * disabled.
     */
    private static List<SimpleMainTabFragmentData> createDefaultTabs() {
        List<SimpleMainTabFragmentData> tabs = new ArrayList<>();
        ArrayList<SimpleTabFragmentData> list;

        list = new ArrayList<>();
        list.add(new SimpleTabFragmentData(TAB_VIDEO_HOT, "最热"));
        list.add(new SimpleTabFragmentData(TAB_VIDEO_HOT, "最新"));
        tabs.add(new SimpleMainTabFragmentData("视频桌面", list));

        list = new ArrayList<>();
        list.add(new SimpleTabFragmentData(TAB_VIDEO_DIY, ""));
        tabs.add(new SimpleMainTabFragmentData("DIY小视频", list));

        list = new ArrayList<>();
        list.add(new SimpleTabFragmentData(TAB_COMMUNITY_POSTS, "最热"));
        list.add(new SimpleTabFragmentData(TAB_COMMUNITY_POSTS, "最新"));
        tabs.add(new SimpleMainTabFragmentData("社区", list));

        list = new ArrayList<>();
        list.add(new SimpleTabFragmentData(TAB_ALBUM_HOT, "最热"));
        list.add(new SimpleTabFragmentData(TAB_ALBUM_HOT, "最新"));
        tabs.add(new SimpleMainTabFragmentData("套图", list));

        list = new ArrayList<>();
        list.add(new SimpleTabFragmentData(TAB_IMAGE_HOT, "最热"));
        list.add(new SimpleTabFragmentData(TAB_IMAGE_NEW, "最新"));
        list.add(new SimpleTabFragmentData(TAB_IMAGE_HD, "高清"));
        list.add(new SimpleTabFragmentData(TAB_IMAGE_SEARCH_HOT, "热搜"));
        list.add(new SimpleTabFragmentData(TAB_IMAGE_SHARE_RANK, "分享榜"));
        tabs.add(new SimpleMainTabFragmentData("图片", list));

        list = new ArrayList<>();
        list.add(new SimpleTabFragmentData(TAB_HOT_RINGTONE, ""));
        tabs.add(new SimpleMainTabFragmentData("热铃", list));

        return tabs;
    }

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.wallpaperdd_fragment_homepage, container, false);
		loadingFailedView = mView.findViewById(R.id.loading_failed_rl);
		tabStrip = (PagerSlidingTabStrip) mView.findViewById(R.id.tab_view);
		viewPager = (FixViewPager) mView.findViewById(R.id.pager_vp);

        if (titleController == null) {
            titleController = new MainTitleViewController();
        }
        titleController.bindView(mActivity, mView.findViewById(R.id.title_view));

        // Runs before the empty check below, so the failure view is already visible when the retry
        // hooks are attached.
        showTabs();

		// With no tabs, a click asks for a config reload, and the listener rebuilds the tabs once
		// the new config arrives.
		if (tabDataList.size() == 0) {
			loadingFailedView.setOnClickListener(new RetryClickListener());
			configListener = new ConfigRefreshListener();
			ServerConfig.getInstance().addConfigListener(configListener);
		}

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only view references are dropped; tabDataList is kept, so a later onCreateView shows the
		// same tabs again.
		if (mAdapter != null) {
			mAdapter = null;
		}
		if (viewPager != null) {
			viewPager = null;
		}
		if (mView != null) {
			mView = null;
		}

        if (titleController != null) {
            titleController.destory();
            titleController = null;
        }
		ServerConfig.getInstance().removeConfigListener(configListener);
	}

	@Override
	public void onPause() {
		super.onPause();

		RingtoneComponent.Ins.service().servicePause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A nonzero "PUSH_ALBUM_ID" in preferences sends the pager to the album tab. The value is
		// only read here, so every resume while it stays set repeats the switch.
		int listId = SPUtil.loadInt(mActivity, "PUSH_ALBUM_ID", 0);
		if (listId != 0) {
			// 来自推送的套图，切换到套图tab
            selectTabById(TAB_ALBUM_HOT);
		}
	}

	private class RetryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Clicks that isFastClick reports within its 2000 ms window are ignored, so rapid taps
			// do not queue repeated reloads.
			if (CommonUtils.isFastClick(2000L)) {
				return;
			}

			// Only starts the reload; the tabs are rebuilt later by ConfigRefreshListener when the
			// config is loaded.
			ServerConfig.getInstance().reloadConfig();
		}
	}

	private class ConfigRefreshListener implements IServerConfig.IConfigListener {
		@Override
		public void onConfigLoaded() {
			// mView is null after onDestroyView, so a config that arrives with no view attached is
			// ignored.
			if (mView == null) {
				return;
			}

			// Posted to the UI thread because showTabs touches views; the inner size check stops a
			// second callback from rebuilding tabs that are already shown.
			CommonUtils.runOnUiThread(() -> {
				if (tabDataList == null || tabDataList.size() == 0) {
                    loadTabData();
                    showTabs();
                }
            });
		}
	}

    private static Fragment createRingtoneFragment() {
        DDListFragmentConfig ddListFragmentConfig = new DDListFragmentConfig.Builder()
                .setFrom("wallpaper")
                .setKeyword("1")
                .setListType("list")
                .build();
        // Asks the ringtone component for its list fragment, configured with the fixed source,
        // keyword and list type built above.
        return RingtoneComponent.Ins.service().newDDListFragment(
                AppDepend.Ins.provideContext(),
                ddListFragmentConfig
        );
    }

    // 切换到包含指定 id 的 tab，返回对应的 tab 数据
    public TabFragmentData selectTabById(int id) {
        // Returns null when the view is gone or when no sub-tab has the id.
        if (viewPager == null
                || tabDataList == null) {
            return null;
        }
        // Scans main tabs in order and stops at the first sub-tab with a matching id; when several
        // sub-tabs share an id, such as the two default video tabs, the earliest one wins.
        for (int i = 0; i < tabDataList.size(); i++) {
            MainTabFragmentData mainTab = tabDataList.get(i);
            if (mainTab == null || mainTab.getList() == null) {
                continue;
            }

            for (int j = 0; j < mainTab.getList().size(); j++) {
                TabFragmentData tab = mainTab.getList().get(j);
                if (tab != null && (id == tab.getId())) {
                    // The inner label fragment is switched to the matching sub-tab by index and
                    // name before the pager moves to its main tab.
                    if (mainTab.getInstance() instanceof LabelWallpaperListFragment) {
                        ((LabelWallpaperListFragment) mainTab.getInstance()).setCurrentTab(j, tab.getName());
                    }
                    viewPager.setCurrentItem(i);
                    return tab;
                }
            }
        }
        return null;
    }

    // 把一组子 tab 组装成一个带标签的主 tab
    private static MainTabFragmentData buildMainTab(Fragment parentFragment, SimpleMainTabFragmentData data) {
        // Returns null for a group with no entries, or with no entry that builds, so loadTabData
        // drops the whole group.
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            return null;
        }

        String name = data.getName();
        ArrayList<TabFragmentData> tabList = new ArrayList<>();
        for (SimpleTabFragmentData simpleTab : data.getList()) {
            TabFragmentData tab = buildTab(parentFragment, data.getName(), simpleTab);
            if (tab != null) {
                tabList.add(tab);
            }
        }

        // Captured by both lambdas below; it bounds the index fast path against tabList.
        final int size = tabList.size();
        if (size == 0) {
            return null;
        }

        // Labels are in tabList order, so label index i corresponds to tabList entry i.
        ArrayList<String> labels = new ArrayList<>();
        for (TabFragmentData tab : tabList) {
            labels.add(tab.getName());
        }

        // Deferred: the label fragment and its factory are built only when this lambda is invoked
        // through MainTabFragmentData.
        TabFragmentData.LazyInstantiate lazyInstantiate = () -> {
            LabelWallpaperListFragment.FragmentFactory fragmentFactory = (index, label) -> {
                if (label == null) {
                    label = "";
                }
                // First tries the entry at the given index if its name matches the label
                // case-insensitively, and otherwise scans for the first entry with that label. For
                // example, with labels [最热, 最新], index 1 with label 最新 hits directly, while index
                // 5 falls back to the scan.
                if (index < size && tabList.get(index).getName().equalsIgnoreCase(label)) {
                    return tabList.get(index).getInstance();
                } else {
                    for (TabFragmentData t : tabList) {
                        if (t.getName().equalsIgnoreCase(label)) {
                            return t.getInstance();
                        }
                    }
                }
                // A null result means no sub-tab carries that label.
                return null;
            };

            LabelWallpaperListFragment fragment = LabelWallpaperListFragment.newInstance(
                    name,
                    labels,
                    fragmentFactory
            );

            // 对需要登录后进行后续操作的tab进行登录检查，只针对关注
            fragment.setTabSwitchInterceptor((index, label) -> {
                if (label == null) {
                    label = "";
                }
                // A null label was turned into "" above, so the name comparisons below cannot
                // throw.
                TabFragmentData expectTab = null;
                if (index < size && tabList.get(index).getName().equalsIgnoreCase(label)) {
                    expectTab = tabList.get(index);
                }
                // This scan runs even after an index match and overrides it with the first entry
                // of the same name, so with duplicate labels the earliest entry is the one
                // checked.
                for (TabFragmentData t : tabList) {
                    if (t.getName().equalsIgnoreCase(label)) {
                        expectTab = t;
                        break;
                    }
                }

                if (expectTab != null) {
                    // 关注需要登录以后才能进行操作
                    if (expectTab.getId() == TAB_ATTENTION) {
                        if (!WallpaperLoginUtils.getInstance().isLogin()) {
                            // 没登录
                            UserLoginActivity.startForResult(parentFragment, REQUEST_CODE_LOGIN);
                            return false;
                        }
                    }
                }
                // Every tab other than attention, and any label that matches nothing, is allowed
                // through.
                return true;
            });

            return fragment;
        };
		return new MainTabFragmentData(name, tabList, lazyInstantiate);
	}

	/**
	 * Maps a config id to a lazy fragment factory. A null factory omits the tab, which happens for
	 * unknown ids and for tabs disabled by a service or a config value.
	 */
	private static TabFragmentData buildTab(Fragment parentFragment, String mainTabName, SimpleTabFragmentData data) {
		if (data == null) {
			return null;
		}

		int id = data.getId();
		String name = data.getName();

		TabFragmentData.LazyInstantiate lazyInstantiate;
		switch (id) {
			case TAB_VIDEO_DIY: {
				// The DIY tab exists only while the video template service reports itself enabled;
				// this is checked when the tabs are built.
				if (VideoTemplateComponent.Ins.getService().isEnabled()) {
					lazyInstantiate = () -> VideoTemplateComponent.Ins.getService().createFragment(name);
				} else {
					lazyInstantiate = null;
				}
				break;
			}
            case TAB_CONTRIBUTION: {
                lazyInstantiate = () -> UserContributionFragment.newInstance(id, name);
                break;
            }

            case TAB_WALLPAPER_LIST: {
                // The third argument joins the group and sub-tab names, e.g. group 图片 with sub-tab
                // 最热 gives "图片-最热".
                lazyInstantiate = () -> WallpaperListFragment.newInstance(id, name, mainTabName + "-" + name);
                break;
            }

			case TAB_VIDEO_HOT:
			case TAB_USER_FAVORITE: {
				// Only a vwp_setting value of 0 drops these tabs; any other value keeps them. Both
				// ids build the same live wallpaper list, and the id is not passed on.
				if (ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) != 0) {
					lazyInstantiate = () -> LiveWallpaperListFragment.newInstance(true, name, mainTabName + "-" + name);
				} else {
					lazyInstantiate = null;
				}
				break;
			}

			case TAB_IMAGE_HOT:
			case TAB_IMAGE_NEW:
			case TAB_IMAGE_SHARE_RANK:
			case TAB_IMAGE_HD:
			case TAB_IMAGE_SEARCH_HOT:
			case TAB_ALBUM_HOT: {
				lazyInstantiate = () -> WallpaperListFragment.newInstance(id, name, mainTabName + "-" + name);
				break;
			}

            case TAB_SEXY_ALBUM: {
                // 18 图片的配置单独走 config
                boolean shouldShow = ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("show_sexy_albums"), true);
                if (shouldShow) {
                    lazyInstantiate = () -> WallpaperListFragment.newInstance(id, name, mainTabName + "-" + name);
                } else {
                    lazyInstantiate = null;
                }
                break;
            }

            case TAB_GIF: {
                lazyInstantiate = () -> GifListFragment.newInstance(name);
                break;
            }

			case TAB_POST_LIST: {
				lazyInstantiate = () -> PostListFragment.newInstance(id, name);
				break;
			}

            // 论坛
            case TAB_COMMUNITY_POSTS: {
                lazyInstantiate = () -> PostListFragment.newInstance(id, name);
                break;
            }

            // 关注
            case TAB_ATTENTION: {
                // The method reference takes no id or name, so the attention list is the same
                // whatever label the config gives it.
                lazyInstantiate = UserAttentionPostListFragment::newInstance;
                break;
            }

            default: {
                lazyInstantiate = null;
            }
		}

		if (lazyInstantiate == null) {
			return null;
		}

		return new TabFragmentData(id, name, lazyInstantiate);
	}

    // MainActivity.BottomFragmentSwitchInter
    @Override
    public void onBottomTabClick() {
        // 如果有子 fragment 实现了该接口也需要回调下
        if (tabDataList != null && viewPager != null) {
            // The range check covers a pager position with no matching entry, for example before
            // any tabs are loaded.
            if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < tabDataList.size()) {
                MainTabFragmentData tab = tabDataList.get(viewPager.getCurrentItem());
                // The click is forwarded only when the current main tab's fragment implements the
                // same interface.
                if (tab != null && tab.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                    ((MainActivity.BottomFragmentSwitchInter) tab.getInstance()).onBottomTabClick();
                }
            }
        }
    }

    @Override
    public void hide() {
        if (tabDataList == null) {
            return;
        }

        // Every main tab whose fragment implements the interface is told to hide, not just the
        // visible one.
        for (TabFragmentData tab : tabDataList) {
            if (tab.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                ((MainActivity.BottomFragmentSwitchInter) tab.getInstance()).hide();
            }
        }
    }

    @Override
    public void show() {
        if (tabDataList == null) {
            return;
        }
        // Mirrors hide: every implementing main tab fragment is told to show.
        for (TabFragmentData tab : tabDataList) {
            if (tab.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                ((MainActivity.BottomFragmentSwitchInter) tab.getInstance()).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and logins that end without RESULT_OK, leave the current tab
        // unchanged.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // 登录成功，跳转到 关注tab
                selectTabById(TAB_ATTENTION);
            }
        }
    }
}
