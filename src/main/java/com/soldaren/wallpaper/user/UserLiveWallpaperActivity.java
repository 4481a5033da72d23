/*
 * Shows the user's video wallpapers as pager tabs built by setupTabs from the server's
 * "vwp_setting" value. Tab building goes through initTabsWithPermission, which asks for storage
 * permission first when the installed plugin version calls for it. A page listener fades and
 * disables the clear button, which only ever clears the first tab's fragment. setupRecommendApp
 * fills an app-recommendation banner by a weighted random pick from server config. The activity
 * also listens for package installs and hides that banner once the chosen app is installed.
 * onDestroy unregisters that listener and destroys the bottom banner ad.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserLiveWallpaperTabAdapter;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.AppData2;
import com.soldaren.wallpaper.model.AppRecommendData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.InstallPackageManager;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.utils.MarketInstallUtil;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddMineBottomBannerAd;
import com.soldaren.wallpaper.video.AutoChangeLiveWallpaperListFragment;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import java.util.ArrayList;
import java.util.List;

@StatisticsPage("我的视频桌面")
public class UserLiveWallpaperActivity extends BaseActivity implements InstallPackageManager.OnPackageAddedListener {
    private List<TabFragmentData> tabDataList;
    private UserLiveWallpaperTabAdapter tabAdapter;
    private PagerSlidingTabStrip tabStrip;
    private WallpaperddMineBottomBannerAd bannerAd;
    private FrameLayout bannerAdLayout;
    private TextView clearTv;
    /**
     * Holds one of the PAGE_FRAGMENT_* codes below. It is read from the launch intent and used by
     * setupTabs to choose the first visible page.
     */
    private int curTab = PAGE_FRAGMENT_ALL;

    public static final String KEY_CUR_TAB = "key_cur_tab";
    /**
     * These are tab codes, not pager positions. setupTabs maps them to page indices and uses them
     * as TabFragmentData ids.
     */
    public static final int PAGE_FRAGMENT_ALL = 401;
    public static final int PAGE_FRAGMENT_SLIDE = 402;
    public static final int PAGE_FRAGMENT_CURRENT = 403;

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserLiveWallpaperActivity.class));
    }

    public static void start(Context context, int curTab) {
        Intent intent = new Intent(context, UserLiveWallpaperActivity.class);
        intent.putExtra(KEY_CUR_TAB, curTab);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 1001 reruns the permission check and tab setup. resultCode
        // and data are ignored.
        if (requestCode == 1001) {
            initTabsWithPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_mylivewallpaper);
        Intent intent = getIntent();
        // When the extra is absent, the screen opens on the "all" tab code.
        curTab = intent.getIntExtra(KEY_CUR_TAB, PAGE_FRAGMENT_ALL);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_view);
        FixViewPager pager = (FixViewPager) findViewById(R.id.pager_vp);

        clearTv = (TextView) findViewById(R.id.title_right_tv);
        clearTv.setText("清空");

        tabDataList = new ArrayList<>();
        tabAdapter = new UserLiveWallpaperTabAdapter(mActivity, getSupportFragmentManager(), tabDataList);
        pager.setAdapter(tabAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fades the clear button while swiping. At position 0 with offset 0.3, alpha is
                // 0.7. Once the swipe reaches page 1, alpha is offset-driven starting from 0, so
                // the button is invisible there. Any other position gets full alpha.
                if (clearTv == null) {
                    return;
                }
                if (position == 1) {
                    clearTv.setAlpha(positionOffset);
                } else if (position == 0) {
                    clearTv.setAlpha(1.f-positionOffset);
                } else {
                    clearTv.setAlpha(1.f);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // On page 1 the button is disabled as well as hidden. Every other page re-enables
                // it.
                if (position == 1) {
                    clearTv.setEnabled(false);
                    clearTv.setClickable(false);
                }else {
                    clearTv.setEnabled(true);
                    clearTv.setClickable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorWidthPadding(120);
        tabStrip.setViewPager(pager);

        findViewById(R.id.title_back_iv).setOnClickListener(v -> {
            finish();
        });

        clearTv.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (tabDataList != null) {
                // The clear action always targets the fragment of tab 0. The instanceof check
                // skips it if that tab holds another fragment type. This assumes setupTabs has
                // added at least one tab.
                Fragment fragment = tabDataList.get(0).getInstance();
                if (fragment instanceof UserLiveWallpaperFragment) {
                    ((UserLiveWallpaperFragment)fragment).clear();
                }
            }
        });

        bannerAdLayout = (FrameLayout) findViewById(R.id.bottom_banner_ad_fl);
        bannerAd = new WallpaperddMineBottomBannerAd("我的视频桌面页面");
        bannerAd.showBannerAd(bannerAdLayout);

        initTabsWithPermission();
    }

    private RelativeLayout appRecommendLayout;
    private AppData2 recommendApp;

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no install callback reaches a destroyed activity.
        InstallPackageManager.getInstance().removePackageAddedListener(this);
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroyBannerView(bannerAdLayout);
            bannerAd = null;
        }
    }

    @Override
    public void onPackageAdded(@NonNull String packageName) {
        // The banner is only hidden when the recommended package is now installed, whatever
        // package was added. The listener is then removed, since nothing further needs to be
        // watched.
        if (appRecommendLayout != null && recommendApp != null && CommonUtils.isAppInstalled(recommendApp.getPkg())) { // 该应用已经安装，无需再推荐
            appRecommendLayout.setVisibility(View.GONE);
            InstallPackageManager.getInstance().removePackageAddedListener(this);
        }
    }

    public void showClearView(boolean show) {
        if (clearTv != null) {
            clearTv.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the "app_recomm_search" config, defaulting to "{}". It hides the banner when
     * recommendation is disabled, the list is empty, or no entry qualifies. Otherwise it shows one
     * weighted-random pick and wires the close and install buttons.
     */
    private void setupRecommendApp() {
        appRecommendLayout = (RelativeLayout) findViewById(R.id.app_recommend_rl);
        ImageView appIamgeView = (ImageView) findViewById(R.id.ad_image);
        TextView appRecommendTitle = (TextView) findViewById(R.id.ad_title);
        TextView appRecommendDescription = (TextView) findViewById(R.id.ad_description);
        ImageView closeIv = (ImageView) findViewById(R.id.ad_close_iv);


        // 获取服务器配置的推荐app
        String recommendAppConf = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("app_recomm_search"), "{}");
        AppRecommendData recommendAppData = JsonParserUtil.jsonToBean(recommendAppConf, AppRecommendData.class);
        // An enable value of 0 turns the feature off. Any other value continues.
        if (recommendAppData.getEnable() == 0) { // 服务器未开启应用推荐
            appRecommendLayout.setVisibility(View.GONE);
            return;
        }

        List<AppData2> appList = recommendAppData.getList();
        if (appList == null || appList.size() == 0) {
            appRecommendLayout.setVisibility(View.GONE);
            return;
        }

        List<AppData2> reqcommAppList = new ArrayList<>();
        double weightSum = 0;
        for (AppData2 appData : appList) {
            // An entry qualifies only if description, icon, name and package are all non-null, its
            // weight is positive, and its package is not yet installed. weightSum covers
            // qualifying entries only.
            if (appData != null && appData.getDesp() != null && appData.getIcon() != null && appData.getName() != null &&
                    appData.getPkg() != null && appData.getWeight() > 0.0f && !CommonUtils.isAppInstalled(appData.getPkg())) {
                reqcommAppList.add(appData);
                weightSum += appData.getWeight();
            }
        }

        if (reqcommAppList.size() == 0) {
            appRecommendLayout.setVisibility(View.GONE);
            return;
        }

        // An already chosen app is kept, so calling this again does not reshuffle the banner.
        if (recommendApp == null) {
            double randNum = Math.random();
            // Weighted pick. With weights 1 and 3, the sum is 4. A random value of 0.5 gives 2.
            // Subtracting 1 leaves 1, still above 0. Subtracting 3 gives -2, so the second app is
            // chosen. Each app's chance is its weight divided by the sum.
            double randWeight = weightSum * randNum;

            // 从推荐应用列表中随机选中一个应用
            AppData2 choose = null;
            for (AppData2 appData : reqcommAppList) {
                randWeight -= appData.getWeight();
                if (randWeight <= 0) {
                    choose = appData;
                    break;
                }
            }
            // If no entry brought the remainder to zero or below, the last qualifying app is used,
            // so an app is always chosen.
            if (choose == null) {
                choose = reqcommAppList.get(reqcommAppList.size() - 1);
            }
            recommendApp = choose;
        }

        // The hasPackageAddedListener check prevents registering this activity twice.
        if (!InstallPackageManager.getInstance().hasPackageAddedListener(this)) {
            InstallPackageManager.getInstance().addPackageAddedListener(this);
        }

        appRecommendLayout.setVisibility(View.VISIBLE);
        ImageLoaderUtil.displayListImage(recommendApp.getIcon(), appIamgeView);
        appRecommendTitle.setText(recommendApp.getName());
        appRecommendDescription.setText(recommendApp.getDesp());

        closeIv.setOnClickListener((View v) -> {
            if (appRecommendLayout != null) {
                appRecommendLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.ad_install_tv).setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }

            if (recommendApp == null) {
                return;
            }
            UmengEvent.logUserLiveWallpaperResultRecommendAppClick(recommendApp.getId(), recommendApp.getName());
            // The app market is tried first. Only when that returns false is a direct download
            // from the app's URL used. Without a URL, a failure toast is shown.
            boolean marketRet = MarketInstallUtil.marketDownAndInstall(recommendApp.getPkg(), recommendApp.getMarket());
            if (!marketRet) {
                if (recommendApp.getUrl() != null && !recommendApp.getUrl().isEmpty()) {
                    MarketInstallUtil.selfDownAndInstall(mActivity, recommendApp.getUrl(), recommendApp.getPkg(), recommendApp.getName());
                } else {
                    ToastUtil.showShort("下载失败");
                }
            }
        });
    }

    private void initTabsWithPermission() {
        int vwpInstalledVersion = VideoLiveWallpaperService.getPluginVersionCode();
        // Permission is requested only when the plugin version is from 0 up to 2089. Any negative
        // version or any version of 2090 or above builds the tabs directly.
        boolean needPermission = (vwpInstalledVersion >= 0 && vwpInstalledVersion < 2090);
        if (!needPermission) {
            setupTabs();
        } else {
            PermissionUtil.requestStoragePermission(mActivity, PermissionDialog.ACTION_MESSAGE_LOCAL_SCAN, new PermissionUtil.PermissionListener() {
                @Override
                public void onDenied(List<String> deniedPermissions, boolean userCheck) {
                    // Refusing permission shows a dialog that cannot be dismissed by back. Its
                    // cancel button finishes the activity, so no tabs are ever built in that case.
                    new PermissionDeniedDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setMessage("当前状态无法读取文件，请在设置应用权限中允许使用存储权限")
                            .permission(1)
                            .setOnCancelClickListener(dialog -> finish())
                            .show();
                }

                @Override
                public void onGranted(List<String> grantedPermissions, boolean all) {
                    setupTabs();
                }
            });
        }
    }

    private void setupTabs() {
        if (tabDataList == null) {
            return;
        }

        // The list is cleared first because this can run again after onActivityResult. Without the
        // clear, tabs would be appended a second time.
        tabDataList.clear();
        // When the config is missing or not a number, 3 is used. Only 0 gives the single-tab
        // layout with the strip hidden; every other value gives two tabs.
        int showUGC = ConvertUtil.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
        if (showUGC == 0) {
            ((TextView)findViewById(R.id.title_name_tv)).setText("我的视频");
            tabStrip.setVisibility(View.GONE);
            tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_ALL, "全部", UserLiveWallpaperFragment::newInstance));
        } else {
            ((TextView)findViewById(R.id.title_name_tv)).setText("我的视频桌面");
            tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_ALL, "全部", UserLiveWallpaperFragment::newInstance));
            tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_CURRENT, "当前使用", AutoChangeLiveWallpaperListFragment::newInstance));
        }

        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }

        FixViewPager pager = (FixViewPager) findViewById(R.id.pager_vp);
        UserLiveWallpaperList allWallpaperList = (UserLiveWallpaperList) WallpaperListManager.getInstance()
                .getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);

        // With the "all" code, the view jumps to page 1 only when the user list is empty and a
        // second tab exists. The "current" code always asks for page 1. The slide code, which
        // never appears as a tab here, selects page 0.
        if (curTab == PAGE_FRAGMENT_ALL) {
            if (allWallpaperList.getListSize() == 0 && tabDataList.size() > 1) {
                pager.setCurrentItem(1);
            }
        } else if (curTab == PAGE_FRAGMENT_CURRENT) {
            pager.setCurrentItem(1);
        } else if (curTab == PAGE_FRAGMENT_SLIDE){
            pager.setCurrentItem(0);
        }
    }
}
