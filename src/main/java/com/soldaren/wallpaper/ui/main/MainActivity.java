/*
 * Runs the app's main screen: a bottom bar of tabs, each of which swaps one fragment into
 * R.id.content_fl. onCreate picks a layout by app flavour, then calls initData, bindViews,
 * setupClickListeners and changeBottom in that order. initData fills MainViewModel.tabs only when
 * the list is empty, so the fragments and the selected tab (viewModel.tabId) outlive configuration
 * changes. Launch intents from onCreate and onNewIntent can open the lockscreen list or the
 * auto-change live wallpaper screen. The back key opens a quit dialog instead of finishing, and
 * onDestroy undoes the registrations and clears the shared wallpaper lists.
 */
package com.soldaren.wallpaper.ui.main;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.video_template.VideoTemplateComponent;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.advertisement.EAdSource;
import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.videodesk.ui.community.CommunityFragment;
import com.soldaren.videodesk.ui.home.VideoDeskHomepageFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainUploadController;
import com.soldaren.wallpaper.data.api.service.impl.ApiServiceImpl;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.UserAlbumList;
import com.soldaren.wallpaper.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.list.UserWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.category.CategoryFragment;
import com.soldaren.wallpaper.ui.category.CategoryListActivity;
import com.soldaren.wallpaper.ui.home.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.home.LiveWallpaperHomeFragment;
import com.soldaren.wallpaper.ui.home.RingtornHomeFragment;
import com.soldaren.wallpaper.ui.home.WallpaperHomeFragment;
import com.soldaren.wallpaper.user.UserFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.utils.DnsDetector;
import com.soldaren.wallpaper.utils.ServerConfig;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddFullscreenBannerAd;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddLoadingBannerAd;
import com.soldaren.wallpaper.utils.advertisement.bannerad.WallpaperddMineBottomBannerAd;
import com.soldaren.wallpaper.utils.advertisement.nativead.WallpaperddQuitAppNativeAd;
import com.soldaren.wallpaper.video.AutoChangeLiveWallpaperListActivity;
import com.soldaren.wallpaper.view.QuitAppDialog;
import com.soldaren.wallpaper.view.dialog.DialogQueueManage;
import com.soldaren.wallpaper.view.dialog.PluginUpdateDialogImpl;
import com.soldaren.wallpaper.view.dialog.UpdateAppDialogImpl;
import com.yanzhenjie.permission.bridge.RequestManager;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面。
 * <p>
 * 通过底部导航栏切换各tab页面
 */
public class MainActivity extends BaseActivity implements IServerConfig.IConfigListener, Observer {
    private static final String TAG = "MainActivity";

    /**
     * 主page fragment 索引
     */
    public static final int PAGE_FRAGMENT_HOME = 1;//首页
    /**
     * These ids are matched against TabFragmentData ids and against the switch in changeBottom;
     * any other value makes changeBottom throw.
     */
    public static final int PAGE_FRAGMENT_CATEGORY = 2;//分类
    public static final int PAGE_FRAGMENT_MYCENTER = 3;//我的
    public static final int PAGE_FRAGMENT_HEADLINE = 4;//发现
    public static final int PAGE_FRAGMENT_COMMUNITY = 5;//社区
    public static final int PAGE_FRAGMENT_RINGTORN = 6;//铃声

    /**
     * Obtained from ViewModelProviders in onCreate and outlives configuration changes, so it holds
     * the tab fragments and the selected tab id.
     */
    private MainViewModel viewModel;
    /**
     * A layout may lack communityTab, ringTab or headlineTab, so the code null-checks them;
     * homeTab, categoryTab and myCenterTab are used without checks.
     */
    private RelativeLayout homeTab, categoryTab, ringTab, communityTab, myCenterTab, headlineTab;

    private View uploadLineCoverView, uploadView, myCenterDotView;
    private MainUploadController uploadController;
    private View blinkView;

    /**
     * Built on the first back press and set back to null on dismiss, so the next back press builds
     * a fresh dialog.
     */
    private QuitAppDialog quitAppDialog = null;

