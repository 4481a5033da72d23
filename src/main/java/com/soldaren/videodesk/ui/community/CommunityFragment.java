/*
 * Shows a pager behind a tab strip with two top-level tabs. Each tab wraps a single post-list
 * page, chosen by id 109 or 110. onCreate gets a CommunityViewModel scoped to this fragment and
 * fills its tab list only once, so the list outlives view recreation. onCreateView then binds a
 * HomeTabAdapter to that list. Every tab entry carries a LazyInstantiate lambda instead of a ready
 * fragment. show, hide and reClick pass bottom-navigation events on to tab instances that
 * implement BottomFragmentSwitchInter.
 */
package com.soldaren.videodesk.ui.community;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.videodesk.R;
import com.soldaren.wallpaper.adapter.HomeTabAdapter;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.model.MainTabFragmentData;
import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.SimpleTab2FragmentData;
import com.soldaren.wallpaper.model.SimpleTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.PostListFragment;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.video.LabelWallpaperListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区页fragment
 * 包含 热帖、新帖两个部分
 */
public class CommunityFragment extends BaseFragment implements MainActivity.BottomFragmentSwitchInter {
    /**
     * These page ids are matched in toTabFragmentData and passed to PostListFragment.newInstance;
     * any other id produces no tab.
     */
    public static final int PAGE_FRAGMENT_HOT_VIDEO_LIST = 109;
    public static final int PAGE_FRAGMENT_NEW_VIDEO_LIST = 110;
    private View rootView;
    private PagerSlidingTabStrip tabStrip;
    private FixViewPager viewPager;
    private HomeTabAdapter tabAdapter = null;
    private MainTitleViewController titleController = null;
    private CommunityViewModel viewModel;

    /**
     * Builds the list only while it is still null, so a retained ViewModel keeps its existing
     * list. Entries that convert to null are skipped.
     */
    private void loadTabData() {
        if (viewModel != null && viewModel.tabDataList == null) {
            viewModel.tabDataList = new ArrayList<>();
            List<SimpleMainTabFragmentData> list = createDefaultFragmentDataList();
            for (SimpleMainTabFragmentData model : list) {
                MainTabFragmentData data = toMainTabData(model);
                if (data != null) {
                    viewModel.tabDataList.add(data);
                }
            }
        }
    }

