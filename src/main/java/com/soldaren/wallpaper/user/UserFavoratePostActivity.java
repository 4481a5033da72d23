/*
 * Screen for the user's liked posts: it puts a UserFavoratePostFragment into its content
 * container, and its title bar has a back button that finishes the activity and a clear action
 * that calls the fragment's clear(). A bottom banner ad is shown in onCreate and destroyed in
 * onDestroy. showClearView lets other code show or hide the clear action.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddMineBottomBannerAd;

/**
 * 功能：我喜欢的帖子
 */

@StatisticsPage("我的帖子")
public class UserFavoratePostActivity extends BaseActivity {
	/**
	 * Kept in a field so showClearView can change its visibility after onCreate.
	 */
	private TextView clearTv;

	private UserFavoratePostFragment favoratePostFragment;

	public static void start(Context context) {
		Intent intent = new Intent(context, UserFavoratePostActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_userfavoratepost);
		TextView titleNameTv = (TextView) findViewById(R.id.title_name_tv);
		titleNameTv.setText("我的帖子");

		clearTv = (TextView) findViewById(R.id.title_right_tv);
		clearTv.setText("清空");
		clearTv.setVisibility(View.VISIBLE);

		favoratePostFragment = new UserFavoratePostFragment();
		// Replacing leaves only this fragment in content_fl; commitAllowingStateLoss commits even
		// if the activity's state has already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, favoratePostFragment).commitAllowingStateLoss();

		findViewById(R.id.title_back_iv).setOnClickListener(view -> finish());
		clearTv.setOnClickListener(view -> {
			// Quick repeated taps are ignored so clear() is not called twice in a row.
			if (CommonUtils.isFastClick()) {
				return;
			}

			if (favoratePostFragment != null) {
				favoratePostFragment.clear();
			}
		});

		// These banner fields are declared below the method but assigned here, before the ad is
		// shown.
		bottomBannerFl=(FrameLayout) findViewById(R.id.bottom_banner_ad_fl);

		bottomBannerAd=new WallpaperddMineBottomBannerAd("我的帖子页面");
		bottomBannerAd.showBannerAd(bottomBannerFl);
	}

	private FrameLayout bottomBannerFl;
	private WallpaperddMineBottomBannerAd bottomBannerAd;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bottomBannerAd!=null) {
			// The reference is set to null after the banner is destroyed, so a repeated call skips
			// the destroy.
			bottomBannerAd.destroyBannerView(bottomBannerFl);
			bottomBannerAd =null;
		}
	}

	public void showClearView(boolean show) {
		if (clearTv != null) {
			// GONE also removes the space the button takes in the title bar.
			clearTv.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
