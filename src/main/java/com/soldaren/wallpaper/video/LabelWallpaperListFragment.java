/*
 * Hosts a row of label tabs above a content area and shows one child fragment per label, made on
 * demand by a caller-supplied factory and cached by label text. onCreate reads the labels from the
 * arguments and guarantees at least one entry; onCreateView sets up the tab bar and opens the
 * remembered tab. Tab clicks and changeTab both go through switchTab, which a CanSwitchTabListener
 * may veto, then hides the current child and adds or shows the new one in a single child
 * transaction. show, hide and reClick are passed on to the current child when it implements the
 * same interface.
 */
package com.soldaren.wallpaper.video;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.LabelsStaggeredTabAdapter;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.view.LabelsStaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelWallpaperListFragment extends BaseFragment implements MainActivity.BottomFragmentSwitchInter {

	private static final String KEY_PAGE_NAME = "key_page_name";
	private static final String KEY_LABELS = "key_lables";

	private View contentView;
	private String mPageName;

	/**
	 * The visible child; switchTab compares the cached fragment with it to treat reselecting the
	 * same tab as an immediate success.
	 */
	private Fragment currentFragment;

	private FragmentFactory fragmentFactory;
	/**
	 * Keyed by label text, so two equal labels would share one child fragment.
	 */
	private Map<String, Fragment> fragmentCache;
	private LabelsStaggeredTabAdapter tabAdapter;
	private String currentLabel = null;
	private int selectedIndex;
	/**
	 * Set to false in onCreate; when true, tab click positions are shifted down by one before
	 * indexing the labels.
	 */
	private boolean hasLeadingTab;
	private List<String> labels;
	private CanSwitchTabListener switchListener;

	private void setFragmentFactory(FragmentFactory fragmentFactory) {
		this.fragmentFactory = fragmentFactory;
	}

	public static LabelWallpaperListFragment newInstance(String pageName, ArrayList<String> labels,
														 @NonNull FragmentFactory fragmentFactory) {
		Bundle args = new Bundle();
		args.putString(KEY_PAGE_NAME, pageName);
		args.putStringArrayList(KEY_LABELS, labels);

		LabelWallpaperListFragment fragment = new LabelWallpaperListFragment();
		fragment.setFragmentFactory(fragmentFactory);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Records the choice first so that, if called before onCreate has loaded the labels,
	 * onCreateView later opens this tab; in that case it returns true without switching. Otherwise
	 * it switches and moves the tab highlight too.
	 */
	public boolean changeTab(int labelIndex, String labelText) {
		currentLabel = labelText;
		selectedIndex = labelIndex;
		if (labels == null) {
			return true;
		}

		return switchTab(labelIndex, labelText, true);
	}

    @Override
    public void hide() {
        if (currentFragment instanceof MainActivity.BottomFragmentSwitchInter) {
            ((MainActivity.BottomFragmentSwitchInter) currentFragment).hide();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing or empty list becomes a single empty label, so there is always one child to
		// show; setupTabs then hides the tab bar.
		labels = getArguments().getStringArrayList(KEY_LABELS);
		if (labels == null) {
			labels = new ArrayList<>();
		}
		if (labels.size() == 0) {
			labels.add("");
		}

		currentLabel = labels.get(0);
		selectedIndex = 0;

		fragmentCache = new HashMap<>();
		hasLeadingTab = false;
    }

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.wallpaperdd_fragment_labels_wallpaper_list_v2, container, false);

		setupTabs();
		// Opens the remembered tab, which is the first one unless changeTab ran earlier, and syncs
		// the highlight.
		switchTab(selectedIndex, currentLabel, true);
		return contentView;
	}

    @Override
    public void reClick() {
        if (currentFragment instanceof MainActivity.BottomFragmentSwitchInter) {
            ((MainActivity.BottomFragmentSwitchInter) currentFragment).reClick();
        }
    }

    public void setCanSwitchTabListener(CanSwitchTabListener listener) {
		switchListener = listener;
	}

    @Override
    public void show() {
        if (currentFragment instanceof MainActivity.BottomFragmentSwitchInter) {
            ((MainActivity.BottomFragmentSwitchInter) currentFragment).show();
        }
    }

	private void setupTabs() {
		LabelsStaggeredGridView tabsLsgv = contentView.findViewById(R.id.top_labels_view);
		// The bar is hidden when there is nothing to choose, including the single empty label
		// added in onCreate.
		if (labels == null || labels.size() == 0 ||
			labels.size() == 1 && StringUtils.isEmpty(labels.get(0))) {
			// 隐藏 tab 栏
			tabsLsgv.setVisibility(View.GONE);
			return;
		}

		tabAdapter = new LabelsStaggeredTabAdapter(mActivity, labels);
		tabAdapter.setCurSelectPosition(selectedIndex);

		tabsLsgv.setVisibility(View.VISIBLE);
		tabsLsgv.setHorizontalMargin(CommonUtils.dip2px(12));
		tabsLsgv.setVerticalMargin(CommonUtils.dip2px(5));
		tabsLsgv.setItemVerticalPadding(CommonUtils.dip2px(2));
		tabsLsgv.setMinItemHorizontalPadding(CommonUtils.dip2px(5));
		tabsLsgv.setMaxItemHorizontalPadding(CommonUtils.dip2px(17));
		// The adapter is attached in a posted runnable, after its selected position has already
		// been set.
		tabsLsgv.post(() -> tabsLsgv.setAdapter(tabAdapter));

		// The handler returns whether the switch happened and only then updates the remembered
		// label and index. It passes false for setTabStatus, so switchTab leaves the highlight
		// alone. An out-of-range position becomes -1 with a null label, which switchTab turns into
		// "" and accepts only if the labels contain "".
		tabAdapter.setOnLabelClickListener((position, labelText) -> {
			if (hasLeadingTab) {
				--position;
			}
			String label = null;
			if (labels != null && position >= 0 && position < labels.size()) {
				label = labels.get(position);
			} else {
				position = -1;
			}

			boolean isChanged = switchTab(position, label, false);
			if (isChanged) {
				currentLabel = label;
				selectedIndex = position;
				return true;
			} else {
				return false;
			}
		});
	}

	/**
	 * The checks run in order: null label becomes "", and the factory and cache must exist. The
	 * label must also be in the list. Reselecting the current child returns true before the veto
	 * listener is asked; otherwise the listener can refuse. If the factory returns null, the begun
	 * transaction is never committed, so the current child stays visible.
	 */
	private boolean switchTab(int position, String label, boolean setTabStatus) {
		if (label == null) {
			label = "";
		}
		if (fragmentFactory == null || fragmentCache == null) {
			return false;
		}
		if (!labels.contains(label)) {
			return false;
		}

		Fragment newFragment = fragmentCache.get(label);
		// 点的是当前的，直接返回
		if (currentFragment != null && newFragment == currentFragment) {
			return true;
		}

		if (switchListener != null) {
			if (!switchListener.onSwitch(position, label)) {
				return false;
			}
		}

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isHidden()) {
			transaction.hide(currentFragment);
		}
		if (newFragment == null) {
			newFragment = fragmentFactory.create(position, label);
			if (newFragment == null) {
				return false;
			}
			fragmentCache.put(label, newFragment);
		}
		if (!newFragment.isAdded()) {
			transaction.add(R.id.content_fl, newFragment);
		}
		if (newFragment.isHidden()) {
			transaction.show(newFragment);
		}
		currentFragment = newFragment;
		// Allowing state loss lets a switch go through even after the host has saved its state.
		transaction.commitAllowingStateLoss();

		if (setTabStatus && tabAdapter != null) {
			tabAdapter.setCurSelectPosition(position);
		}

		return true;
	}

	public interface CanSwitchTabListener {
		boolean onSwitch(int position, String label);
	}

	public interface FragmentFactory {
		Fragment create(int position, String label);
	}
}
