/*
 * Lists local pictures, videos or both, in browse or select mode, under two tabs: a flat list and
 * a folder view. onCreate first reads the Intent extras into fields and builds the scanner and
 * both tab fragments, then binds the views, then starts the scan. ScanCallback pushes each scanned
 * item into both fragments while a progress row shows the percentage done. Opening a folder lays a
 * third list fragment over the tabs in folder_list_fl. finish() closes that overlay first and asks
 * for confirmation while items are selected, and in select mode returnSelection sends the selected
 * items back as the activity result.
 */
package com.soldaren.wallpaper.local;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperBaseActivity;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.soldaren.wallpaper.utils.PagerSlidingTabStrip;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.view.CustomDialog;

import java.util.ArrayList;

/**
 * 本地图片列表页面
 */
public class LocalDataActivity extends WallpaperBaseActivity {

    /** 浏览模式 */
    public static final int PAGE_TYPE_NORMAL = 0;
    /** 选择模式 */
    public static final int PAGE_TYPE_SELECT = 1;
    /** 本地视频 */
    public static final int DATA_TYPE_VIDEO = 0x0000FE;
    /** 本地图片 */
    public static final int DATA_TYPE_PIC = 0x0000FD;

    /** 进入的页面(选择/查看) */
    public static final String KEY_PAGE_TYPE = "key_page_type";
    /** 选择的类型(图片/视频) */
    public static final String KEY_DATA_TYPE = "key_data_type";
    /** 是否包含壁纸缓存 */
    public static final String KEY_CONTAIN_WALLPAPER_CACHE = "key_contain_wallpaper_cache";
    /** 是否是上传 */
    public static final String KEY_IS_UPLOAD = "key_is_upload";
    /** 是否排除已选择的内容 */
    public static final String KEY_IS_SELECT_EXCLUDE = "key_is_select_exclude";
    /** 允许选择的最大数量 */
    public static final String KEY_SELECT_MAX_SIZE = "key_select_max_size";
    /** 已选择的内容 */
    public static final String KEY_SELECT_DATAS = "key_select_datas";

    /**
     * Display levels used by showLevel: the tab pages alone, or a folder's contents laid over
     * them.
     */
    private static final int LEVEL_ROOT = 1;
    private static final int LEVEL_FOLDER = 2;

    private String title = null;
    private String[] tabNames = null;
    private boolean containWallpaperCache = true;
    private boolean isUpload = false;
    private boolean isSelectExclude = false;
    private int selectMaxSize = 9;
    private int pageType = PAGE_TYPE_NORMAL;
    private int dataType = DATA_TYPE_PIC;
    /**
     * localListFragment and folderFragment are the two tab pages; folderListFragment is non-null
     * only while a folder is open, and finish() relies on that.
     */
    private LocalListFragment localListFragment = null;
    private LocalFolderFragment folderFragment = null;
    private LocalListFragment folderListFragment = null;
    private MediaScanner scanner = null;
    /**
     * Filled only in select mode; the same reference goes to the scanner and to every list
     * fragment.
     */
    private ArrayList<BaseData> selectedData;

    private TextView titleView;
    private View scanLayout;
    private View scanBottomLine;
    private TextView scanTextView;
    private FrameLayout folderListContainer;

