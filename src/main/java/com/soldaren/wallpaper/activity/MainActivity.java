/*
 * Builds the app's main screen: a row of bottom tab buttons, each bound to a fragment, plus
 * search, upload and selfie shortcuts. onCreate picks a layout and a tab list by package name,
 * wires the click handlers, then opens the home tab; every tab change goes through switchTab,
 * which hides the previous fragment and adds or shows the next. The activity also reacts to launch
 * intents, push and notification flags in preferences, install broadcasts and remote configuration
 * updates. onDestroy releases shared lists, caches and reporters and then kills the process.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.util.PlayerManager;
import com.soldaren.videodesk.fragment.CommunityFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.aichang.AichangLauncher;
import com.soldaren.wallpaper.data.TabFragmentData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.LoadStateHolder;
import com.soldaren.wallpaper.search.SearchActivity;
import com.soldaren.wallpaper.upload.PostListFragment;
import com.soldaren.wallpaper.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.SettingsFragment;
import com.soldaren.wallpaper.user.UserFragment;
import com.soldaren.wallpaper.user.list.FavorateList;
import com.soldaren.wallpaper.user.list.LocalWallpaperList;
import com.soldaren.wallpaper.user.list.UserAlbumList;
import com.soldaren.wallpaper.user.list.UserLiveWallpaperList;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ConfigParser;
import com.soldaren.wallpaper.utils.DataReporter;
import com.soldaren.wallpaper.utils.LoginManager;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.SdkInitializer;
import com.soldaren.wallpaper.utils.SettingsManager;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.UpdateTask;
import com.soldaren.wallpaper.utils.WallpaperMenuPopup;
import com.soldaren.wallpaper.utils.cache.AppInitializer;
import com.soldaren.wallpaper.utils.cache.CacheManager;
import com.soldaren.wallpaper.utils.log.Logger;
import com.soldaren.wallpaper.utils.login.LoginType;
import com.soldaren.wallpaper.utils.stat.StatisticsReporter;
import com.soldaren.wallpaper.video.LiveWallpaperListFragment;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;
import com.soldaren.wallpaper.view.ActionPopup;
import com.soldaren.wallpaper.view.CommonDialog;
import com.soldaren.wallpaper.view.ExitDialog;
import com.soldaren.wallpaper.view.LoginPopup;
import com.umeng.update.UmengUpdateAgent;
import com.belrolia.mengliao.match.ui.dialog.DownloadSoUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers as a SettingsManager.ConfigListener so that onConfigListener runs when remote config
 * arrives; the listener is added in initConfig and removed in onDestroy.
 */
public class MainActivity extends WallpaperBaseActivity implements SettingsManager.ConfigListener{
    /**首页*/
    public static final int TAB_HOME = 0x01;
    /**分类*/
    public static final int TAB_CATEGORY = 0x02;
    /**我的*/
    public static final int TAB_MY_CENTER = 0x04;
    /**设置*/
    public static final int TAB_SETTINGS = 0x05;
    /**看点*/
    public static final int TAB_HEADLINE = 0x06;
    /**热门锁屏列表*/
    public static final int TAB_LOCKSCREEN = 0x07;

    /** 上传回调 */
    private static final int REQUEST_CODE_UPLOAD = 3075;

    /**
     * Anchor view for the login popup; showUploadDialog returns early while it is null.
     */
    private View mRootView;
    private LinearLayout mSearchLayout;
    private TextView mRingTextView;
    private TextView mSelfieTextView;
    private TextView mHomeTextView;
    private TextView mCategoryTextView;
    private TextView mMyCenterTextView;
    private TextView mSettingTextView;
    private TextView mHeadlineTextView;
    private View mUploadLayout;
    /**
     * Filled in initConfig and read by switchTab, which matches entries by id; if two entries
     * shared an id, the last one would win.
     */
    private List<TabFragmentData> mTabFragmentDataList;
    /**
     * Entry whose fragment is on screen; null until the first switchTab call in onCreate, and
     * compared by reference to spot a reselection.
     */
    private TabFragmentData mCurrentTab = null;
    /**
     * Non-null only while the upgrade dialog is showing; cleared both by its dismiss listener and
     * by InstallCallback.
     */
    private CommonDialog mUpgradeDialog;//video 版本升级提示
    /**
     * Created and registered lazily by registerPackageReceiver; set back to null after each
     * unregister so that onDestroy and the dialog's dismiss listener do not unregister it twice.
     */
    private AppUtils.InstallReceiver mPackageReceiver;//监听应用安装

