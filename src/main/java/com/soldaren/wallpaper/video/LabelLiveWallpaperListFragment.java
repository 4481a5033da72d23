/*
 * Shows a bar of category labels above a content area and puts one wallpaper list child fragment
 * in that area for each label the user picks. onCreateView inflates the layout and builds the
 * label bar from the "video_label" config string, split on "|". It then places the list for the
 * current label into content_fl; that label starts as null, which stands for all labels. A label
 * click sets currentLabel and calls switchLabelFragment. That method reuses lists cached in
 * labelFragments by hiding and showing them, so a list is not rebuilt on each switch. Page hide,
 * show and refresh callbacks are passed on to whichever list is current.
 */
package com.soldaren.wallpaper.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.MainActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.utils.NumberUtils;
import com.soldaren.wallpaper.utils.SettingsManager;
import com.soldaren.wallpaper.view.LiveWallpaperLabelsStaggeredGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LabelLiveWallpaperListFragment displays the live wallpaper list.
 * There is a label bar on the top
 */

public class LabelLiveWallpaperListFragment extends WallpaperBaseFragment implements MainActivity.OnPageVisibilityListener {
    private View rootView;

    /**
     * null stands for the leading "全部" entry and is also used as a map key, which HashMap allows.
     */
    private String currentLabel = null;

    /**
     * Keyed by label, with null for the all-labels list. Each list is created once and then kept,
     * so switching back to a label returns to its existing fragment.
     */
    private Map<String, LiveWallpaperListFragment> labelFragments;// 分类-fragment映射
    private LiveWallpaperListFragment currentFragment;// 当前显示的fragment

    public static LabelLiveWallpaperListFragment newInstance() {
        Bundle args = new Bundle();

        LabelLiveWallpaperListFragment fragment = new LabelLiveWallpaperListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.wallpaperdd_fragment_labels_live_wallpaper_list, container, false);
        labelFragments = new HashMap<>();
        initLabelBar();
        // set content
        currentFragment = LiveWallpaperListFragment.newInstance(true, currentLabel);
        // Registering the first list under null lets switchLabelFragment find it when the first
        // entry is clicked again, instead of adding a second copy.
        labelFragments.put(currentLabel, currentFragment);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content_fl, currentFragment)
                .commitAllowingStateLoss();

        return rootView;
    }

    private void initLabelBar() {
        final LiveWallpaperLabelsStaggeredGridView labelView = (LiveWallpaperLabelsStaggeredGridView) rootView.findViewById(R.id.top_labels_view);
        String strLabel = SettingsManager.getInstance().getConfig("video_label");
        strLabel = NumberUtils.valueOrDefault(strLabel, "");
        // A missing or blank config hides the bar, so only the all-labels list created in
        // onCreateView is ever shown.
        if (strLabel == null || strLabel.trim().isEmpty()) {
            labelView.setVisibility(View.GONE);
        } else {
            // For example, "a|b" gives the labels ["全部", "a", "b"], so position 0 is always the
            // all entry and configured labels start at 1.
            String[] labelEntry = strLabel.split("\\|");
            final List<String> labels = new ArrayList<>();
            labels.add("全部");
            labels.addAll(Arrays.asList(labelEntry));
            labelView.setVisibility(View.VISIBLE);
            // Posted so that the grid lays out its labels after it has had a chance to be
            // measured, because its row breaking depends on its width.
            labelView.post(new Runnable() {
                @Override
                public void run() {
                    labelView.setData(labels);
                }
            });
            labelView.setOnLabelClickListener(new LiveWallpaperLabelsStaggeredGridView.OnLabelClickListener() {
                @Override
                public void onLabelClick(int position, String label) {
                    // Both the index and the text must match. A configured label spelled "全部" at a
                    // later position still sets currentLabel to that text.
                    if (position == 0 && label.equalsIgnoreCase("全部")) {
                        currentLabel = null;
                    } else {
                        currentLabel = label;
                    }
                    switchLabelFragment();
                }
            });
        }
    }

    /**
     * Order matters: hide the old fragment, then add the target if it is not attached, then show
     * it if it is hidden, all in one transaction. If the target is already current, it is not
     * hidden.
     */
    private void switchLabelFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // 隐藏当前fragment
        if (currentFragment != null && currentFragment != labelFragments.get(currentLabel) &&
                currentFragment.isAdded() && !currentFragment.isHidden()) {
            transaction.hide(currentFragment);
        }
        LiveWallpaperListFragment fragment = labelFragments.get(currentLabel);
        if (fragment == null) {
            // 在map中没找到,需要新建
            fragment = LiveWallpaperListFragment.newInstance(true, currentLabel);
            labelFragments.put(currentLabel, fragment);
        }
        if (!fragment.isAdded()) {
            // 该fragment未被添加到fragmentmanager里,添加
            transaction.add(R.id.content_fl, fragment);
        }
        if (fragment.isHidden()) {
            // 该fragment处于hide状态, show出来
            transaction.show(fragment);
        }
        // Updated before the commit so that page callbacks arriving right after the click reach
        // the new list.
        currentFragment = fragment; // 修改当前fragment
        // Unlike commit(), this does not throw if the host state has already been saved, but the
        // switch can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPageHide() {
        // currentFragment is only set in onCreateView, so callbacks that arrive before the view is
        // created do nothing.
        if (currentFragment != null) {
            currentFragment.onPageHide();
        }
    }

    @Override
    public void onPageShow() {
        if (currentFragment != null) {
            currentFragment.onPageShow();
        }
    }

    @Override
    public void onPageRefresh() {
        if (currentFragment != null) {
            currentFragment.onPageRefresh();
        }
    }
}
