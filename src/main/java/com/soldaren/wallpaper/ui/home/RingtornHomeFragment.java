/*
 * Ringtone home page that shows one ringtone list per category in a ViewPager under a scrolling
 * MagicIndicator tab bar. onCreate loads the tabs from the 铃声 branch of the server config, falling
 * back to fourteen built-in categories. onCreateView then inflates the layout and binds pager,
 * adapter and indicator, so the tab data must exist before the view is created. Playback in the
 * ringtone component is paused in onPause and stopped in hide and onDestroyView.
 */
package com.soldaren.wallpaper.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.TabAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 铃声
 * 预设有 最热 最新 彩铃 DJ榜...
 */
public class RingtornHomeFragment extends BaseFragment
        implements MainActivity.BottomFragmentSwitchInter {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private View rootView;
    private TabAdapter tabAdapter = null;
    /**
     * Last selected page. It is kept on the fragment, not the view, so a recreated view reopens
     * the same tab.
     */
    private int currentPosition = 0;
    /**
     * Holds ringtone fragments created once in onCreate; each new TabAdapter made after a view
     * recreation reuses them.
     */
    private List<TabFragmentData> tabDataList;

    @Override
    public void reClick() {

    }

    @Override
    public void hide() {
        // Stops any ringtone playback when this page is hidden, as onDestroyView also does.
        RingtoneComponent.Ins.service().serviceStop();
    }

    @Override
    public void show() {

    }

    private void initIndicator() {
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // 12 dp of side padding, converted to pixels and truncated to int.
        commonNavigator.setLeftPadding((int) DensityUtil.dp2px(12));
        commonNavigator.setRightPadding((int) DensityUtil.dp2px(12));
        commonNavigator.setAdapter(new HomeNavigatorAdapter(viewPager, tabDataList));
        magicIndicator.setNavigator(commonNavigator);
        // Binding lets the indicator and the pager follow each other's scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void bindContentView() {
        tabAdapter = new TabAdapter(getChildFragmentManager(), tabDataList);
        // Keeps up to three pages on each side of the current one alive, so nearby categories are
        // not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabAdapter);
        // Restores the last selected tab, which is 0 on first display.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
            }
        });
        // The indicator is set up last because its adapter and ViewPagerHelper use the pager,
        // which by now has its adapter.
        initIndicator();
    }

    public static RingtornHomeFragment newInstance() {
        Bundle args = new Bundle();

        RingtornHomeFragment fragment = new RingtornHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here, before onCreateView, ensures tabDataList is set when bindContentView
        // builds the adapter.
        loadTabData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载此 Fragment 的主页面
        rootView = inflater.inflate(R.layout.wallpaperdd_ringtorn_fragment_layout, container, false);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.tab_view);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager_vp);
        bindContentView();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RingtoneComponent.Ins.service().serviceStop();
        // Drops view references so the destroyed view hierarchy is not held. tabDataList and
        // currentPosition stay for the next onCreateView.
        if (tabAdapter != null) {
            tabAdapter = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }
        if (rootView != null) {
            rootView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        RingtoneComponent.Ins.service().servicePause();
    }

    private void loadTabData() {
        tabDataList = HomeTabDataManage.getInstance().getRingtornTabDataList();
        // Null (no server config) and empty (no 铃声 branch or no usable entry) both fall back to
        // the same fourteen categories, in this order.
        if (tabDataList == null || tabDataList.size() <= 0) {
            // 如果为空，则手动添加
            tabDataList = new ArrayList<>();
            tabDataList.add(new TabFragmentData(1, "最热", createRingtoneListFragment(1)));
            tabDataList.add(new TabFragmentData(0, "最新", createRingtoneListFragment(0)));
            tabDataList.add(new TabFragmentData(20, "彩铃", createRingtoneListFragment(20)));
            tabDataList.add(new TabFragmentData(6, "DJ榜", createRingtoneListFragment(6)));
            tabDataList.add(new TabFragmentData(8, "情感", createRingtoneListFragment(8)));
            tabDataList.add(new TabFragmentData(4, "动漫", createRingtoneListFragment(4)));
            tabDataList.add(new TabFragmentData(33, "欧美馆", createRingtoneListFragment(33)));
            tabDataList.add(new TabFragmentData(108, "新上传", createRingtoneListFragment(108)));
            tabDataList.add(new TabFragmentData(2, "热歌", createRingtoneListFragment(2)));
            tabDataList.add(new TabFragmentData(7, "搞笑", createRingtoneListFragment(7)));
            tabDataList.add(new TabFragmentData(11, "分享榜", createRingtoneListFragment(11)));
            tabDataList.add(new TabFragmentData(109, "振铃榜", createRingtoneListFragment(109)));
            tabDataList.add(new TabFragmentData(5, "短信", createRingtoneListFragment(5)));
            tabDataList.add(new TabFragmentData(110, "闹铃", createRingtoneListFragment(110)));
        }
    }

    /**
     * Same construction as in HomeTabDataManage: the category id becomes the keyword string, e.g.
     * 108 becomes "108".
     */
    private Fragment createRingtoneListFragment(int keyword) {
        DDListFragmentConfig config = new DDListFragmentConfig.Builder().setFrom("wallpaper")
                .setKeyword(String.valueOf(keyword)).setListType("list").build();

        return RingtoneComponent.Ins.service().newDDListFragment(AppDepend.Ins.provideContext(), config);
    }

}
