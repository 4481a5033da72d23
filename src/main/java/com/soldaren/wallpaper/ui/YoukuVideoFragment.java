/*
 * Hosts a video page supplied by YoukuVideoComponent as a child fragment, with the main title bar
 * shown above it only when newInstance asked for it. An existing child is looked up before a new
 * one is created, and re-clicks on the bottom tab are passed on to that child.
 */
package com.soldaren.wallpaper.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.youkuvideo.YoukuVideoComponent;
import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoTabClick;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.ui.main.MainActivity;

public class YoukuVideoFragment extends BaseFragment implements MainActivity.BottomFragmentSwitchInter {
	private static final String KEY_SHOW_SEARCH_TITLE = "key_show_search_title";
	/**
	 * Read in onCreate and used by onCreateView to show or hide the title bar.
	 */
	private boolean showSearchTitle;

	private MainTitleViewController titleViewController;

	private Fragment youkuFragment;

	public static YoukuVideoFragment newInstance(boolean showSearchTitle) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_SHOW_SEARCH_TITLE, showSearchTitle);

		YoukuVideoFragment youkuVideoFragment = new YoukuVideoFragment();
		youkuVideoFragment.setArguments(bundle);
		return youkuVideoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments set by newInstance; a missing key falls back to no title bar.
		showSearchTitle = getArguments().getBoolean(KEY_SHOW_SEARCH_TITLE, false);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.wallpaperdd_youku_video_fragment_layout, container, false);

		View titleView = rootView.findViewById(R.id.title_view);
		if (showSearchTitle) {
			titleView.setVisibility(View.VISIBLE);
			// onDestroyView destroys and clears the controller, so each new view normally gets a
			// fresh one bound to its own title view.
			if (titleViewController == null) {
				titleViewController = new MainTitleViewController();
			}
			titleViewController.initView(mActivity, titleView);
		} else {
			titleView.setVisibility(View.GONE);
		}

		// A child kept or restored by the child fragment manager is reused, so recreating the view
		// does not stack a second page in the container.
		youkuFragment = getChildFragmentManager().findFragmentById(R.id.youku_container);
		if (youkuFragment == null) {
			youkuFragment = YoukuVideoComponent.Ins.service().newYoukuVideoFragment();
			if (youkuFragment != null) {
				// The child fragment is added only when none is kept or restored. Committing with
				// state loss avoids an exception if state was already saved.
				getChildFragmentManager().beginTransaction().add(R.id.youku_container, youkuFragment).commitAllowingStateLoss();
			}
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (titleViewController != null) {
			titleViewController.destory();
			titleViewController = null;
		}
	}

	/**
	 * A child that does not implement IYoukuVideoTabClick ignores the re-click.
	 */
	@Override
	public void reClick() {
		// 把再次点击转给优酷视频页面
		if (youkuFragment != null && youkuFragment instanceof IYoukuVideoTabClick) {
			((IYoukuVideoTabClick)youkuFragment).reClick();
		}
	}

	/**
	 * Changes in tab visibility need no handling here.
	 */
	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}
}
