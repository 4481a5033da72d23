/*
 * Lets the user browse local images and videos in two tabs and pick from them. onCreate fills the
 * view model's option, title and tab labels, creates the scan task and the list and folder
 * fragments, then asks for storage permission before scanning. ScanCallback holds back scan
 * batches until both tab fragments are initialised, then sends each batch to the list tab, the
 * folder tab and any open folder list, and queues videos on a background thread. switchMode moves
 * between the tab view and one folder's list shown over it. In select mode selectFinish either
 * returns the chosen items or starts UCrop on the first one.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.FileProviderUtil;
import com.soldaren.common.utils.PermissionUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.FixViewPager;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地图片/视频界面
 * 包含两个标签页（列表、文件夹），以及进入文件夹后显示的文件夹内列表。
 * 选择模式下返回所选数据，或对所选图片进行裁剪。
 */
public class LocalDataActivity extends BaseActivity {

    /**
     * These are the two levels switchMode moves between: the tab pager alone, or a folder's own
     * list shown on top of it in folder_list_fl.
     */
    private static final int MODE_SINGLE = 1;
    private static final int MODE_FOLDER = 2;

    /**
     * Request code for the UCrop screen started in selectFinish; a RESULT_OK for it in
     * onActivityResult closes this page with RESULT_OK.
     */
    public static final int REQUEST_CODE_CROP = 1002;
    public static final String KEY_LOCAL_DATA_OPTION = "key_local_data_option";
    /**
     * Extra key under which selectFinish returns the selected items as a parcelable list.
     */
    public static final String KEY_SELECT_DATAS = "key_select_datas";

    /**
     * Holds option, folderPath (which stores the top-level title text, not a path) and
     * selectedPaths (the tab labels). initData fills these only when they are null, so values held
     * by the view model across a recreation are kept.
     */
    private LocalDataViewModel viewModel;

    private TextView titleView;
    private View scanLayout;
    private View scanLineView;
    private TextView scanTextView;
    private FrameLayout folderContainer;

    private FixViewPager viewPager;

    /**
     * Pager page 0; switchMode does nothing while this is null.
     */
    private LocalListFragment localListFragment = null;
    /**
     * Pager page 1.
     */
    private LocalFolderFragment localFolderFragment = null;
    /**
     * Set only while a folder is open; finish checks it to decide whether to step back out of the
     * folder or close the page.
     */
    private LocalListFragment folderListFragment = null;
    /**
     * Created in initData and started only after storage permission is granted; onPause and
     * onResume switch its foreground flag.
     */
    private ScanLocalDataTask scanTask = null;

    /**
     * Created when the first VideoData arrives in onItems, and cancelled in onDestroy.
     */
    private VideoProcessThread videoProcessThread = null;

    /**
     * Plain start: no result comes back to the caller.
     */
    public static void start(Context context, LocalDataOption option) {
        Intent starter = new Intent(context, LocalDataActivity.class);
        starter.putExtra(KEY_LOCAL_DATA_OPTION, option);
        context.startActivity(starter);
    }

