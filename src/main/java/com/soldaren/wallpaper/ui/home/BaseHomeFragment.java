/*
 * Hosts a home screen made of tabbed child fragments. onCreate picks the tab list: server config
 * first, then subclass defaults when that result is null or empty. onCreateView inflates the
 * layout and calls bindContentView, which puts a TabAdapter on the pager and binds a
 * CommonNavigator tab strip to it. While no tabs exist, a failure view is shown and tapping it
 * asks ServerConfig to reload. A config listener then reruns loadTabData and bindContentView on
 * the UI thread, and bindContentView drops that listener after a non-empty bind. show, hide and
 * reClick from the main activity are passed on to child tab fragments that implement the same
 * interface.
 */
package com.soldaren.wallpaper.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.TabAdapter;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.category.CategoryActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.video.LabelWallpaperListFragment;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 描述：home page有tab的fragment的基类
 * onCreateView中有初始化且只有初始化一次的方法，这些方法可能会在子类中进行重写
 */
public abstract class BaseHomeFragment extends BaseFragment implements MainActivity.BottomFragmentSwitchInter {
    // tab基类的基本内容，作用的名字和列表，tab都是不同fragment的集合
    private MagicIndicator tabIndicator;
    /**
     * Set in onCreateView and nulled in onDestroyView; changeTab and reClick treat null as no view
     * and return early.
     */
    private FixViewPager viewPager;
    private TabAdapter tabAdapter = null;
    /**
     * Filled in onCreate by loadTabData; the same list is handed to TabAdapter and
     * HomeNavigatorAdapter, so pager positions index into it.
     */
    private List<TabFragmentData> tabDataList;

    // 主界面相关主要内容，不含标题栏（搜索栏）
    private View rootView;
    private View loadingFailedView;
    private View tabUnderLineView;

    /**
     * Protected so subclasses can show and wire it; this class only looks it up.
     */
    protected View mUploadFloatingBtn;

    // 配置变更的监听
    private ServerConfigListener serverConfigListener;
    /**
     * Created lazily when the search bar is shown and destroyed and nulled in onDestroyView.
     */
    private MainTitleViewController mainTitleViewController;
    /**
     * Last selected page; the fragment outlives its view, so the value survives view recreation
     * and bindContentView restores the pager to it.
     */
    private int currentTabIndex = 0;

    protected abstract List<TabFragmentData> createDefaultFragmentDataList();

    protected abstract List<TabFragmentData> getServiceConfigFragmentDataList();