    /**
     * 启动当前页面
     * @param pageType @see #PAGE_TYPE_NORMAL #PAGE_TYPE_SELECT
     * @param dataType @see #DATA_TYPE_PIC #DATA_TYPE_VIDEO
     */
    public static void start(Context context, int pageType, int dataType, boolean containWallpaperCache, boolean isUpload) {
        // Starts without asking for a result and sets none of the select extras, so
        // readIntentExtras uses its defaults for them.
        Intent intent = new Intent(context, LocalDataActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_DATA_TYPE, dataType);
        intent.putExtra(KEY_CONTAIN_WALLPAPER_CACHE, containWallpaperCache);
        intent.putExtra(KEY_IS_UPLOAD, isUpload);
        context.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment, int pageType, int dataType,
                                         boolean containWallpaperCache, boolean isUpload,
                                         boolean isSelectExclude, int selectMaxSize,
                                         int requestCode, ArrayList<BaseData> selectedData) {
        // Starts for a result; the caller receives the selection in onActivityResult under
        // requestCode.
        Intent intent = new Intent(fragment.getActivity(), LocalDataActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_DATA_TYPE, dataType);
        intent.putExtra(KEY_CONTAIN_WALLPAPER_CACHE, containWallpaperCache);
        intent.putExtra(KEY_IS_UPLOAD, isUpload);
        intent.putExtra(KEY_IS_SELECT_EXCLUDE, isSelectExclude);
        intent.putExtra(KEY_SELECT_MAX_SIZE, selectMaxSize);
        intent.putExtra(KEY_SELECT_DATAS, selectedData);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFromActivity(Activity activity, int pageType, int dataType,
                                         boolean containWallpaperCache, boolean isUpload,
                                         boolean isSelectExclude, int selectMaxSize,
                                         int requestCode, ArrayList<BaseData> selectedData) {
        Intent intent = new Intent(activity, LocalDataActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_DATA_TYPE, dataType);
        intent.putExtra(KEY_CONTAIN_WALLPAPER_CACHE, containWallpaperCache);
        intent.putExtra(KEY_IS_UPLOAD, isUpload);
        intent.putExtra(KEY_IS_SELECT_EXCLUDE, isSelectExclude);
        intent.putExtra(KEY_SELECT_MAX_SIZE, selectMaxSize);
        intent.putExtra(KEY_SELECT_DATAS, selectedData);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragmentNoExclude(Fragment fragment, int pageType, int dataType,
                                         boolean containWallpaperCache, boolean isUpload,
                                         int selectMaxSize,
                                         int requestCode, ArrayList<BaseData> selectedData) {
        // Same as startFromFragment except that KEY_IS_SELECT_EXCLUDE is not set, so it reads as
        // false.
        Intent intent = new Intent(fragment.getActivity(), LocalDataActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_DATA_TYPE, dataType);
        intent.putExtra(KEY_CONTAIN_WALLPAPER_CACHE, containWallpaperCache);
        intent.putExtra(KEY_IS_UPLOAD, isUpload);
        intent.putExtra(KEY_SELECT_MAX_SIZE, selectMaxSize);
        intent.putExtra(KEY_SELECT_DATAS, selectedData);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFromActivityNoExclude(Activity activity, int pageType, int dataType,
                                         boolean containWallpaperCache, boolean isUpload,
                                         int selectMaxSize,
                                         int requestCode, ArrayList<BaseData> selectedData) {
        Intent intent = new Intent(activity, LocalDataActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        intent.putExtra(KEY_DATA_TYPE, dataType);
        intent.putExtra(KEY_CONTAIN_WALLPAPER_CACHE, containWallpaperCache);
        intent.putExtra(KEY_IS_UPLOAD, isUpload);
        intent.putExtra(KEY_SELECT_MAX_SIZE, selectMaxSize);
        intent.putExtra(KEY_SELECT_DATAS, selectedData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_local_list);
        // The order matters: readIntentExtras creates localListFragment, which showLevel inside
        // initViews checks, and it also builds the scanner that startScan needs.
        readIntentExtras();
        initViews();
        startScan();
    }

    private void readIntentExtras() {
        pageType = getIntent().getIntExtra(KEY_PAGE_TYPE, PAGE_TYPE_NORMAL);
        dataType = getIntent().getIntExtra(KEY_DATA_TYPE, DATA_TYPE_PIC);
        containWallpaperCache = getIntent().getBooleanExtra(KEY_CONTAIN_WALLPAPER_CACHE, true);
        isUpload = getIntent().getBooleanExtra(KEY_IS_UPLOAD, false);
        isSelectExclude = getIntent().getBooleanExtra(KEY_IS_SELECT_EXCLUDE, false);
        // When the extra is absent the value becomes -1, which replaces the field's initial 9.
        selectMaxSize = getIntent().getIntExtra(KEY_SELECT_MAX_SIZE, -1);

        // An unknown page type falls back to browse mode; only select mode loads the preselected
        // items, and it starts from an empty list when none were passed.
        switch (pageType) {
            case PAGE_TYPE_NORMAL:
                break;
            case PAGE_TYPE_SELECT:
                selectedData = getIntent().getParcelableArrayListExtra(KEY_SELECT_DATAS);
                if (selectedData == null) {
                    selectedData = new ArrayList<>();
                }
                break;
            default:
                pageType = PAGE_TYPE_NORMAL;
                break;
        }
        // The title and tab names follow the data type. The value 0x0000FC is also accepted and
        // gets its own labels; any other value is reset to DATA_TYPE_PIC.
        switch (dataType) {
            case DATA_TYPE_PIC:
                title = pageType == PAGE_TYPE_SELECT ? "选择图片" : "本地图片";
                tabNames = new String[]{"图片", "文件夹"};
                break;
            case DATA_TYPE_VIDEO:
                title = pageType == PAGE_TYPE_SELECT ? "选择视频" : "本地视频";
                tabNames = new String[]{"视频", "文件夹"};
                break;
            case 0x0000FC:
                title = pageType == PAGE_TYPE_SELECT ? "选择图片和视频" : "图片和视频";
                tabNames = new String[]{"相册", "文件夹"};
                break;
            default:
                dataType = DATA_TYPE_PIC;
                title = pageType == PAGE_TYPE_SELECT ? "选择图片" : "本地图片";
                tabNames = new String[]{"图片", "文件夹"};
        }
        // The scanner and both root fragments are created before any view exists, so the tab
        // adapter can return them later.
        scanner = new MediaScanner(context, dataType);
        localListFragment = LocalListFragment.newInstance(pageType, dataType,
                selectMaxSize, 11, null, selectedData);
        folderFragment = LocalFolderFragment.newInstance(pageType, dataType);
    }

    private void initViews() {
        PagerSlidingTabStrip tabView = (PagerSlidingTabStrip) findViewById(R.id.tab_view);
        FixViewPager viewPager = (FixViewPager) findViewById(R.id.pager_vp);
        scanLayout = findViewById(R.id.scan_rl);
        scanBottomLine = findViewById(R.id.line_scan_bottom_view);
        scanTextView = (TextView) findViewById(R.id.scan_tv);
        folderListContainer = (FrameLayout) findViewById(R.id.folder_list_fl);
        titleView = (TextView) findViewById(R.id.title_name_tv);

        showLevel(LEVEL_ROOT, title, null);

        tabView.setShouldExpand(true);
        tabView.setIndicatorWidthPadding(AppUtils.dpToPx(20.0F));
        // The tab count equals the length of tabNames, which is two in every branch above.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabNames));
        tabView.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        this.findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startScan() {
        if (scanner != null) {
            scanner.setScanListener(new ScanCallback());
            scanner.setContainWallpaperCache(containWallpaperCache);
            scanner.setUpload(isUpload);
            scanner.setSelectedDatas(selectedData);
            scanner.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (scanner != null) {
            scanner.cancel();
        }
        super.onDestroy();
    }

    /**
     * Passes scanner progress to the progress row and to both tab fragments; each callback checks
     * its views and fragments for null before using them.
     */
    private class ScanCallback extends MediaScanner.ScanListener {

        @Override
        void onScanStart(int scanCount) {
            super.onScanStart(scanCount);
            if (scanLayout != null && scanBottomLine != null && scanTextView != null) {
                scanLayout.setVisibility(View.VISIBLE);
                scanBottomLine.setVisibility(View.VISIBLE);
                // Progress restarts at 0%, and both fragments receive the expected total through
                // hideEmptyPrompt.
                scanTextView.setText("正在扫描... " + 0 + "%");
            }
            if (localListFragment != null && folderFragment != null) {
                localListFragment.hideEmptyPrompt(scanCount);
                folderFragment.hideEmptyPrompt(scanCount);
            }
        }

        @Override
        void onItemScanned(BaseData data, int scanCount, int scannedCount) {
            // The percentage below divides by scanCount, so events with a zero total are dropped.
            if (scanCount == 0) return;
            if (localListFragment != null && folderFragment != null) {
                if (scanTextView != null) {
                    // The percentage uses integer division: 3 of 8 items gives 300 / 8 = 37%.
                    scanTextView.setText("正在扫描... " + (scannedCount * 100 / scanCount) + "%");
                }
                // Each item goes to both tabs, so the flat list and the folder view fill in
                // together.
                localListFragment.addData(data, scanCount, scannedCount);
                folderFragment.addData(data, scanCount, scannedCount);
            }
        }

        @Override
        void onScanError(String message, int reason) {
            super.onScanError(message, reason);
            // On an error the progress row is hidden, a toast is shown, and both fragments receive
            // the scanner's message and reason code.
            if (scanLayout != null && scanBottomLine != null) {
                scanLayout.setVisibility(View.GONE);
                scanBottomLine.setVisibility(View.GONE);
            }
            ToastUtils.show(context, "获取数据失败");
            if (localListFragment != null && folderFragment != null) {
                localListFragment.onPathChanged(message, reason);
                folderFragment.onPathChanged(message, reason);
            }
        }

        @Override
        void onScanFinished() {
            super.onScanFinished();
            if (scanLayout != null && scanBottomLine != null) {
                scanLayout.setVisibility(View.GONE);
                scanBottomLine.setVisibility(View.GONE);
            }
            if (localListFragment != null && folderFragment != null) {
                // Both fragments are told to show their empty prompt once the scan ends, whatever
                // the count.
                localListFragment.showEmptyPrompt();
                folderFragment.showEmptyPrompt();
            }
        }

    }

    private void showLevel(int level, String titleName, ArrayList<BaseData> datas) {
        // Returns silently until the views and the root list exist, which is why readIntentExtras
        // must run before initViews.
        if (titleView == null || folderListContainer == null || localListFragment == null) return;

        switch (level) {
            case LEVEL_ROOT:
                titleView.setText(titleName);
                folderListContainer.setVisibility(View.GONE);
                // Closing a folder removes the overlay and copies its select mode back to the root
                // list, then refreshes the check marks so choices made inside the folder appear;
                // setting folderListFragment to null marks the root level again.
                if (folderListFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(folderListFragment)
                            .commitAllowingStateLoss();
                    localListFragment.setSelectMode(folderListFragment.getSelectMode());
                    localListFragment.refreshCheckState();
                    folderListFragment = null;
                }
                break;
            case LEVEL_FOLDER:
                titleView.setText(titleName);
                folderListContainer.setVisibility(View.VISIBLE);
                // Each time a folder opens, a new list fragment is built with the folder's items,
                // the shared selectedData and the root list's current select mode; replace drops
                // any earlier overlay.
                folderListFragment = LocalListFragment.newInstance(pageType,
                        dataType, selectMaxSize, localListFragment.getSelectMode(), datas, selectedData);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.folder_list_fl, folderListFragment, folderListFragment.getClass().getName());
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // was saved, and that change is lost if the activity is recreated.
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    public void openFolder(String dir, ArrayList<BaseData> datas) {
        // A folder with no items is ignored.
        if (datas == null || datas.size() == 0) return;
        if (dir == null) dir = "";
        // The title is the last path segment, so "/sdcard/DCIM/Camera" gives "Camera". A path such
        // as "/" splits into no segments, and then the whole dir string is shown.
        String[] pathes = dir.split("/");
        showLevel(LEVEL_FOLDER, pathes.length >= 1 ? pathes[pathes.length - 1] : dir, datas);
    }

    @Override
    public void finish() {
        // The title back arrow also calls this method, so an open folder is closed before the
        // activity itself can be left.
        if (folderListFragment != null) {
            showLevel(LEVEL_ROOT, title, null);
        } else if (selectedData != null && selectedData.size() > 0) {
            // While items are selected, leaving needs confirmation; the positive button calls
            // super.finish() directly, so it does not run this check again.
            CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
            builder.setMessage((CharSequence) "确定不保存当前操作？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LocalDataActivity.super.finish();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        } else {
            // With nothing selected, the shared current local list is cleared before the activity
            // closes.
            WallpaperListManager.getInstance().setCurrentLocalList(null);
            super.finish();
        }
    }

    public void returnSelection() {
        // Only select mode returns a result. An empty selection is reported as RESULT_CANCELED
        // with an empty Intent; otherwise RESULT_OK carries the list under KEY_SELECT_DATAS.
        if (pageType != PAGE_TYPE_SELECT) return;
        Intent data = new Intent();
        if (selectedData == null || selectedData.size() == 0) {
            setResult(RESULT_CANCELED, data);
        } else {
            data.putParcelableArrayListExtra(KEY_SELECT_DATAS, selectedData);
            setResult(RESULT_OK, data);
        }
        WallpaperListManager.getInstance().setCurrentLocalList(null);
        // Calling super.finish() skips the folder and confirmation steps in this class's finish().
        super.finish();
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private String titles[] = null;

        public TabPagerAdapter(FragmentManager fm, String titles[]) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int i) {
            // Position 0 is the flat list and 1 the folder view; any other index also returns the
            // flat list.
            return i == 0 ? localListFragment : i == 1 ? folderFragment : localListFragment;
        }

        @Override
        public int getCount() {
            // Without titles the adapter has no pages.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
