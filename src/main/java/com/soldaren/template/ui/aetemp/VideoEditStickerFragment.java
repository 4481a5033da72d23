/*
 * Shows the sticker picker as three category tabs (image, text and GIF), each backed by a
 * VideoEditStickerListFragment in container_fl. onCreate builds the tab list, reusing any child
 * fragment found by tag after recreation, and otherwise stores a factory lambda. onCreateView adds
 * one TabLayout tab per entry in the same order. Selecting a tab, or onActivityCreated for the
 * first tab, goes through changeTab, which hides the shown child and adds or shows the chosen one.
 * The IVideoEditSticker callback and tool-change events from the sticker view are pushed down to
 * the children that exist.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.adapter.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑贴纸选择界面
 */
public class VideoEditStickerFragment extends BaseFragment implements StickerView.OnStickerToolChangedListener{

    /**
     * These ids are used three ways: as tab ids, as child fragment tags (through String.valueOf),
     * and as the stickerType argument that picks each list's category.
     */
    public static final int FRAGMENT_IMAGE = 0; // 图片列表界面
    public static final int FRAGMENT_GIF = 1; // 动图列表界面
    public static final int FRAGMENT_TEXT = 2; // 文字列表界面

    private static final String logTag2 = "VideoEditStickerFragment";

    // 提供贴纸操作的接口
    public interface IVideoEditSticker {
        void addStick(int drawRid, StickerDetailInfo detailInfo);
    }

    // 贴纸控制的接口
    private IVideoEditSticker sticker = null;
    /**
     * Built in onCreate in the order image, text, GIF, so a tab's position and id differ: position
     * 1 holds FRAGMENT_TEXT (2) and position 2 holds FRAGMENT_GIF (1).
     */
    private List<TabFragmentData> tabs;

    /**
     * Id of the tab now shown; -1 means none, so the first changeTab call has nothing to hide.
     */
    private int currentTab = -1;


    /**
     * The callback goes through a setter and not the arguments Bundle, so an instance the system
     * recreates has a null sticker until setVideoEditSticker is called again.
     */
    public static VideoEditStickerFragment newInstance(IVideoEditSticker sticker) {

        Bundle args = new Bundle();
        VideoEditStickerFragment fragment = new VideoEditStickerFragment();
        fragment.setArguments(args);
        fragment.setVideoEditSticker(sticker);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the image tab first, which matches TabLayout's default selection of position 0.
        changeTab(FRAGMENT_IMAGE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabs = new ArrayList<>();

        // After recreation the child manager may already hold a fragment under this tag. Reusing
        // it avoids a second copy, and the callback is set on it again because it is not kept
        // across recreation. It is hidden so that only the fragment changeTab shows is visible,
        // since currentTab starts at -1 and nothing else would hide it.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_IMAGE));
        if (fragment instanceof VideoEditStickerListFragment) {
            ((VideoEditStickerListFragment) fragment).setVideoEditSticker(sticker);
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            tabs.add(new TabFragmentData(FRAGMENT_IMAGE, "图片", fragment));
        }
        else {
            // Otherwise the tab holds a factory that builds the list fragment for this category.
            tabs.add(new TabFragmentData(FRAGMENT_IMAGE, "图片", () -> {
                return VideoEditStickerListFragment.newInstance(sticker, FRAGMENT_IMAGE);
            }));
        }

        // The same lookup for the text tab, which is added second.
        fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_TEXT));
        if (fragment instanceof VideoEditStickerListFragment) {
            ((VideoEditStickerListFragment) fragment).setVideoEditSticker(sticker);
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            tabs.add(new TabFragmentData(FRAGMENT_TEXT, "文字", fragment));
        }
        else {
            tabs.add(new TabFragmentData(FRAGMENT_TEXT, "文字", () -> {
                return VideoEditStickerListFragment.newInstance(sticker, FRAGMENT_TEXT);
            }));
        }

        // The same lookup for the GIF tab, which is added last.
        fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_GIF));
        if (fragment instanceof VideoEditStickerListFragment) {
            ((VideoEditStickerListFragment) fragment).setVideoEditSticker(sticker);
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            tabs.add(new TabFragmentData(FRAGMENT_GIF, "动图", fragment));
        }
        else {
            tabs.add(new TabFragmentData(FRAGMENT_GIF, "动图", () -> {
                return VideoEditStickerListFragment.newInstance(sticker, FRAGMENT_GIF);
            }));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.template_fragment_video_edit_sticker, container, false);

        TabLayout tabLayout = (TabLayout) root.findViewById(R.id.tab_view);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Unselected tab text is white at alpha 102 of 255 (40%); the selected tab is opaque
        // white.
        tabLayout.setTabTextColors(Color.argb(102, 255, 255, 255), Color.WHITE);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mActivity, R.color.template_theme_color));

        // Tabs are added in list order, which lets the listener map a tab position straight to
        // tabs.get(position).
        for (TabFragmentData item : tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(item.getName()));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position becomes an id here: tapping the second tab gives
                // tabs.get(1).getId(), which is FRAGMENT_TEXT.
                changeTab(tabs.get(tab.getPosition()).getId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return root;
    }

    /**
     * StickerView：onToolChanged的回调
     */
    @Override
    public void onToolChanged(StickerItem item) {
        // tabs is null until onCreate has run, so events that arrive earlier are dropped.
        if (tabs != null) {
            for (TabFragmentData tab : tabs) {
                // Entries that report no instance are skipped; each child applies the event to its
                // own category.
                if (tab.hasInstantiation() && tab.getInstance() instanceof StickerView.OnStickerToolChangedListener) {
                    ((StickerView.OnStickerToolChangedListener) tab.getInstance()).onToolChanged(item);
                }
            }
        }
    }

    public void setVideoEditSticker(IVideoEditSticker sticker) {
        this.sticker = sticker;

        // Also updates children that already exist, which covers fragments restored in onCreate
        // before the callback was set again.
        if (tabs != null) {
            for (TabFragmentData tab : tabs) {
                if (tab != null && tab.hasInstantiation() && tab.getInstance() instanceof VideoEditStickerListFragment) {
                    ((VideoEditStickerListFragment) tab.getInstance()).setVideoEditSticker(sticker);
                }
            }
        }
    }

    private void changeTab(int fragmentId) {
        // Reselecting the shown tab does nothing, which also prevents a second add of the same
        // fragment.
        if (currentTab == fragmentId) {
            return;
        }

        Fragment nextFragment = null;
        Fragment currentFragment = null;

        // One pass finds both the fragment to show and the one now shown; when currentTab is -1
        // the second stays null.
        for (TabFragmentData tab : tabs) {
            if (tab.getId() == fragmentId) {
                nextFragment = tab.getInstance();
            }

            if (tab.getId() == currentTab) {
                currentFragment = tab.getInstance();
            }
        }

        // An unknown id leaves both the view and currentTab unchanged.
        if (nextFragment == null) {
            return;
        }

        // The hide and the add or show go in one transaction, so the switch is applied as a single
        // step.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        if (!nextFragment.isAdded()) {
            // 必须给tag，否则fragment重新创建的时候取不到
            transaction.add(R.id.container_fl, nextFragment, String.valueOf(fragmentId));
        }
        else {
            transaction.show(nextFragment);
        }

        // commitAllowingStateLoss lets a tab switch commit even after state has been saved, but
        // that change is then not part of the saved state.
        transaction.commitAllowingStateLoss();

        // Recorded only after a fragment was found, so the next call hides the correct one.
        currentTab = fragmentId;
    }
}