    /**
     * Returns null before onCreate and after onDestroy, which clears and nulls the weak reference,
     * so callers must check the result.
     */
    public static MainActivity getInstance() {
        if (instanceRef == null) {
            return null;
        }
        return instanceRef.get();
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Called through ServerConfig, where initData registers this activity; it queues the app
     * update dialog and shows the queue.
     */
    @Override
    public void OnConfigListener() {
        DialogQueueManage.getInstance().addDialog(new UpdateAppDialogImpl());
        DialogQueueManage.getInstance().show(mActivity);
    }

    /**
     * Must run after bindViews, because it calls setOnClickListener on the bound tab views.
     */
    private void setupClickListeners() {
        homeTab.setOnClickListener(v -> changeBottom(PAGE_FRAGMENT_HOME));

        categoryTab.setOnClickListener(v -> changeBottom(PAGE_FRAGMENT_CATEGORY));

        uploadView.setOnClickListener(v -> {
            // Drops a tap that comes too soon after the last one, so one tap cannot start two
            // uploads.
            if (CommonUtils.isFastClick()) {
                return;
            }

            UmengEvent.logMainClick("底部上传");
            UmengEvent.logSlideRetention("底部上传");
            // Created on the first tap and reused after that; onDestroy releases it.
            if (uploadController == null) {
                uploadController = new MainUploadController();
            }
            uploadController.upload(mActivity);
        });

        myCenterTab.setOnClickListener(v -> {
            // Opening the "my" tab clears its red dot; update and bindViews are the only places
            // that set it again.
            if (myCenterDotView != null && myCenterDotView.getVisibility() == View.VISIBLE) {
                myCenterDotView.setVisibility(View.GONE);
            }

            changeBottom(PAGE_FRAGMENT_MYCENTER);
        });

        if (communityTab != null) {
            communityTab.setOnClickListener(v -> changeBottom(PAGE_FRAGMENT_COMMUNITY));
        }

        if (ringTab != null) {
            ringTab.setOnClickListener(v -> changeBottom(PAGE_FRAGMENT_RINGTORN));
        }

        if (headlineTab != null) {
            headlineTab.setOnClickListener(v -> changeBottom(PAGE_FRAGMENT_HEADLINE));
        }
    }

    /**
     * Runs before bindViews in onCreate, so it must not touch the tab views; changeBottom needs
     * the tab list built here.
     */
    private void initData() {
        DnsDetector.getInstance().detect(null);

        DialogQueueManage.getInstance().addDialog(new PluginUpdateDialogImpl());
        // When the dialog queue finishes, the stored app start count goes up by one.
        DialogQueueManage.getInstance().setOnQueueListener(new DialogQueueManage.OnQueueListener() {
            @Override
            public void finish() {
                int appCount = AppDepend.Ins.provideDataManager().getAppStartCount();
                AppDepend.Ins.provideDataManager().setAppStartCount(++appCount);
            }
        });

        ServerConfig.getInstance().addConfigListener(this);
        checkIntent();
        checkAndStartLockscreenList();

        VideoTemplateComponent.Ins.service().tryDownloadSo();
        // The wallpaper flavour gets five tabs and the video desk flavour four. The list order is
        // only the search order for changeBottom, not the order on screen.
        if (viewModel.tabs == null) {
            viewModel.tabs = new ArrayList<>();
            if (BaseApplicatoin.isWallpaperApp()) {
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_HOME, "动态壁纸", () -> {
                    return LiveWallpaperHomeFragment.newInstance();
                }));
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_CATEGORY, "壁纸", () -> {
                    return WallpaperHomeFragment.newInstance();
                }));
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_COMMUNITY, "社区", () -> {
                    return CommunityHomeFragment.newInstance();
                }));
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_MYCENTER, "我的", () -> {
                    return UserFragment.newInstance();
                }));
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_RINGTORN, "铃声", () -> {
                    return RingtornHomeFragment.newInstance();
                }));

            } else {
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_HOME, "首页", () -> {
                    return VideoDeskHomepageFragment.newInstance(true, "视频桌面");
                }));
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_HEADLINE, "发现", () -> {
                    return CommunityFragment.newInstance();
                }));
                // Unlike the other tabs, the category fragment is built here at once instead of
                // through a supplier.
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_CATEGORY, "分类", CategoryFragment.newInstance(true)));
                viewModel.tabs.add(new TabFragmentData(PAGE_FRAGMENT_MYCENTER, "我的", () -> {
                    return UserFragment.newInstance();
                }));
            }
        }

        // 预加载横幅广告
        WallpaperddFullscreenBannerAd.preloadBannerAd();
        WallpaperddLoadingBannerAd.preloadBannerAd();
        WallpaperddMineBottomBannerAd.preloadBannerAd();

        // 初始化退出应用弹窗的原生广告
        WallpaperddQuitAppNativeAd quitAppNativeAdItem = new WallpaperddQuitAppNativeAd("");
        // Native ads are set up for each source the quit-app ad item reports, so they can load
        // before the back-key dialog needs them.
        EAdSource[] adSources = quitAppNativeAdItem.getAdSource();
        for (EAdSource source : adSources) {
            quitAppNativeAdItem.getADUtil(source).initNativeUnifiedAd();
        }
    }

    private void bindViews() {

        homeTab = (RelativeLayout) findViewById(R.id.home_rl);

        categoryTab = (RelativeLayout) findViewById(R.id.category_rl);

        communityTab = (RelativeLayout) findViewById(R.id.community_rl);

        ringTab = (RelativeLayout) findViewById(R.id.ring_rl);

        myCenterTab = (RelativeLayout) findViewById(R.id.mycenter_rl);

        myCenterDotView = findViewById(R.id.mycenter_dot_view);

        headlineTab = (RelativeLayout) findViewById(R.id.headline_rl);

        blinkView = findViewById(R.id.blink_view);
        uploadView = findViewById(R.id.upload_fl);
        uploadLineCoverView = findViewById(R.id.upload_line_cover_view);

        // Needs blinkView, so it has to run after the findViewById calls above.
        updateTestView();

        // 个人中心的小红点
        if (WallpaperLoginUtils.getInstance().hasNewMessage(0) ||
                WallpaperLoginUtils.getInstance().hasNewMessage(1) ||
                WallpaperLoginUtils.getInstance().hasNewMessage(2)) {
            myCenterDotView.setVisibility(View.VISIBLE);
        }

        // A missing or unreadable "hide_upload" value counts as false. The video desk layout also
        // has a placeholder view that must be hidden with the button.
        boolean hideUpload = ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("hide_upload"), false);
        if (hideUpload) {
            uploadLineCoverView.setVisibility(View.GONE);
            uploadView.setVisibility(View.GONE);
            if (BaseApplicatoin.isVideoDeskApp()) {
                findViewById(R.id.upload_hold_view).setVisibility(View.GONE);
            }
        }
        // 控制调整音量的是音乐，而不是铃声
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Bound here and unbound in onDestroy.
        RingtoneComponent.Ins.service().bindPlayService(this);
    }

    // 切换底部导航条页面
    public Fragment changeBottom(int index) {
        // Returns null if the view model or its tab list is not ready. If two tabs share an id,
        // the loop keeps the last match.
        if (viewModel == null || viewModel.tabs == null) {
            return null;
        }
        TabFragmentData tabFragmentData = null;
        for (int i = 0; i < viewModel.tabs.size(); i++) {
            //找到对应的tab
            if (index == viewModel.tabs.get(i).getId()) {
                tabFragmentData = viewModel.tabs.get(i);
            }
        }
        View tab;
        // The id is mapped to its tab view before the missing-tab check, so an id outside the six
        // constants throws even when no tab matches. An id that is known but not in this flavour's
        // list (for example PAGE_FRAGMENT_HEADLINE, 4, in the wallpaper flavour) returns null
        // below.
        switch (index) {
            case PAGE_FRAGMENT_HOME:
                tab = homeTab;
                break;

            case PAGE_FRAGMENT_RINGTORN:
                tab = ringTab;
                break;

            case PAGE_FRAGMENT_CATEGORY:
                tab = categoryTab;
                break;

            case PAGE_FRAGMENT_MYCENTER:
                tab = myCenterTab;
                break;

            case PAGE_FRAGMENT_HEADLINE:
                tab = headlineTab;
                break;

            case PAGE_FRAGMENT_COMMUNITY:
                tab = communityTab;
                break;

            default:
                throw new InvalidParameterException("Operation is not supported");

        }
        if (tabFragmentData == null) {
            return null;
        }

        // Tapping the tab that is already shown runs no transaction; it only forwards reClick to
        // the fragment.
        if (currentTab == tabFragmentData) {
            if (currentTab.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) currentTab.getInstance()).reClick();
            }
            return currentTab.getInstance();
        }

        // The old fragment is hidden, not removed, so it keeps its state. A fragment is added to
        // content_fl on its first visit and only shown on later visits.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTab != null) {
            ft.hide(currentTab.getInstance());

            if (currentTab.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) currentTab.getInstance()).hide();
            }
        }

        if (!tabFragmentData.getInstance().isAdded()) {
            ft.add(R.id.content_fl, tabFragmentData.getInstance());
        } else {
            ft.show(tabFragmentData.getInstance());

            if (tabFragmentData.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) tabFragmentData.getInstance()).show();
            }
        }

        // 如果activity的状态已经保存，则使用commit的话，fragment就不会显示，因此使用commitAllowingStateLoss
        ft.commitAllowingStateLoss();
        // tabId is saved in the view model so that onCreate reopens the same tab after a
        // configuration change.
        currentTab = tabFragmentData;
        viewModel.tabId = index;

        // All tabs are deselected before the chosen one is selected, so only one tab is
        // highlighted.
        homeTab.setSelected(false);
        categoryTab.setSelected(false);
        myCenterTab.setSelected(false);
        if (headlineTab != null) {
            headlineTab.setSelected(false);
        }
        if (ringTab != null) {
            ringTab.setSelected(false);
        }
        if (communityTab != null) {
            communityTab.setSelected(false);
        }

        tab.setSelected(true);

        // In the wallpaper flavour, with upload not hidden by config, the upload button shows only
        // on the community tab.
        if (BaseApplicatoin.isWallpaperApp()
                && !ConvertUtil.convertToBoolean(ServerConfig.getInstance().getConfig("hide_upload"), false)) {
            if (tab == communityTab) {
                uploadLineCoverView.setVisibility(View.VISIBLE);
                uploadView.setVisibility(View.VISIBLE);
            } else {
                uploadLineCoverView.setVisibility(View.GONE);
                uploadView.setVisibility(View.GONE);
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("tab_name", tabFragmentData.getName());
        StatisticsHelper.onEvent(mActivity, "EVENT_SHOW_TAB", map);
        return tabFragmentData.getInstance();
    }

    /**
     * 获得底部导航指定tab的属性
     *
     * @param tabId tabId
     * @return TabFragmentData 如果存在返回此TabFragmentData, 否则返回null
     */
    public TabFragmentData getBottomTabInfo(int tabId) {
        // Returns the first matching tab, while changeBottom keeps the last; the two differ only
        // if ids repeat.
        if (viewModel != null && viewModel.tabs != null) {
            for (int i = 0; i < viewModel.tabs.size(); i++) {
                //找到对应的tab
                if (tabId == viewModel.tabs.get(i).getId()) {
                    return viewModel.tabs.get(i);
                }
            }
        }

        return null;
    }

    /**
     * 获取当前页面Fragment
     *
     * @return TabFragmentData
     */
    public TabFragmentData getCurrentPage() {
        return currentTab;
    }

    /**
     * initData must come before changeBottom, which needs viewModel.tabs.
     * changeBottom(viewModel.tabId) opens the home tab on a first launch and the last tab after a
     * configuration change.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // The tab fragments live on in viewModel.tabs, so the fragment manager must not restore
        // copies of them beside the instances that changeBottom adds again.
        super.onCreate(null);

        instanceRef = new WeakReference<>(this);
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        int layoutResID;
        if (BaseApplicatoin.isWallpaperApp()) {
            layoutResID = R.layout.wallpaperdd_main_activity;
        } else {
            layoutResID = R.layout.wallpaperdd_videodesk_main_activity;
        }

        setContentView(layoutResID);

        initData();
        bindViews();
        setupClickListeners();
        changeBottom(viewModel.tabId);

        // Unregistered in onDestroy; update receives these events.
        EventManager.getInstance().registerEvent("event_user_status_changed", this);

        handleIntentAction(getIntent());

        // 显示队列中的弹窗
        DialogQueueManage.getInstance().show(mActivity);
    }


    /**
     * Reverses what onCreate and initData set up: the static instance, the ringtone binding, the
     * config listener and the dialog queue. It also tears down the shared wallpaper lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instanceRef != null) {
            instanceRef.clear();
            instanceRef = null;
        }

        RingtoneComponent.Ins.service().unbindPlayService(this);

        if (uploadController != null) {
            uploadController.destory();
            uploadController = null;
        }

        RequestManager.destory();
        if (ServerConfig.getInstance() != null) {
            ServerConfig.getInstance().delConfigListener(this);
        }
        DialogQueueManage.getInstance().destroy();

        ((UserWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST)).onActivityDestroy();
        ((UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST)).onActivityDestroy();
        ((UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST)).onActivityDestroy();
        DBList.onQuitApp();
        WallpaperListManager.getInstance().onDestroy();
        // Clears a static field shared by the API service.
        ApiServiceImpl.mDownloadSet = null;

        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
    }

    /**
     * 按下返回键时，弹出退出应用的确认对话框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; the activity then closes only through the quit
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (quitAppDialog == null) {
                quitAppDialog = new QuitAppDialog(this, R.style.wallpaperdd_MelnoDexDialog);
                quitAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        quitAppDialog = null;
                    }
                });
            }
            quitAppDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * setIntent must come first, because checkIntent and checkAndStartLockscreenList read
     * getIntent rather than the parameter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DDLog.d(TAG, "MainActivity:onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        checkIntent();
        checkAndStartLockscreenList();
        handleIntentAction(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        DDLog.d(TAG, "onPostResume");
        // A stored push album id of 0 means no push was opened. Any other value logs a click event
        // by source ("umeng" or "xiaomi"; other sources log nothing) and switches to home. Nothing
        // here clears the value, so this repeats on each resume while it is non-zero.
        int album = SPUtil.loadPrefInt(this, "PUSH_ALBUM_ID", 0);
        if (album == 0) {
            return;
        }
        String source = SPUtil.loadPrefString(this, "PUSH_ALBUM_SRC");
        HashMap<String, String> map = new HashMap<>();
        map.put("push_id", String.valueOf(album));
        if ("umeng".equalsIgnoreCase(source)) {
            StatisticsHelper.onEvent(this, "EVENT_UMENG_PUSH_CLICKED", map);
        } else if ("xiaomi".equalsIgnoreCase(source)) {
            StatisticsHelper.onEvent(this, "EVENT_MIPUSH_CLICKED", map);
        }
        // 切换到首页
        changeBottom(PAGE_FRAGMENT_HOME);
    }

    /**
     * The red dot is set only if the current tab is not "my", the event's bundle holds
     * "oper_edit", and new messages of kind 0, 1 or 2 exist.
     */
    @Override
    public void update(Observable o, EventInfo arg) {
        if (arg.getEventName().equalsIgnoreCase("event_user_status_changed")) {
            if (getCurrentPage() == null ||
                    getCurrentPage().getId() == PAGE_FRAGMENT_MYCENTER) { // 在个人中心的消息
                return;
            }

            Bundle bundle = arg.getBundle();
            if (bundle == null) {
                return;
            }

            String str = bundle.getString("key_user_status_changed");
            if (!StringUtils.equalsIgnoreCase(str, "oper_edit")) {
                return;
            }

            // 个人中心有新消息时，需要在个人中心上添加小红点
            if (WallpaperLoginUtils.getInstance().hasNewMessage(0) ||
                    WallpaperLoginUtils.getInstance().hasNewMessage(1) ||
                    WallpaperLoginUtils.getInstance().hasNewMessage(2)) {
                if (myCenterDotView != null) {
                    myCenterDotView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Copies the stored open-test flag into the static AppDepend.TEST and shows blinkView only
     * when the flag is set. Public, so it can be called again after the flag changes.
     */
    public void updateTestView() {
        if (blinkView == null) {
            return;
        }
        AppDepend.TEST = AppDepend.Ins.provideDataManager().getOpenTest();
        if (AppDepend.TEST) {
            blinkView.setVisibility(View.VISIBLE);
        } else {
            blinkView.setVisibility(View.GONE);
        }
    }

    private void checkIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
    }

    /**
     * A "from_lockscreen" extra of 1 opens the category list with id 7; a missing extra reads as 0
     * and does nothing.
     */
    private void checkAndStartLockscreenList() {
        DDLog.d(TAG, "checkAndStartLockscreenList");
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        int shouldOpenLockScreenList = intent.getIntExtra("from_lockscreen", 0);
        DDLog.d(TAG, "shouldOpenLockScreenList = " + shouldOpenLockScreenList);
        // 从锁屏进入时，打开热门锁屏图片列表
        if (shouldOpenLockScreenList == 1) {
            CategoryListActivity.start(mActivity, 7, "热门锁屏图片");
        }
    }

    /**
     * key_action 116 opens the auto-change list with no arguments. 126 passes it the video list
     * and a position, which is -1 when absent. Other values, including a missing extra (-1), do
     * nothing.
     */
    private void handleIntentAction(Intent intent) {
        if (intent == null) {
            return;
        }
        int extra = intent.getIntExtra("key_action", -1);
        //启动自动更换动态壁纸
        if (extra == 116) {
            AutoChangeLiveWallpaperListActivity.start(mActivity);
        } else if (extra == 126) {
            ArrayList lists = intent.getParcelableArrayListExtra("key_params_video_list");
            int position = intent.getIntExtra("key_params_position", -1);
            AutoChangeLiveWallpaperListActivity.start(mActivity, lists, position);
        }
    }


    /**
     * Tab fragments that implement this get hide, show and reClick calls from changeBottom as the
     * user switches tabs.
     */
    public interface BottomFragmentSwitchInter {
        void hide();

        void show();

        /**
         * 重复点击自身
         */
        void reClick();
    }

    /**
     * Null until the first successful changeBottom. It is compared by reference against entries of
     * viewModel.tabs.
     */
    private TabFragmentData currentTab = null;
    /**
     * Set in onCreate and cleared in onDestroy; getInstance reads it.
     */
    private static WeakReference<MainActivity> instanceRef;
}