    /**
     * With an empty list only the failure view is shown and the pager stays unbound, so the method
     * can run again after a config reload; a non-empty list hides that view, sets the underline
     * and builds the adapter and navigator.
     */
    protected void bindContentView() {
        if (tabDataList.size() == 0) {
            loadingFailedView.setVisibility(View.VISIBLE);
        } else {
            loadingFailedView.setVisibility(View.GONE);
            tabUnderLineView.setVisibility(isShowTabUnderLine() ? View.VISIBLE : View.GONE);
            // 如果绑定内容view的时候绑定过配置，则销毁
            // 就不用再监听了
            if (serverConfigListener != null) {
                ServerConfig.getInstance().delConfigListener(serverConfigListener);
                serverConfigListener = null;
            }

            tabAdapter = new TabAdapter(getChildFragmentManager(), tabDataList);
            viewPager.setAdapter(tabAdapter);
            // Restores the tab selected before the view was destroyed; 0 on first creation.
            viewPager.setCurrentItem(currentTabIndex);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentTabIndex = position;
                    // The underline is hidden on pages whose fragment is a
                    // LabelWallpaperListFragment and shown on others; the bounds check skips
                    // positions outside the list.
                    if (isShowTabUnderLine()) {
                        if (currentTabIndex >= 0 && currentTabIndex < tabDataList.size()) {
                            if (tabDataList.get(currentTabIndex).getInstance() instanceof LabelWallpaperListFragment) {
                                tabUnderLineView.setVisibility(View.GONE);
                            } else {
                                tabUnderLineView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            setupNavigator();
        }
    }


    /**
     * Selects the first tab whose name matches ignoring case and returns its data. Returns null
     * when the view is gone, the list is unset or nothing matches. tabName must be non-null, since
     * equalsIgnoreCase is called on it.
     */
    public TabFragmentData changeTab(String tabName) {
        if (viewPager == null || tabDataList == null) {
            return null;
        }
        for (int i=0;i<tabDataList.size();i++) {
            TabFragmentData tabFragmentData = tabDataList.get(i);
            if (tabFragmentData != null && tabName.equalsIgnoreCase(tabFragmentData.getName())) {
                viewPager.setCurrentItem(i);
                return tabFragmentData;
            }
        }
        return null;
    }

    @Override
    public void hide() {
        // The list is null before onCreate; each child implementing the switch interface is told,
        // in list order.
        if (tabDataList == null) {
            return;
        }
        for (TabFragmentData tabFragmentData : tabDataList) {
            if (tabFragmentData.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                MainActivity.BottomFragmentSwitchInter bottomFragmentSwitchInter = (MainActivity.BottomFragmentSwitchInter)tabFragmentData.getInstance();
                bottomFragmentSwitchInter.hide();
            }
        }
    }

    /**
     * Shows the category icon and its mask, and a tap opens CategoryActivity; subclasses may
     * override it to leave them in the layout's default state.
     */
    protected void initTabCategory() {
        View categoryView = rootView.findViewById(R.id.tab_category_iv);
        View maskView = rootView.findViewById(R.id.tab_catetory_mask);
        maskView.setVisibility(View.VISIBLE);
        categoryView.setVisibility(View.VISIBLE);
        categoryView.setOnClickListener(v -> {
            CategoryActivity.start(mActivity);
        });
    }

    /**
     * 绑定fragment的数据，初始化的时候用
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab data is chosen once per fragment instance, before any view exists, so onCreateView
        // can bind at once.
        loadTabData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_homepage, container, false);
        View titleView = rootView.findViewById(R.id.title_view);

        loadingFailedView = rootView.findViewById(R.id.loading_failed_rl);
        tabUnderLineView = rootView.findViewById(R.id.tab_under_line_view);
        tabIndicator = rootView.findViewById(R.id.tab_view);
        viewPager = rootView.findViewById(R.id.pager_vp);

        mUploadFloatingBtn = rootView.findViewById(R.id.upload_floating_btn);

        // 分页栏的固定不动的部分
        {
            // title view
            if (isShowSearchBar()) {
                // The controller is reused if still set; onDestroyView nulls it, so the next view
                // gets a fresh one.
                titleView.setVisibility(View.VISIBLE);
                if (mainTitleViewController == null) {
                    mainTitleViewController = new MainTitleViewController();
                }
                mainTitleViewController.initView(mActivity, titleView);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // catetory
            initTabCategory();
        }

        // 初始话加载数据，主要对应于tab栏的
        bindContentView();

        // 只有获取数据失败才需要监听配置更新
        // 只有当获取server失败才使用默认数据，所以这里只要获取失败的时候就进行监听，有一个获取到了就销毁这个监听
        if (tabDataList.size() == 0) {
            // The listener stored in this field is the one bindContentView removes once a
            // non-empty list is bound.
            loadingFailedView.setOnClickListener(new RetryClickListener());

            serverConfigListener = new ServerConfigListener();
            ServerConfig.getInstance().addConfigListener(serverConfigListener);
        }
        return rootView;
    }

    /**
     * 销毁首页的fragment，与onCreateView相对应，应该把在create时候添加的listener什么的都remove了
     */

    @Override
    public void onDestroyView() {
        // Views and the adapter are dropped, but tabDataList and currentTabIndex stay, so a new
        // onCreateView rebinds the same tabs on the last page.
        super.onDestroyView();
        if (tabAdapter != null) {
            tabAdapter = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }
        if (rootView != null) {
            rootView = null;
        }

        if (mainTitleViewController != null) {
            mainTitleViewController.destory();
            mainTitleViewController = null;
        }

        // Unregisters the reload listener in case config never arrived while this view existed.
        ServerConfig.getInstance().delConfigListener(serverConfigListener);
    }

    /**
     * 对应于main activity的底部按钮图标被点击，会调用相应的fragment的这个方法
     */
    @Override
    public void reClick() {
        // Passes a repeat tap to the current page's fragment only; returns early when there is no
        // view, no list, or the pager index is out of range.
        if (tabDataList == null || viewPager == null || viewPager.getCurrentItem() < 0 || viewPager.getCurrentItem() >= tabDataList.size()) {
            return;
        }
        TabFragmentData tabFragmentData = tabDataList.get(viewPager.getCurrentItem());
        if (tabFragmentData != null && tabFragmentData.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
            MainActivity.BottomFragmentSwitchInter fragment = (MainActivity.BottomFragmentSwitchInter)tabFragmentData.getInstance();
            fragment.reClick();
        }
    }

    @Override
    public void show() {
        if (tabDataList == null) {
            return;
        }
        for (TabFragmentData tabFragmentData : tabDataList) {
            if (tabFragmentData.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                MainActivity.BottomFragmentSwitchInter bottomFragmentSwitchInter = (MainActivity.BottomFragmentSwitchInter)tabFragmentData.getInstance();
                bottomFragmentSwitchInter.show();
            }
        }
    }

    protected abstract String getConfigTabName();

    protected abstract boolean isShowTabUnderLine();

    protected abstract boolean isShowSearchBar();

    /**
     * Builds the tab strip with 12dp side padding over the same pager and list. Title taps switch
     * pages inside the adapter, and a tap on the tab already selected calls reClick so the current
     * child handles it. ViewPagerHelper.bind keeps the strip in step with swipes.
     */
    private void setupNavigator() {
        // 设置背景颜色
        tabIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);

        int padding = (int) DensityUtil.dp2px(12);
        commonNavigator.setLeftPadding(padding);
        commonNavigator.setRightPadding(padding);
        HomeNavigatorAdapter commonNavigatorAdapter = new HomeNavigatorAdapter(viewPager, tabDataList);
        commonNavigator.setAdapter(commonNavigatorAdapter);
        tabIndicator.setNavigator(commonNavigator);
        commonNavigatorAdapter.setOnTabClickListener(new HomeNavigatorAdapter.OnTabClickListener() {
            @Override
            public void onClick(int index) {

            }

            @Override
            public void onReClick(int index) {
                BaseHomeFragment.this.reClick();
            }
        });
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    /**
     * The server config list wins. A null or empty result falls back to subclass defaults, which
     * may also be empty and then lead to the failure view.
     */
    private void loadTabData() {
        tabDataList = getServiceConfigFragmentDataList();
        if (tabDataList == null || tabDataList.size() == 0) {
            tabDataList = createDefaultFragmentDataList();
        }
    }

    /**
     * Works like the name variant but matches on getId; the first match wins, and null means no
     * view, no list or no match.
     */
    public TabFragmentData changeTab(int id) {
        if (viewPager == null || tabDataList == null) {
            return null;
        }
        for (int i=0;i<tabDataList.size();i++){
            TabFragmentData tabFragmentData = tabDataList.get(i);
            if (tabFragmentData != null && id == tabFragmentData.getId()) {
                viewPager.setCurrentItem(i);
                return tabFragmentData;
            }
        }
        return null;

    }

    /**
     * Returns early when CommonUtils.isFastClick(2000) reports a fast click, so a burst of taps
     * does not each call loadServerConfig; the result comes back through ServerConfigListener.
     */
    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick(2000)) {
                return;
            }
            ServerConfig.getInstance().loadServerConfig();
        }
    }

    private class ServerConfigListener implements IServerConfig.IConfigListener {
        @Override
        public void OnConfigListener() {
            // Work is posted to the UI thread. rootView and the list are checked again inside the
            // post, because the view can be destroyed or tabs loaded before it runs.
            if (rootView == null) {
                return;
            }
            CommonUtils.runOnUiThread(() -> {
                if (rootView != null && (tabDataList == null || tabDataList.size() == 0)) {
                    loadTabData();
                    bindContentView();
                }
            });
        }
    }
}