    public static void startForResult(Activity activity, int requestCode, LocalDataOption option) {
        Intent starter = new Intent(activity, LocalDataActivity.class);
        starter.putExtra(KEY_LOCAL_DATA_OPTION, option);
        activity.startActivityForResult(starter, requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode, LocalDataOption option) {
        Intent starter = new Intent(fragment.getActivity(), LocalDataActivity.class);
        starter.putExtra(KEY_LOCAL_DATA_OPTION, option);
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    public void finish() {
        // With a folder open, back returns to the tab level with the top-level title and the
        // activity stays open.
        if (folderListFragment != null) {
            /* 文件夹内列表存在时，使用switchMode回到上一级*/
            switchMode(MODE_SINGLE, viewModel.folderPath, null, null);
        } else {
            /* 1、裁剪模式下直接关闭*/
            LocalDataOption option = viewModel.option;
            // Crop mode closes without calling setResult, so the caller gets whatever result is
            // already set.
            if (option.needCrop) {
                super.finish();
            } else {
                /* 2、取消时当前有选择项提示确认*/
                ArrayList<BaseData> selectDatas = option.selectDatas;
                // When items are selected, the left button confirms discarding them and closes
                // with RESULT_CANCELED; the right button only closes the dialog and leaves the
                // page open.
                if (selectDatas != null && selectDatas.size() > 0) {
                    new DDAlertDialog.Builder(mActivity)
                            .setMessage("确定不保存当前操作？")
                            .setLeftButton("确定", dialog -> {
                                setResult(RESULT_CANCELED);
                                // super.finish bypasses this override, so the dialog is not shown
                                // again and the folder check is skipped.
                                super.finish();
                                dialog.dismiss();
                            }).setRightButton("取消", null)
                            .show();
                } else {
                    setResult(RESULT_CANCELED);
                    super.finish();
                }
            }
        }
    }

    /**
     * 进入文件夹
     *
     * @param folderPath 文件夹地址，最后一级作为标题
     * @param datas      文件夹内包含的所有数据，为空时不处理
     */
    public void intoFolder(String folderPath, ArrayList<BaseData> datas) {
        // Null data means nothing changes: no title update and no folder list.
        if (datas == null) {
            return;
        }
        if (folderPath == null) {
            folderPath = "";
        }

        // The title is the last path segment. For example, "/storage/DCIM/Camera" gives "Camera",
        // and "a/b/" also gives "b" because split drops trailing empty strings. An empty path
        // gives [""], so the title is "".
        String[] content = folderPath.split("/");
        String title = "";
        if (content.length >= 1) {
            title = content[content.length - 1];
        }
        switchMode(MODE_FOLDER, title, folderPath, datas);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever its resultCode, request 1001 runs startScan again, which asks for storage
        // permission again.
        if (requestCode == 1001) {
            startScan();
        } else if (requestCode == REQUEST_CODE_CROP) {
            // A cancelled or failed crop does nothing, so the page stays open.
            if (resultCode == RESULT_OK) {
                // super.finish() skips the override, so the page closes even if a folder list is
                // open.
                setResult(RESULT_OK, null);
                super.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_local_list);

        // The ViewModel is scoped to this activity and outlives configuration changes. initData
        // must run before initViews, because switchMode and the pager adapter read folderPath,
        // selectedPaths and localListFragment, which initData sets up. startScan also needs the
        // scanTask created there.
        viewModel = ViewModelProviders.of(this).get(LocalDataViewModel.class);
        initData();
        initViews();
        startScan();
    }

    @Override
    protected void onDestroy() {
        if (scanTask != null) {
            scanTask.destory();
        }

        if (videoProcessThread != null) {
            videoProcessThread.cancel();
            videoProcessThread = null;
        }

        // With these cleared, any later switchMode call returns at its guard, and ScanCallback's
        // null checks skip the fragments.
        localListFragment = null;
        localFolderFragment = null;
        folderListFragment = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // scanTask is assigned unconditionally in initData during onCreate, which runs before
        // onPause and onResume.
        scanTask.setForeground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanTask.setForeground(true);
    }

    //选中确定
    public void selectFinish() {
        // viewModel is set in onCreate; this guard covers calls made before that.
        if (viewModel == null) {
            return;
        }

        LocalDataOption option = viewModel.option;

        // Only SELECT pages act here; for any other page type the call does nothing.
        if (option.pageType == LocalDataOption.EPageType.SELECT) {
            // Only the first selected item is cropped, and only when it is a WallpaperData and the
            // option gives both crop options and an output Uri. Otherwise nothing happens and the
            // page stays open.
            if (option.needCrop) {
                // 进行裁剪
                ArrayList<BaseData> selectDatas = option.selectDatas;
                if (selectDatas != null && selectDatas.size() != 0) {
                    if (selectDatas.get(0) instanceof WallpaperData) {
                        UCrop.Options cropOptions = option.cropOptions;
                        Uri cropUri = option.cropUri;
                        if (cropOptions != null && cropUri != null) {
                            // 准备参数，进行裁剪
                            File file = new File(((WallpaperData) selectDatas.get(0)).url);
                            Uri uri = FileProviderUtil.getUriForFile23(file);
                            // If no content Uri can be built for the file, the crop is skipped
                            // without any message.
                            if (uri != null) {
                                // The crop result comes back through onActivityResult with
                                // REQUEST_CODE_CROP.
                                UCrop.of(uri, cropUri)
                                        .withOptions(cropOptions)
                                        .start(LocalDataActivity.this, REQUEST_CODE_CROP);
                            }
                        }
                    }

                }
            } else {
                Intent intent = new Intent();
                ArrayList<BaseData> selectDatas = viewModel.option.selectDatas;
                // A non-empty selection is returned as RESULT_OK under KEY_SELECT_DATAS; a null or
                // empty one gives RESULT_CANCELED with an empty intent.
                if (selectDatas != null && selectDatas.size() != 0) {
                    intent.putParcelableArrayListExtra(KEY_SELECT_DATAS, viewModel.option.selectDatas);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED, intent);
                }
                // super.finish skips the discard confirmation in the overridden finish.
                super.finish();
            }
        }


    }

    /**
     * 初始化界面，包括标题等
     * 初始化ViewPager
     */
    private void initViews() {
        PagerSlidingTabStrip tabView = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);
        scanLayout = findViewById(R.id.scan_rl);
        scanLineView = findViewById(R.id.line_scan_bottom_view);
        scanTextView = findViewById(R.id.scan_tv);
        folderContainer = findViewById(R.id.folder_list_fl);
        titleView = findViewById(R.id.title_name_tv);

        // Sets the top-level title and hides the folder container before the pager is attached.
        switchMode(MODE_SINGLE, viewModel.folderPath, null, null);

        tabView.setShouldExpand(true);
        tabView.setIndicatorHeight(4);
        tabView.setIndicatorWidthPadding(120);

        // selectedPaths has two labels here, so the adapter shows two pages: the list and the
        // folders.
        LocalPagerAdapter adapter = new LocalPagerAdapter(getSupportFragmentManager(), viewModel.selectedPaths);
        viewPager.setAdapter(adapter);
        tabView.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        // The back arrow goes through the overridden finish, so it first leaves an open folder and
        // may ask for confirmation.
        findViewById(R.id.title_back_iv).setOnClickListener((v) -> finish());
    }

    /**
     * 申请存储权限，授权后开始扫描
     */
    private void startScan() {
        // Runs only once storage permission is granted. It prepares the storage directory, passes
        // the callback and option flags to scanTask, and then starts it.
        Action action = (Action<List<String>>) permissions -> {
            DirManager.getInstance().checkStorageDir();
            //此处必须做一次判空
            if (scanTask == null) {
                return;
            }
            scanTask.setScanLocalDataListener(new ScanCallback());
            scanTask.setContainWallpaperCache(viewModel.option.containWallpaperCache);
            scanTask.setUploadPage(viewModel.option.upload);
            // With selectExclude set, the items already selected are passed to the scan as data to
            // exclude.
            if (viewModel.option.selectExclude) {
                scanTask.setExcludeData(viewModel.option.selectDatas);
            }
            scanTask.setForeground(true);
            scanTask.start();

            // When a default folder path is given, the pager jumps to the folder tab (index 1) as
            // the scan starts.
            if (viewModel.option.defaultFolderPath != null) {
                viewPager.setCurrentItem(1);
            }
        };
        PermissionUtil.requestStoragePermission(mActivity, PermissionDialog.ACTION_MESSAGE_LOCAL_SCAN,
                new PermissionUtil.PermissionListener() {
                    @Override
                    public void onDenied(List<String> deniedPermissions, boolean neverAskAgain) {
                        // The dialog cannot be cancelled by touching outside it. Its cancel button
                        // goes through the overridden finish, so preselected items can still
                        // trigger the discard confirmation.
                        new PermissionDeniedDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setMessage("当前状态无法读取文件，请在设置应用权限中允许使用存储权限")
                                .permission(1)
                                .setOnCancelClickListener(dialog -> {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                })
                                .show();
                    }

                    @Override
                    public void onGranted(List<String> grantedPermissions, boolean alwaysDenied) {
                        // The action body never reads its permission list, so null is passed.
                        action.onAction(null);
                    }
                });
    }

    /**
     * 初始化参数、标题、标签及Fragment
     */
    private void initData() {
        // The option is read from the intent only the first time; after a recreation the view
        // model keeps it. A missing extra falls back to a default LocalDataOption.
        if (viewModel.option == null) {
            viewModel.option = getIntent().getParcelableExtra(KEY_LOCAL_DATA_OPTION);
            if (viewModel.option == null) {
                viewModel.option = new LocalDataOption();
            }
        }

        /* 1、标题及标签*/
        if (viewModel.folderPath == null || viewModel.selectedPaths == null) {
            // Case 254 sets the video labels, 253 the image labels, and 252 the combined 相册
            // labels; any other value falls back to the image labels. In each case the title
            // depends on whether pageType is SELECT.
            switch (viewModel.option.dataType) {
                case 254:
                    /* 仅视频*/
                    viewModel.folderPath = viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择视频" : "本地视频";
                    viewModel.selectedPaths = new String[]{
                            "视频", "文件夹"
                    };
                    break;
                case 253:
                    /* 仅图片*/
                    viewModel.folderPath = viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择图片" : "本地图片";
                    viewModel.selectedPaths = new String[]{
                            "图片", "文件夹"
                    };
                    break;
                case 252:
                    /* 图片及视频*/
                    viewModel.folderPath = viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择图片和视频" : "本地图片和视频";
                    viewModel.selectedPaths = new String[]{
                            "相册", "文件夹"
                    };
                    break;
                default:
                    /* 使用默认类型*/
                    viewModel.folderPath = viewModel.option.pageType == LocalDataOption.EPageType.SELECT
                            ? "选择图片" : "本地图片";
                    viewModel.selectedPaths = new String[]{
                            "图片", "文件夹"
                    };
                    break;
            }
        }

        /* 2、扫描*/
        scanTask = new ScanLocalDataTask(mActivity, viewModel.option.dataType);

        /* 3、恢复或创建Fragment*/
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof LocalListFragment) {
                if (LocalListFragment.equalsByTag("mLocalListFragment", fragment.getArguments())) {
                    localListFragment = (LocalListFragment) fragment;
                } else if (LocalListFragment.equalsByTag("mLocalFolderListFragment", fragment.getArguments())) {
                    folderListFragment = (LocalListFragment) fragment;
                }
            } else if (fragment instanceof LocalFolderFragment) {
                localFolderFragment = (LocalFolderFragment) fragment;
            }
        }

