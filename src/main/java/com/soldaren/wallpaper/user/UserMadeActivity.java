/*
 * Hosts UserMadeFragment under a title bar whose right-hand text forwards taps to the fragment's
 * clear(), and shows a bottom banner ad that is destroyed with the activity. The fragment calls
 * showClearView to hide that text while its list is empty.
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

@StatisticsPage("我制作的视频")
public class UserMadeActivity extends BaseActivity {

    private TextView clearTv;
    private UserMadeFragment madeFragment;
    private FrameLayout bottomBannerFl;
    private WallpaperddMineBottomBannerAd bottomBannerAd;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserMadeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_usermade);


        TextView titleTv = (TextView) findViewById(R.id.title_name_tv);
        titleTv.setText("我制作的视频");

        clearTv = (TextView) findViewById(R.id.title_right_tv);
        clearTv.setText("清空");

        madeFragment = UserMadeFragment.newInstance();
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of that transaction being lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, madeFragment).commitAllowingStateLoss();

        findViewById(R.id.title_back_iv).setOnClickListener(v -> {
            finish();
        });

        clearTv.setOnClickListener(v -> {
            // Drops rapid repeat taps so only one confirmation dialog opens.
            if (CommonUtils.isFastClick()) {
                return;
            }

            if (madeFragment != null) {
                madeFragment.clear();
            }
        });

        // 底部Banner广告
        bottomBannerFl = (FrameLayout) findViewById(R.id.bottom_banner_ad_fl);
        // The banner is labelled with this page's name and placed in the bottom frame.
        bottomBannerAd = new WallpaperddMineBottomBannerAd("我制作的视频页面");
        bottomBannerAd.showBannerAd(bottomBannerFl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset make the banner teardown run only once.
        if (bottomBannerAd != null) {
            bottomBannerAd.destroyBannerView(bottomBannerFl);
            bottomBannerAd = null;
        }
    }

    /**
     * GONE removes the text from the layout rather than leaving a blank gap; calls before onCreate
     * sets clearTv do nothing.
     */
    public void showClearView(boolean show) {
        if (clearTv != null) {
            clearTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