    /**
     * Each top-level entry holds exactly one child page with an empty name.
     */
    private static List<SimpleMainTabFragmentData> createDefaultFragmentDataList() {
        List<SimpleMainTabFragmentData> list = new ArrayList<>();
        ArrayList<SimpleTab2FragmentData> alist1 = new ArrayList<>();
        alist1.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_HOT_VIDEO_LIST, ""));
        list.add(new SimpleMainTabFragmentData("热帖", alist1));

        ArrayList<SimpleTab2FragmentData> alist2 = new ArrayList<>();
        alist2.add(new SimpleTab2FragmentData(PAGE_FRAGMENT_NEW_VIDEO_LIST, ""));
        list.add(new SimpleMainTabFragmentData("新帖", alist2));
        return list;
    }

    public static CommunityFragment newInstance() {
        Bundle args = new Bundle();
        CommunityFragment fragment = new CommunityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scans the top-level entries in order, selects the first whose getId equals id, and returns
     * it. Returns null when the view is gone or nothing matches.
     */
    public TabFragmentData changeTab(int id) {
        if (viewPager != null && viewModel != null && viewModel.tabDataList != null) {
            for (int i = 0; i < viewModel.tabDataList.size(); i++) {
                if (id == viewModel.tabDataList.get(i).getId()) {
                    viewPager.setCurrentItem(i);
                    return viewModel.tabDataList.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void hide() {
        // Sends the call to each entry whose instance implements the interface and skips the
        // others.
        if (viewModel != null && viewModel.tabDataList != null) {
            for (TabFragmentData fragmentData : viewModel.tabDataList) {
                if (fragmentData.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                    ((MainActivity.BottomFragmentSwitchInter) fragmentData.getInstance()).hide();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel must be assigned before loadTabData, which returns early while viewModel
        // is null.
        viewModel = ViewModelProviders.of(this).get(CommunityViewModel.class);
        loadTabData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_community, container, false);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_view);
        viewPager = (FixViewPager) rootView.findViewById(R.id.pager_vp);
        View titleView = rootView.findViewById(R.id.title_view);

        // onDestroyView destroys and clears the controller, so each new view normally gets a fresh
        // one here.
        if (titleController == null) {
            titleController = new MainTitleViewController();
        }

        titleController.initView(mActivity, titleView);

        // The adapter shares the ViewModel's list, and it uses the child fragment manager, so the
        // pages are children of this fragment.
        tabAdapter = new HomeTabAdapter(mActivity, getChildFragmentManager(), viewModel.tabDataList);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(0);

        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references into the destroyed view hierarchy. tabStrip keeps its reference,
        // and the ViewModel's list stays for the next view.
        if (tabAdapter != null) {
            tabAdapter = null;
        }

        if (viewPager != null) {
            viewPager = null;
        }

        if (rootView != null) {
            rootView = null;
        }

        if (titleController != null) {
            titleController.destory();
            titleController = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reClick() {
        // Gets the entry at the pager's current position and passes the re-click only to that
        // page.
        if (viewModel != null && viewModel.tabDataList != null && viewPager != null) {
            TabFragmentData data = viewModel.tabDataList.get(viewPager.getCurrentItem());
            if (data.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                ((MainActivity.BottomFragmentSwitchInter) data.getInstance()).reClick();
            }
        }
    }

    @Override
    public void show() {
        if (viewModel != null && viewModel.tabDataList != null) {
            for (TabFragmentData fragmentData : viewModel.tabDataList) {
                if (fragmentData.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                    ((MainActivity.BottomFragmentSwitchInter) fragmentData.getInstance()).show();
                }
            }
        }
    }

    private static MainTabFragmentData toMainTabData(SimpleMainTabFragmentData data) {
        // A null entry, or one without children, gives no tab; the caller skips it.
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            return null;
        }
        final String name = data.getName();
        ArrayList<TabFragmentData> list = new ArrayList<>();
        for (SimpleTabFragmentData model : data.getList()) {
            TabFragmentData tabData = toTabFragmentData(data.getName(), model);
            if (tabData != null) {
                list.add(tabData);
            }
        }

        // When none of the children could be converted, the whole top-level tab is dropped.
        if (list.size() == 0) {
            return null;
        }

        ArrayList<String> namelist = new ArrayList<>();
        for (TabFragmentData moule : list) {
            namelist.add(moule.getName());
        }

        // The factory first tries the child at index id when its name matches without regard to
        // case. Otherwise it returns the first child with that name, and a null name counts as "".
        // For example, with one child named "", factory(0, null) and factory(5, "") both return
        // that child's instance.
        TabFragmentData.LazyInstantiate instantiate = () -> {
            LabelWallpaperListFragment.FragmentFactory factory = (id, name1) -> {
                if (name1 == null)
                    name1 = "";
                if (id < list.size() && list.get(id).getName().equalsIgnoreCase(name1)) {
                    return list.get(id).getInstance();
                } else {
                    for (TabFragmentData item : list) {
                        if (item.getName().equalsIgnoreCase(name1)) {
                            return item.getInstance();
                        }
                    }
                }
                return null;
            };
            return LabelWallpaperListFragment.newInstance(name, namelist, factory);
        };

        return new MainTabFragmentData(name, list, instantiate);
    }

    /**
     * id and name are captured by the lambda below, so each tab builds its PostListFragment with
     * its own values.
     */
    private static TabFragmentData toTabFragmentData(String categoryName, SimpleTabFragmentData data) {
        if (data == null) {
            return null;
        }

        int id = data.getId();
        String name = data.getName();

        TabFragmentData.LazyInstantiate instantiate = null;
        // Only the two known page ids get an instantiator; any other id makes this return null and
        // the tab is dropped.
        switch (id) {
            case PAGE_FRAGMENT_HOT_VIDEO_LIST:
            case PAGE_FRAGMENT_NEW_VIDEO_LIST:
                instantiate = () -> {
                    return PostListFragment.newInstance(id, name);
                };
                break;
        }

        if (instantiate == null) {
            return null;
        }

        return new TabFragmentData(id, name, instantiate);
    }
}
