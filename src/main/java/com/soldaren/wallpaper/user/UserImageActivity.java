/*
 * Shows the user's saved images. onCreate sets up the title bar, puts a new UserImageFragment into
 * the content container and shows a bottom banner ad, which onDestroy tears down. The title's
 * right-hand clear button forwards to the fragment's clear(). The fragment calls back into
 * showClearView to hide or show that button as its list empties or fills.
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

@StatisticsPage("我的图片")
public class UserImageActivity extends BaseActivity {
    private WallpaperddMineBottomBannerAd bottomBannerAd;
    private FrameLayout bannerAdLayout;
    private UserImageFragment imageFragment;
    private TextView clearTv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserImageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_myimage);
        ((TextView) findViewById(R.id.title_name_tv)).setText("我的图片");
        clearTv = (TextView) findViewById(R.id.title_right_tv);
        clearTv.setText("清空");

        imageFragment = new UserImageFragment();
        // replace() swaps out any fragment already in the container, including one restored after
        // recreation. commitAllowingStateLoss() does not throw if the activity state was already
        // saved, but the transaction may then be lost.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, imageFragment).commitAllowingStateLoss();

        findViewById(R.id.title_back_iv).setOnClickListener(v -> {
            finish();
        });

        clearTv.setOnClickListener(v -> {
            // Rapid repeat taps are dropped, so a double tap cannot open two confirmation dialogs.
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (imageFragment != null) {
                imageFragment.clear();
            }
        });

        bannerAdLayout = (FrameLayout) findViewById(R.id.bottom_banner_ad_fl);
        bottomBannerAd = new WallpaperddMineBottomBannerAd("我的图片页面");
        bottomBannerAd.showBannerAd(bannerAdLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bottomBannerAd != null) {
            // The ad is released against the same layout it was shown in, then nulled so a
            // repeated call does nothing.
            bottomBannerAd.destroyBannerView(bannerAdLayout);
            bottomBannerAd = null;
        }
    }

    /**
     * Called by UserImageFragment.onListUpdate: false when the saved list is empty, true
     * otherwise. It is a no-op if called before onCreate has found the view.
     */
    public void showClearView(boolean show) {
        if (clearTv != null) {
            clearTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