        if (localListFragment == null) {
            // The second argument fills the slot that MODE_FOLDER fills from
            // getJustLookAtOneData(). A new top-level list starts with 11 there, has no folder
            // path or data, and gets the option's current selection.
            localListFragment = LocalListFragment.newInstance(viewModel.option,
                    11,
                    null,
                    "mLocalListFragment",
                    null,
                    viewModel.option.selectDatas);
        }

        if (localFolderFragment == null) {
            localFolderFragment = LocalFolderFragment.newInstance(viewModel.option);
        }
    }

    /**
     * 转换mode，显示或移除文件夹内列表
     *
     * @param mode       切换到目标模式，共两级，MODE_SINGLE、MODE_FOLDER
     * @param title      显示的标题
     * @param folderPath 当前文件夹路径
     * @param datas      当前文件夹数据
     */
    private void switchMode(int mode, String title, String folderPath, ArrayList<BaseData> datas) {
        // This makes the call a no-op until initViews has found the views and initData has created
        // the list fragment.
        if (viewModel == null || titleView == null || folderContainer == null || localListFragment == null) {
            return;
        }

        switch (mode) {
            case MODE_SINGLE:
                // With showTitleNum set, the title becomes a prompt for selectMaxSize items, with
                // the number in the theme colour at 1.2 times the size. For example, 9 gives
                // "请选择9张图片", and the spans cover index 3 to 4.
                if (viewModel.option.showTitleNum) {
                    String needPhotoNum = String.valueOf(viewModel.option.selectMaxSize);
                    String text = "请选择" + needPhotoNum + "张图片";

                    try {
                        SpannableString spannableString = new SpannableString(text);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.wallpaperdd_theme_color));
                        spannableString.setSpan(foregroundColorSpan, text.indexOf(needPhotoNum), text.indexOf(needPhotoNum) + needPhotoNum.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(1.2f), text.indexOf(needPhotoNum), text.indexOf(needPhotoNum) + needPhotoNum.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        titleView.setText(spannableString);
                    } catch (Exception e) {
                        // If building the spans throws any exception, the plain title is shown
                        // instead.
                        titleView.setText(title);
                    }
                } else {
                    titleView.setText(title);
                }

                folderContainer.setVisibility(View.GONE);

                // Leaving a folder removes its fragment, copies its getJustLookAtOneData value
                // back to the top list and asks that list to refresh its selection state. Clearing
                // the reference last means the next finish closes the page.
                if (folderListFragment != null) {
                    /* 删除文件夹内列表的fragment*/
                    getSupportFragmentManager().beginTransaction()
                            .remove(folderListFragment)
                            .commitAllowingStateLoss();

                    localListFragment.setJustLookAtVideo(folderListFragment.getJustLookAtOneData());
                    localListFragment.notifySelectDatas();

                    folderListFragment = null;
                }
                break;
            case MODE_FOLDER:
                titleView.setText(title);
                folderContainer.setVisibility(View.VISIBLE);

                // Each time a folder is entered a new list is built. It carries the top list's
                // getJustLookAtOneData value, the folder path, that folder's data and the current
                // selection.
                folderListFragment = LocalListFragment.newInstance(
                        viewModel.option,
                        localListFragment.getJustLookAtOneData(),
                        folderPath,
                        "mLocalFolderListFragment",
                        datas,
                        viewModel.option.selectDatas);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment is already in the container, so only one
                // folder list is shown at a time.
                transaction.replace(R.id.folder_list_fl, folderListFragment, folderListFragment.getClass().getName());
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * 扫描回调，Fragment未初始化时先缓存数据
     */
    private class ScanCallback extends ScanLocalDataTask.ScanListener {
        /**
         * Becomes true once a batch has reached the fragments, or once tryFinish stops waiting;
         * onFinish reads it to choose between waiting and cleanup.
         */
        private boolean scanFinished = false;
        private int retryCount = 0;
        /**
         * Batches that arrive while total is 0 or before both tab fragments are initialised.
         */
        private ArrayList<BaseData> cachedData;

        @Override
        void onTotal(int count) {
            super.onTotal(count);
            if (scanLayout != null && scanLineView != null && scanTextView != null) {
                scanLayout.setVisibility(View.VISIBLE);
                scanLineView.setVisibility(View.VISIBLE);
                scanTextView.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", 0, count));
            }
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.hideEmptyPrompt(count);
                localFolderFragment.hideEmptyPrompt(count);
                if (folderListFragment != null) {
                    folderListFragment.hideEmptyPrompt(count);
                }
            }
        }

        /**
         * onFinish calls this while scanFinished is false. Each call adds one to retryCount, and
         * while the fragments are not ready it tries again 200 ms later. The 11th call stops
         * waiting and finishes. Once ready, it first sends any cached items through onItems, with
         * total and progress both set to the cache size.
         */
        void tryFinish() {
            retryCount++;
            if (retryCount > 10) {
                /* 最多等待2s*/
                scanFinished = true;
                onFinish();
            } else if (viewModel == null || localListFragment == null || localFolderFragment == null
                    || !localListFragment.isHasInit() || !localFolderFragment.isHasInit()) {
                /* Fragment未初始化，稍后重试*/
                CommonUtils.postDelayed(this::tryFinish, 200);
            } else {

                if (cachedData != null && cachedData.size() > 0) {
                    onItems(cachedData, cachedData.size(), cachedData.size());
                }
                scanFinished = true;
                onFinish();
            }
        }

        @Override
        void onItems(ArrayList<BaseData> temp, int total, int progress) {
            if (total == 0 || localListFragment == null || localFolderFragment == null || !localListFragment.isHasInit() || !localFolderFragment.isHasInit()) {
                /* 总数为0或Fragment未初始化，加入cache*/
                if (cachedData == null) {
                    cachedData = new ArrayList<>();
                }
                cachedData.addAll(temp);
                return;
            }

            scanFinished = true;
            if (cachedData != null && temp != cachedData) {
                if (temp == null) {
                    temp = new ArrayList<>();
                }
                // This adds items to the caller's list in place.
                temp.addAll(0, cachedData);
                cachedData = null;
            }

            if (scanTextView != null) {
                scanTextView.setText(String.format(Locale.getDefault(), "正在扫描... (%d/%d)", progress, total));
            }

            // Each VideoData is queued on one background thread, made on first need. The whole
            // batch then goes to every open list.
            if (temp != null && temp.size() > 0) {
                for (BaseData data : temp) {
                    if (data instanceof VideoData) {
                        if (videoProcessThread == null) {
                            videoProcessThread = new VideoProcessThread();
                            videoProcessThread.start();
                        }
                        videoProcessThread.addData((VideoData) data);
                    }
                }

                /* 添加到列表、文件夹及文件夹内列表*/
                localListFragment.appendDatas(temp, total, progress);
                localFolderFragment.addData(temp, total, progress);
                if (folderListFragment != null) {
                    folderListFragment.appendDatas(temp, total, progress);
                }
            }
        }

        @Override
        void showError(String errorMsg, int errorCode) {
            super.showError(errorMsg, errorCode);
            if (scanLayout != null && scanLineView != null) {
                scanLayout.setVisibility(View.GONE);
                scanLineView.setVisibility(View.GONE);
            }
            ToastUtil.showShort("获取数据失败");
            if (localListFragment != null && localFolderFragment != null) {
                localListFragment.resetEmptyPromptFlag(errorMsg, errorCode);
                localFolderFragment.onFolderChanged(errorMsg, errorCode);
            }
            if (folderListFragment != null) {
                folderListFragment.resetEmptyPromptFlag(errorMsg, errorCode);
            }
        }

        @Override
        void onFinish() {
            super.onFinish();
            if (!scanFinished) {
                tryFinish();
            } else {
                /* 1、隐藏扫描进度*/
                if (scanLayout != null && scanLineView != null) {
                    scanLayout.setVisibility(View.GONE);
                    scanLineView.setVisibility(View.GONE);
                }

                /* 2、空提示*/
                if (localListFragment != null && localFolderFragment != null) {
                    localListFragment.updateEmptyPrompt();
                    localFolderFragment.updateEmptyPrompt();
                }
                if (folderListFragment != null) {
                    folderListFragment.updateEmptyPrompt();
                }

                /* 3、cleanup*/
                scanFinished = false;
                cachedData = null;
                retryCount = 0;
            }
        }
    }

    /**
     * getItem returns the fragments the activity already holds rather than making new ones.
     * Positions past 1 fall back to the list fragment. The page count follows the number of
     * titles, and null titles give 0, so getPageTitle is never called on them.
     */
    private class LocalPagerAdapter extends FragmentStatePagerAdapter {
        private String[] titles;

        LocalPagerAdapter(FragmentManager mgr, String[] titles) {
            super(mgr);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return localListFragment;
            } else if (position == 1) {
                return localFolderFragment;
            } else {
                return localListFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