    /**
     * Created on the first back key press and reused after that.
     */
    private ExitDialog mExitDialog = null;
    private PlayerService mPlayService;
    /**
     * Set when the launch or new intent has start_from equal to notif_click; onPostResume consumes
     * it and resets it to false.
     */
    private boolean mNotifClicked = false;

    // 单例使用的实例
    private static MainActivity sInstance;

    // 在安装完成后显示提示
    private boolean mInstallSuccess = false;

    /**
     * Receives the PlayerService binder and passes the service to the PlayerManager singleton so
     * other code can reach it through PlayerManager.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only when the binder comes from PlayerService in this process; a
            // remote or foreign binder would throw ClassCastException here.
            PlayerService.LocalBinder binder = (PlayerService.LocalBinder)service;
            mPlayService = binder.getService();
            PlayerManager.getInstance().setPlayService(mPlayService);
            Logger.log(TAG, "ServiceConnection: mPlayService = " + mPlayService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 返回当前的实例
     * @return defaultInstance
     */
    public static MainActivity getInstance(){
        // Returns the last MainActivity that ran initConfig, or null if none has run yet.
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package name decides the build flavour: the wallpaper package gets its own layout,
        // and any other package gets the videodesk layout; initConfig and initViews make the same
        // split.
        if("com.soldaren.wallpaper".equals(App.packageName)){
            setContentView(R.layout.wallpaperdd_main_activity);
        }else{
            setContentView(R.layout.videodesk_main_activity);
        }

        // Order matters: initConfig builds the tab list and initViews looks up the tab buttons,
        // and switchTab needs both before it can select TAB_HOME.
        initConfig();
        initViews();
        bindListeners();
        switchTab(TAB_HOME);

    }

