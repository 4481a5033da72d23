/*
 * Shows the user's saved album sets in a UserAlbumFragment, under a title bar with back and clear
 * actions, and shows a banner ad at the bottom. The clear action calls the fragment's
 * confirm-and-clear dialog. The fragment calls showClearView back on this activity, showing the
 * clear button only while its list has items. This activity and the fragment therefore share
 * control of that button.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddMineBottomBannerAd;

@StatisticsPage("用户套图页面")
public class UserAlbumActivity extends BaseActivity {
    /**
     * Kept so onDestroy can tear down the banner created in onCreate.
     */
    private WallpaperddMineBottomBannerAd bottomBannerAd;
    private FrameLayout bottomBannerContainer;
    private TextView clearButton;
    private UserAlbumFragment albumFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_useralbum);

        TextView titleName = findViewById(R.id.title_name_tv);
        titleName.setText("我的套图");
        clearButton = findViewById(R.id.title_right_tv);
        clearButton.setText("清空");

        // The reference is kept so the clear button calls clear on this same fragment instance.
        albumFragment = new UserAlbumFragment();
        FragmentManager fg = getSupportFragmentManager();
        FragmentTransaction ft = fg.beginTransaction();
        ft.replace(R.id.content_fl, albumFragment).commitAllowingStateLoss();

        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        clearButton.setOnClickListener(v -> {
            // Taps that isFastClick flags are ignored, so nothing happens for them.
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (albumFragment != null) {
                albumFragment.clear();
            }
        });

        bottomBannerContainer = findViewById(R.id.bottom_banner_ad_fl);
        bottomBannerAd = new WallpaperddMineBottomBannerAd("用户套图页面");
        bottomBannerAd.showBannerAd(bottomBannerContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset make the banner teardown run at most once.
        if (bottomBannerAd != null) {
            bottomBannerAd.destroyBannerView(bottomBannerContainer);
            bottomBannerAd = null;
        }
    }

    /**
     * Called from UserAlbumFragment.onListUpdate. The null guard covers calls made before onCreate
     * has looked up the button.
     */
    public void showClearView(boolean show) {
        if (clearButton != null) {
            int visibility = show ? View.VISIBLE : View.GONE;
            clearButton.setVisibility(visibility);
        }
    }
}