    @SuppressWarnings("ConstantConditions")
    private void initConfig() {
        //初始化单例模式
        sInstance = this;
        // sInstance is assigned before anything else so that code reached from the calls below can
        // already get this activity through getInstance.
        SdkInitializer.getInstance().init(null);

        //检查更新
        UmengUpdateAgent.update(this);
        //注册配置监听
        SettingsManager.getInstance().addConfigListener(this);
        //记录app第一次运行的时间
        if (LoadStateHolder.firstLaunchTime == 0) {
            LoadStateHolder.firstLaunchTime = System.currentTimeMillis();
        }

        //检测开始的参数
        parseStartIntent();
        //检测是否启动 锁屏功能
        checkLockscreenIntent();
        downloadAichangSo();

        //所有tab的内容
        mTabFragmentDataList = new ArrayList<>();
        // Wallpaper build: home, category and my-center tabs, plus either a feeds tab
        // (TAB_HEADLINE) when baidu_feeds_url is configured or a settings tab otherwise. For
        // example, with no feeds URL, switchTab(TAB_HEADLINE) finds no entry and returns null.
        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            mTabFragmentDataList.add(new TabFragmentData(TAB_HOME, "首页", HomepageFragment.newInstance()));
            mTabFragmentDataList.add(new TabFragmentData(TAB_CATEGORY, "分类", CategoryFragment.newInstance()));
            mTabFragmentDataList.add(new TabFragmentData(TAB_MY_CENTER, "我的", UserFragment.newInstance()));
            //判断是否配置了百度feeds。
            String url = (String) SettingsManager.getInstance().getValue("baidu_feeds_url");
            if (url != null) {
                // The feeds tab title falls back to the default text when navigator_feeds_name is
                // not configured.
                String title = ConfigParser.getOrDefault((String) SettingsManager.getInstance().getValue("navigator_feeds_name"), "发现");
                mTabFragmentDataList.add(new TabFragmentData(TAB_HEADLINE, title, HeadlineFragment.newInstance()));
            } else {
                mTabFragmentDataList.add(new TabFragmentData(TAB_SETTINGS, "设置", SettingsFragment.newInstance()));
            }
        } else {
            // Other builds: live wallpaper list as home, community as TAB_HEADLINE, then category
            // and my center; no settings tab, so switchTab(TAB_SETTINGS) returns null here.
            mTabFragmentDataList.add(new TabFragmentData(TAB_HOME, "首页", LiveWallpaperListFragment.newInstance(true)));
            mTabFragmentDataList.add(new TabFragmentData(TAB_HEADLINE, "发现", CommunityFragment.newInstance()));
            mTabFragmentDataList.add(new TabFragmentData(TAB_CATEGORY, "分类", CategoryFragment.newInstance()));
            mTabFragmentDataList.add(new TabFragmentData(TAB_MY_CENTER, "我的", UserFragment.newInstance()));
        }
        //初始化活动配置
        AppInitializer.init();
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews(){

        mRootView = findViewById(R.id.root_view);

        mSearchLayout = (LinearLayout) findViewById(R.id.search_ll);
        // The search box text comes from config key default_search_keyword, with a default used
        // when it is absent.
        TextView searchTextView = (TextView) findViewById(R.id.search_tv);
        mRingTextView = (TextView) findViewById(R.id.ring_tv);
        mSelfieTextView =  (TextView) findViewById(R.id.selfie_tv);

        mHomeTextView = (TextView) findViewById(R.id.home_tv);
        mCategoryTextView= (TextView) findViewById(R.id.category_tv);
        mUploadLayout = findViewById(R.id.upload_fl);
        mMyCenterTextView = (TextView) findViewById(R.id.mycenter_tv);
        mSettingTextView = (TextView) findViewById(R.id.setting_tv);
        mHeadlineTextView = (TextView) findViewById(R.id.headline_tv);

        String url = (String) SettingsManager.getInstance().getValue("default_search_keyword");
        String title = ConfigParser.getOrDefault(url, "搜图");
        searchTextView.setText(title);

        String s = (String) SettingsManager.getInstance().getValue("navigator_feeds_name");
        title = ConfigParser.getOrDefault(s, "发现");
        mHeadlineTextView.setText(title);

        //隐藏铃声入口
        mRingTextView.setVisibility(View.GONE);
        // Button visibility mirrors the tab choice in initConfig, so that only buttons whose tab
        // id has an entry in mTabFragmentDataList are shown.
        if ("com.soldaren.wallpaper".equals(App.packageName)) {
            String durl = (String) SettingsManager.getInstance().getValue("baidu_feeds_url");
            if (durl == null) {
                mSettingTextView.setVisibility(View.VISIBLE);
                mHeadlineTextView.setVisibility(View.GONE);
            } else {
                mSettingTextView.setVisibility(View.GONE);
                mHeadlineTextView.setVisibility(View.VISIBLE);
            }
        } else {
            mSettingTextView.setVisibility(View.GONE);
            mHeadlineTextView.setVisibility(View.VISIBLE);
            // Overrides the configured title set just above, so in non-wallpaper builds this
            // button always reads with the fixed text.
            mHeadlineTextView.setText("发现");
        }

        //显示动态壁纸升级的提示信息。
        findViewById(android.R.id.content).post(new Runnable() {
            // Posting delays the upgrade check until after onCreate returns and the content view
            // is attached, so the dialog shows over a built window.
            @Override
            public void run() {
                showUpgradeDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by InstallCallback after the upgraded package is installed; while it is true, every
        // resume shows this toast.
        if (mInstallSuccess){
            ToastUtils.show(mActivity, "桌面小助手安装成功，请挑选一张试试吧！");
        }
    }

    /**
     * Registered only when the user accepts the upgrade, and only once while mPackageReceiver is
     * non-null.
     */
    private void registerPackageReceiver(){
        if (mPackageReceiver == null) {
            mPackageReceiver = new AppUtils.InstallReceiver();
            mPackageReceiver.setListener(new InstallCallback());
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            // Package broadcasts carry a package: data URI, and an IntentFilter with actions but
            // no data scheme would not match them.
            filter.addDataScheme("package");
            registerReceiver(mPackageReceiver, filter);
        }
    }
    /**绑定点击事件*/
    private void bindListeners(){
        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(mActivity);
            }
        });

        mRingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RingToneMelnodexActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            }
        });
        mSelfieTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the upload button so that both entries share the same popup
                // or upload flow.
                if(mUploadLayout!=null){
                mUploadLayout.performClick();
                }
            }
        });

        /** begin底部tab按钮的设置*/
        mHomeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_HOME);
            }
        });
        mCategoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_CATEGORY);
            }
        });
        mUploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup appears only when selfie is available; otherwise the tap goes
                // straight to upload.
                if (AppUtils.isSelfieAvailable()) {
                    new ActionPopup.Builder(mActivity).setUploadListener(new ActionPopup.UploadListener() {
                        @Override
                        public void onUpload(ActionPopup actionPopup) {
                            showUploadDialog();
                            actionPopup.dismiss();
                        }
                    }).setSelfieListener(new ActionPopup.SelfieListener() {
                        @Override
                        public void onSelfie(ActionPopup actionPopup) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("from", "header_button");
                            StatisticsReporter.report(mActivity, "EVENT_CLICK_SELFIE", map);
                            AichangLauncher.open(mActivity, "header_button");
                            actionPopup.dismiss();
                        }
                    }).show();
                } else {
                    showUploadDialog();
                }
            }
        });
        mMyCenterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_MY_CENTER);
            }
        });

        mSettingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_SETTINGS);
            }
        });
        mHeadlineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(TAB_HEADLINE);
            }
        });
        /** end底部tab按钮的设置*/
    }


    /**显示升级的对话框对象 */
    private void showUpgradeDialog(){
        // Shows the dialog only when live wallpapers are supported and the upgrade level is in [0,
        // 200); for example a level of -1 or 200 shows nothing.
        if (App.isLiveWallpaperSupported && VideoLiveWallpaperService.getUpgradeLevel() >= 0 && VideoLiveWallpaperService.getUpgradeLevel() < 200){
            SpannableString content = new SpannableString("推荐升级，更多全新精彩玩法");
            ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF0000);
            // Colours the first four characters of the message red; 0xFFFF0000 is opaque red in
            // ARGB.
            content.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The dialog cannot be cancelled by back or an outside touch and has no negative
            // button, so it closes only when dismissed in code, for example by InstallCallback.
            mUpgradeDialog = new CommonDialog.Builder(mActivity).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setTitle("桌面小助手2.0").setMessage(content)
                    .setPositiveButton("立即升级", new CommonDialog.ButtonListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            // The receiver is registered before the install starts so the
                            // PACKAGE_ADDED broadcast is not missed.
                            registerPackageReceiver();
                            AppUtils.startInstall();
                        }
                    })
                    .setNegativeButton(null)
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Unregisters the install receiver when the dialog closes; a later
                            // PACKAGE_ADDED broadcast would register nothing until the dialog is
                            // shown again.
                            if (mActivity != null && mPackageReceiver != null) {
                                mActivity.unregisterReceiver(mPackageReceiver);
                                mPackageReceiver = null;
                            }
                            mUpgradeDialog = null;
                        }
                    })
                    .show();
        }
    }

    /**切换到指定的tab，返回对应的Fragment*/
    public Fragment switchTab(int tabId) {

        // Linear scan that keeps the last entry whose id matches; tabData stays null if the id is
        // not in the list for this build.
        TabFragmentData tabData = null;
        for (int i = 0; i <  mTabFragmentDataList.size(); i++) {
            tabData = tabId == mTabFragmentDataList.get(i).getId() ? mTabFragmentDataList.get(i) : tabData;
        }
        View selectedView = null;
        // Ids without a button (TAB_LOCKSCREEN or any other value) throw InvalidParameterException
        // even before the list is checked.
        switch (tabId) {
            case TAB_HOME:
                selectedView = mHomeTextView;
                break;
            case TAB_CATEGORY:
                selectedView = mCategoryTextView;
                break;
            case TAB_MY_CENTER:
                selectedView = mMyCenterTextView;
                break;
            case TAB_SETTINGS:
                selectedView = mSettingTextView;
                break;
            case TAB_HEADLINE:
                selectedView = mHeadlineTextView;
                break;
            default:
                throw new InvalidParameterException("Operation is not supported");
        }
        if (tabData != null) {
            // Tapping the current tab again adds no transaction; the fragment only gets
            // onTabReselected if it implements TabChangeListener.
            if (mCurrentTab == tabData) {
                if (mCurrentTab.getInstance() instanceof TabChangeListener){
                    ((TabChangeListener) mCurrentTab.getInstance()).onTabReselected();
                }
                return mCurrentTab.getInstance();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mCurrentTab != null) {
                // Fragments are hidden, not removed, so each tab keeps its state and views between
                // switches.
                transaction.hide(mCurrentTab.getInstance());//页面中间层隐藏
                if (mCurrentTab.getInstance() instanceof TabChangeListener){//实现页面接口隐藏
                    ((TabChangeListener) mCurrentTab.getInstance()).onTabHidden();
                }
            }
            // The first show adds the fragment into content_fl and does not call onTabShown; only
            // later shows of an added fragment send that callback.
            if (!tabData.getInstance().isAdded()) {//页面中间层显示,页面接口显示
                transaction.add(R.id.content_fl, tabData.getInstance());
            }
            else {
                transaction.show(tabData.getInstance());
                if (tabData.getInstance() instanceof TabChangeListener){
                    ((TabChangeListener) tabData.getInstance()).onTabShown();
                }
            }
            // commitAllowingStateLoss lets onActivityResult and onPostResume switch tabs without
            // an exception after state is saved, at the cost of losing this change if the activity
            // is restored.
            transaction.commitAllowingStateLoss();
            mCurrentTab = tabData;

            // All buttons are cleared and only the chosen one selected, so exactly one button
            // looks active after each successful switch.
            mHomeTextView.setSelected(false);
            mCategoryTextView.setSelected(false);
            mMyCenterTextView.setSelected(false);
            mSettingTextView.setSelected(false);
            mHeadlineTextView.setSelected(false);
            selectedView.setSelected(true);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tab_name", tabData.getName());
            StatisticsReporter.report(mActivity, "EVENT_SHOW_TAB", map);

            return tabData.getInstance();
        }
        // Reached when the id has a button but no tab in this build, e.g. TAB_SETTINGS outside the
        // wallpaper package; nothing changes on screen.
        return null;
    }

    /**
     * Tab 切换监听
      *
      * */
    public interface TabChangeListener {
        /**
         * Called by switchTab when an already added fragment is shown again.
         */
        void onTabShown(); //显示
        /**
         * Called by switchTab on the outgoing tab, after it is queued to be hidden.
         */
        void onTabHidden();  //隐藏
        /**
         * Called when the tab that is already current is selected again.
         */
        void onTabReselected(); //重新选择
    }
    /**
     * InstallReceiver接收处理回调类
     * **/
    private class InstallCallback implements AppUtils.InstallReceiver.Listener {
        @Override
        public void onInstalled() {
            // Closing the dialog here also clears the reference so showUpgradeDialog's state stays
            // consistent.
            if (mUpgradeDialog != null) {
                mUpgradeDialog.dismiss();
                mUpgradeDialog = null;
            }
            if (mActivity != null) {
                // Read by onResume to show the success toast when the user comes back from the
                // installer.
                mInstallSuccess = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the upload flow started with REQUEST_CODE_UPLOAD triggers
        // the refresh.
        if (requestCode == REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
            //上传成功后切换到首页并刷新
            Fragment fragments = MainActivity.this.switchTab(TAB_HOME);
            // switchTab returns the home fragment, or null if it has no entry; the instanceof
            // check only passes in the wallpaper build, where home is a HomepageFragment.
            if (fragments instanceof HomepageFragment) {
                // Looks up the home page's inner tab with id 108 and refreshes it only if it is a
                // PostListFragment.
                TabFragmentData tabData = ((HomepageFragment) fragments).findTabData(108);
                if (tabData != null && tabData.getInstance() instanceof PostListFragment) {
                    ((PostListFragment) tabData.getInstance()).refresh();
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void parseStartIntent(){
        Intent intent = getIntent();
        if (intent != null) {
            String value = intent.getStringExtra("start_from");
            // Matches notif_click in any letter case; onPostResume then opens the notification
            // picture.
            if (value != null && value.equalsIgnoreCase("notif_click")) {
                mNotifClicked = true;
            }
            intent.getIntExtra("ringshortcut", 0);
        }
    }
    /**
     * 查询当前的启动头是否有打开锁屏页面
     * **/
    private void checkLockscreenIntent(){
    Logger.log(TAG, "checkAndStartLockscreenList");
    Intent intent = getIntent();
    if(intent!=null){
        // A from_lockscreen extra of 1 opens the hot lockscreen list as a separate activity;
        // missing or other values do nothing.
        int lockScreen = intent.getIntExtra("from_lockscreen",0);
        Logger.log(TAG,"shouldOpenLockScreenList = "+lockScreen);
        if(lockScreen==1){
            CategoryListActivity.start(mActivity,TAB_LOCKSCREEN,"热门锁屏图片");
        }
    }
}

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs instead of onCreate when the existing activity instance receives a new launch, so
        // flags are parsed here again.
        Logger.log(TAG, "MainActivity:onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
             String value = intent.getStringExtra("start_from");
            if (value != null && value.equalsIgnoreCase("notif_click")) {
                // onPostResume runs after onNewIntent, so this flag is consumed on the same return
                // to the foreground.
                mNotifClicked = true;
            }
        }
        if (intent != null) {
                intent.getIntExtra("ringshortcut", 0);
            }

        checkLockscreenIntent();
    }

    /**下载 so 库*/
    @SuppressWarnings("ConstantConditions")
    private void downloadAichangSo(){
    // The download starts only when the library is not yet ready and AppUtils allows downloads;
    // otherwise nothing happens here.
    if (!DownloadSoUtils.getInstance().isAichangReady()) {
        if (AppUtils.isDownloadAllowed()) {
            String soUrl = AppUtils.getSoUrl();
            DownloadSoUtils.getInstance().download(soUrl);
        }
    }
}
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除配置监听
        if (SettingsManager.getInstance() != null) {
            // Removes the listener added in initConfig so config updates stop reaching this
            // destroyed activity.
            SettingsManager.getInstance().removeConfigListener(this);
        }
        if (mPackageReceiver != null) {
            // Covers the case where the activity is destroyed while the upgrade dialog's receiver
            // is still registered.
            unregisterReceiver(mPackageReceiver);
            mPackageReceiver = null;
        }
        ((LocalWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST)).release();
        ((UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST)).release();
        ((UserLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST)).release();
        // Shared lists, favourites and caches are released in turn; the casts require each list id
        // to map to the matching list class.
        FavorateList.releaseAll();
        WallpaperListManager.getInstance().onDestroy();
        CacheManager.clearMemory();
        CacheManager.clearDisk();
        CacheManager.stopTasks();
        CacheManager.releaseResources();
        // Clears the shared reporter reference so a new process state starts without it.
        DataReporter.instance = null;
        StatisticsReporter.release(this);

        // Ends the whole process after cleanup, so closing this activity also stops all other
        // components in this process.
        Process.killProcess(Process.myPid());
    }

    /**处理推送消息的点击*/
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log(TAG, "onPostResume");

        // 判断是否有推送消息被点击
        int id = PrefUtils.getInt(this, "PUSH_ALBUM_ID", 0);
        if (id != 0) {
            String src = PrefUtils.getString(this, "PUSH_ALBUM_SRC");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("push_id", String.valueOf(id));
            if ("umeng".equalsIgnoreCase(src)) {
                StatisticsReporter.report(this, "EVENT_UMENG_PUSH_CLICKED", map);
            } else if ("xiaomi".equalsIgnoreCase(src)) {
                StatisticsReporter.report(this, "EVENT_MIPUSH_CLICKED", map);
            }
            // Any clicked push brings the user back to the home tab.
            switchTab(TAB_HOME); // return to home tab.

        }

        /** 判断是否通知栏点击，弹出一条全屏*/
        if (mNotifClicked) {
            String value = PrefUtils.getString(this, "pref_notif_pic_url", "");
            String name = PrefUtils.getString(this, "pref_notif_pic_name", "");
            // The full-screen page opens only when a picture URL was stored; either way the flag
            // is reset, so it fires once per notification launch.
            if (value != null && value.length() > 0) {
                Intent intent = new Intent(this, LocalPaperActivity.class);
                intent.putExtra("uri", value);
                intent.putExtra("name", name);
                intent.putExtra("uploader", "百度搜索");
                startActivity(intent);
            }
            mNotifClicked = false;
        }
    }

    /**上传入口，未登录时先弹出登录窗口*/
    @SuppressWarnings("ConstantConditions")
    private void showUploadDialog() {
        // Without the root view the login popup has no anchor, so the tap is ignored.
        if (mRootView == null) {
            return;
        }
        StatisticsReporter.reportEvent(mActivity, "UPLOAD_CLICK_UPLOAD");
        if (!LoginManager.getInstance().isLoggedIn()) {
            StatisticsReporter.reportEvent(mActivity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
            final LoginPopup loginPopup = new LoginPopup(mActivity);
            // Dims the window while the login popup is up; the dismiss listener sets alpha back to
            // 1.0 on every close.
            AppUtils.setWindowAlpha(mActivity, 0.5f);
            loginPopup.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
            loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AppUtils.setWindowAlpha(mActivity, 1.0f);
                    // The choice is read on dismiss: QQ or WeChat log in first, no_login goes
                    // straight to upload, and closing without a choice does nothing.
                    switch (loginPopup.getSelectedId()) {
                        case R.id.login_by_qq:
                            loginAndUpload(LoginType.QQ);
                            break;
                        case R.id.login_by_wechat:
                            loginAndUpload(LoginType.WEIXIN);
                            break;
                        case R.id.no_login:
                            // Upload is started for a result so onActivityResult can refresh the
                            // home page after a successful upload.
                            UploadEntranceActivity.launch(mActivity,REQUEST_CODE_UPLOAD, null);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            StatisticsReporter.reportEvent(mActivity, "UPLOAD_CLICK_UPLOAD_LOGIN");
            UploadEntranceActivity.launch(mActivity, REQUEST_CODE_UPLOAD, null);
        }
    }
    private void loginAndUpload(LoginType loginType) {
    // LoginManager is initialised with this activity before getInstance() is used for the login.
    LoginManager.init(mActivity);
    LoginManager.getInstance().login(mActivity, loginType, new LoginManager.LoginCallback() {
        @Override
        protected void onSuccess() {
            // Only success is handled here, so a failed or cancelled login does not open the
            // upload page.
            LoginManager.reset();
            StatisticsReporter.reportEvent(mActivity, "UPLOAD_LOGIN_SUCCESS");
             UploadEntranceActivity.launch(mActivity,REQUEST_CODE_UPLOAD, null);
        }
    });
}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键弹出提示框
        boolean retValue = true;
        // Back opens the exit dialog instead of finishing; returning true consumes the event so
        // the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mExitDialog == null) {
                mExitDialog = new ExitDialog(this, R.style.MelnoDexDialog);
            }
            mExitDialog.show();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu shows a popup anchored to the bottom centre of the root view; other keys go to
            // the default handling.
            WallpaperMenuPopup popup = new WallpaperMenuPopup(this, true);
            popup.showAtLocation(mActivity.findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onConfigListener() {
        // Runs whenever config arrives; with no update_version key nothing happens.
        String ver = (String) SettingsManager.getInstance().getValue("update_version");
        if (ver != null) {
            Resources res = getResources();
            ver = res.getString(R.string.app_version_prefix) + ver;

            Logger.log(TAG, "onConfigListener: update version: " + ver);
            Logger.log(TAG, "onConfigListener: cur version: " + AppUtils.getVersionName());
            // The prefixed remote version is compared to the installed version name as strings,
            // ignoring case; equal strings give 0 and no dialog.
            if (ver.compareToIgnoreCase(AppUtils.getVersionName()) > 0) {
                //客户端的版本老旧，需要更新
                final String url = (String) SettingsManager.getInstance().getValue("update_url");
                if (url != null && url.length() > 0) {
                    // The dialog is built through runOnUiThread so it is created on the UI thread
                    // whichever thread delivers the config.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(R.string.update_hint)
                                    .setMessage(R.string.has_update_hint).setIcon(android.R.drawable.ic_dialog_info);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The URL is read again when OK is tapped, so a config
                                            // change after the dialog appeared is used for the
                                            // download.
                                            String url = (String) SettingsManager.getInstance().getValue("update_url");
                                               if (url != null) {
                                                new UpdateTask(mActivity, AppUtils.getChannelId(), App.packageName, url).execute();
                                            }
                                        }
                                    }
                            );
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }
                            ).show();
                        }
                    });
                }
            }
        }
    }
}
