/*
 * Shows local pictures and videos in a three-column grid, either for browsing or for picking up to
 * a set number of items, and can be limited to one folder. newInstance packs every option into the
 * arguments Bundle, onCreate unpacks it, and onCreateView binds the views and wires a
 * LocalDataAdapter. Items then arrive in batches through appendDatas, while hideEmptyPrompt,
 * resetEmptyPromptFlag and updateEmptyPrompt decide when the empty-folder prompt may show. The
 * view mode (11, 12 or 13) is shared by the two filter checkboxes, the adapter and the click
 * handler, and selectDatas drives the confirm button text.
 */
package com.soldaren.wallpaper.ui.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.GridItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

@StatisticsPage("本地文件列表")
public class LocalListFragment extends BaseFragment {
    private static final String TAG = "LocalListFragment";
    private static final int SPAN_COUNT = 3; // 列表的列数
    /**
     * Bundle keys written by newInstance and read back in onCreate; the data option uses the
     * literal "key_local_data_option" rather than a constant.
     */
    private static final String KEY_FOLDER_PATH = "key_folder_path";
    private static final String KEY_DATAS = "key_datas";
    private static final String KEY_SELECT_DATAS = "key_select_datas";
    private static final String KEY_JUST_LOOK_AT_ONE_DATA = "key_just_look_at_one_data";
    private static final String KEY_TAG = "key_tag";
    private RecyclerView listRecyclerView;
    private View emptyPromptLayout;
    private TextView emptyPromptText;
    private RelativeLayout bottomLayout;
    private AppCompatCheckBox justLookAtVideoCheckBox;
    private AppCompatCheckBox justLookAtPicCheckBox;
    private TextView confirmText;
    private LocalDataOption dataOption;
    private String folderPath; // 表示当前是列出的哪个文件夹下的本地文件
    private LocalDataAdapter adapter;
    // 11: 图片和视频, 12: 只看视频, 13: 只看图片
    private int justLookAtOneDataMode = 11; // 默认详细看图片和视频
    private ArrayList<BaseData> datas = null; // 为本fragment的所有数据
    /**
     * Never null after onCreate, because a missing argument is replaced with an empty list.
     */
    private ArrayList<BaseData> selectDatas = null; // 为选中的数据
    /**
     * True only between onCreateView and onDestroyView, so callers can tell whether the views and
     * adapter are live.
     */
    private boolean hasInit = false;
    /**
     * Set by hideEmptyPrompt so that initViewsAndListeners leaves the prompt's visibility alone;
     * cleared again by resetEmptyPromptFlag or updateEmptyPrompt.
     */
    private boolean emptyPromptDisabled = false;  // 是否禁止设置空文件夹提示的显示

    /**
     * Returns true only when the Bundle's KEY_TAG string equals oldTag; a null tag or null Bundle
     * gives false, and so does a Bundle without a tag.
     */
    public static boolean equalsByTag(String oldTag, Bundle bundle) {
        if (oldTag == null || bundle == null) {
            return false;
        }
        return oldTag.equals(bundle.getString(KEY_TAG));
    }

    /**
     * 获取本fragment对象，注意只能使用本函数来获取fragment，而不能使用fragment自身的构造函数，因为构造函数中必须传入必需的参数
     * @param localDataOption  显示哪些数据
     * @param justLookAtOneDataMode  仅显示图片或者部分数据
     * @param folderPath  文件夹的路径
     * @param tag  如果需要创建多个fragment，必须不同的tag
     * @param datas  所有数据
     * @param selectDatas  选中的数据
     * @return fragment对象
     */
    public static LocalListFragment newInstance(LocalDataOption localDataOption, int justLookAtOneDataMode,
                                                String folderPath, String tag, ArrayList<BaseData> datas,
                                                ArrayList<BaseData> selectDatas) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_local_data_option", localDataOption);
        bundle.putInt(KEY_JUST_LOOK_AT_ONE_DATA, justLookAtOneDataMode);
        bundle.putString(KEY_FOLDER_PATH, folderPath);
        bundle.putString(KEY_TAG, tag);
        bundle.putParcelableArrayList(KEY_DATAS, datas);
        bundle.putParcelableArrayList(KEY_SELECT_DATAS, selectDatas);
        LocalListFragment fragment = new LocalListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the current view mode: 11 for both kinds, 12 for videos only, 13 for pictures only.
     */
    public int getJustLookAtOneData() {
        return justLookAtOneDataMode;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * 通知选中的数据有变动
     */
    public void notifySelectDatas() {
        if (adapter != null) {
            // Rebinds every row with the "check" payload, so rows can refresh just their selected
            // state instead of fully rebinding.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "check");
        }

        // Each of these is still null before onCreateView, and updateConfirmButton dereferences
        // all three.
        if (selectDatas != null && confirmText != null && dataOption != null) {
            updateConfirmButton();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with RESULT_OK is handled; the new selection is picked up from the
        // "select_data" entry held by WallpaperListManager.
        if (requestCode == 1001) {
            if(resultCode == Activity.RESULT_OK){
                TempMediaList tempMediaList = WallpaperListManager.getInstance().
                        getTempMediaList("select_data");
                if (tempMediaList == null) {
                    return;
                }
                final ArrayList<BaseData> data1 = tempMediaList.getSelectDatas();
                if(data1 == null) {
                    return;
                }
                // The list is cleared and refilled in place, so the field keeps the same list
                // object that was passed to the LocalDataAdapter constructor.
                selectDatas.clear();
                selectDatas.addAll(data1);
                // The shared entry is removed only after it has been copied, so the same result is
                // not applied twice.
                WallpaperListManager.getInstance().removeTempMediaList("select_data");
                notifySelectDatas();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, which holds when the fragment is built through
        // newInstance.
        dataOption = getArguments().getParcelable("key_local_data_option");
        if (dataOption == null) {
            dataOption = new LocalDataOption();
        }
        justLookAtOneDataMode = getArguments().getInt(KEY_JUST_LOOK_AT_ONE_DATA);
        folderPath = getArguments().getString(KEY_FOLDER_PATH);
        ArrayList<BaseData> list = getArguments().getParcelableArrayList(KEY_DATAS);
        selectDatas = getArguments().getParcelableArrayList(KEY_SELECT_DATAS);
        if (list == null) {
            datas = new ArrayList<>();
        } else {
            // A copy is taken so that later appendDatas calls grow the fragment's own list and not
            // the list stored in the arguments.
            datas = new ArrayList<>(list);
        }
        if (selectDatas == null) {
            selectDatas = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaperdd_fragment_local_list, container, false);
        listRecyclerView = (RecyclerView) view.findViewById(R.id.list_rv);
        emptyPromptLayout = view.findViewById(R.id.empty_prompt_rl);
        emptyPromptText = (TextView) view.findViewById(R.id.empty_prompt_tv);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_rl);
        justLookAtVideoCheckBox = (AppCompatCheckBox) view.findViewById(R.id.just_look_at_video_rb);
        justLookAtPicCheckBox = (AppCompatCheckBox) view.findViewById(R.id.just_look_at_pic_rb);
        confirmText = (TextView) view.findViewById(R.id.confirm_tv);

        initViewsAndListeners();
        hasInit = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The adapter field is released here but not nulled; hasInit then reports that the
            // views are gone.
            adapter.destory();
        }
        hasInit = false;
    }

    /**
     * Besides updating the adapter, setting the boxes fires their change listeners once the views
     * exist. For example, mode 11 unchecks both boxes, and the listeners then keep the mode at 11.
     */
    public void setJustLookAtVideo(int justLookAtOneDataMode) {
        this.justLookAtOneDataMode = justLookAtOneDataMode;

        if (adapter != null) {
            adapter.setJustLookAtOneData(this.justLookAtOneDataMode);
        }

        if (justLookAtVideoCheckBox != null) {
            justLookAtVideoCheckBox.setChecked(this.justLookAtOneDataMode == 12);
        }
        if (justLookAtPicCheckBox != null) {
            justLookAtPicCheckBox.setChecked(this.justLookAtOneDataMode == 13);
        }
    }

    private void initViewsAndListeners() {
        // 页面初始化的时候必须保证为空
        bottomLayout.setVisibility(View.GONE);
        switch (dataOption.pageType) {
            // The boolean passed to LocalDataAdapter is false for browsing and true for selection;
            // both variants receive the selection list and the maximum.
            case LIST:
                adapter = new LocalDataAdapter(mActivity, false, selectDatas,
                        dataOption.selectMaxSize);
                confirmText.setVisibility(View.GONE);
                break;
            case SELECT:
                adapter = new LocalDataAdapter(mActivity, true, selectDatas, dataOption.selectMaxSize);
                updateConfirmButton();
                confirmText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        switch (dataOption.dataType) {
            // Only the 252 branch shows the two filter checkboxes; 253 and 254 hide them and only
            // change the empty-prompt text.
            case 252:
                emptyPromptText.setText("没有找到本地图片和视频");
                justLookAtVideoCheckBox.setVisibility(View.VISIBLE);
                justLookAtPicCheckBox.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            case 253:
                emptyPromptText.setText("没有找到本地图片");
                justLookAtVideoCheckBox.setVisibility(View.GONE);
                justLookAtPicCheckBox.setVisibility(View.GONE);
                break;
            case 254:
                emptyPromptText.setText("没有找到本地视频");
                justLookAtVideoCheckBox.setVisibility(View.GONE);
                justLookAtPicCheckBox.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // 大部分情况下，datas应该为空，这里的判断是一个预防的措施
        if (!emptyPromptDisabled) {
            // Skipped while hideEmptyPrompt is in effect, so a prompt hidden before the views were
            // built stays untouched here.
            emptyPromptLayout.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
        }

        // The boxes are set before their listeners are attached below, so restoring the saved mode
        // here does not run the listener logic.
        justLookAtVideoCheckBox.setChecked(justLookAtOneDataMode == 12);
        justLookAtPicCheckBox.setChecked(justLookAtOneDataMode == 13);
        adapter.setJustLookAtOneData(justLookAtOneDataMode);
        adapter.setData(datas);
        adapter.setOnItemClickListener(new ItemClickListener());
        adapter.setOnSelectChangedListener(new SelectChangedListener());

        GridLayoutManager manager = new GridLayoutManager(mActivity, SPAN_COUNT);
        listRecyclerView.setLayoutManager(manager);
        listRecyclerView.addItemDecoration(new GridItemDecoration(CommonUtils.dip2px(1.0F),
                CommonUtils.dip2px(1.0F)));
        listRecyclerView.setAdapter(adapter);

        // Unchecking the other box fires that box's listener with false. Trace: with pictures
        // checked, ticking video first sets video checked, then unchecks pictures. The picture
        // listener sees video already checked and does nothing, and the mode becomes 12.
        justLookAtVideoCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (justLookAtVideoCheckBox == null || justLookAtPicCheckBox == null) {
                return;
            }
            if (isChecked) { // 如果看视频被选中了就取消查看图片按钮的选中状态
                justLookAtPicCheckBox.setChecked(false);
                justLookAtOneDataMode = 12;
                adapter.setJustLookAtOneData(justLookAtOneDataMode);
            }
            // Mode returns to 11 only when both boxes end up unchecked.
            if ((!isChecked) && (!justLookAtPicCheckBox.isChecked())) { // 取消视频选框选中状态，并且图片也没有选中，则认为是看所有
                justLookAtOneDataMode = 11;
                adapter.setJustLookAtOneData(justLookAtOneDataMode);
            }
        });

        justLookAtPicCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (justLookAtVideoCheckBox == null || justLookAtPicCheckBox == null) {
                return;
            }
            if (isChecked) { // 如果看图片被选中了
                justLookAtVideoCheckBox.setChecked(false);
                justLookAtOneDataMode = 13;
                adapter.setJustLookAtOneData(justLookAtOneDataMode);
            }
            if ((!isChecked) && (!justLookAtVideoCheckBox.isChecked())) { // 取消图片选框选中状态，并且视频也没有选中，则认为是看所有
                justLookAtOneDataMode = 11;
                adapter.setJustLookAtOneData(justLookAtOneDataMode);
            }
        });

        // The click only takes effect when the hosting activity is a LocalDataActivity.
        confirmText.setOnClickListener(view -> {
            if (mActivity instanceof LocalDataActivity) {
                ((LocalDataActivity) mActivity).selectFinish();
            }
        });
    }

    /**
     * With no selection the button is disabled. Otherwise it shows a count only when a positive
     * maximum exists: 2 selected with selectMaxSize 9 gives "完成(2/9)", and a maximum of 0 gives
     * plain "完成".
     */
    private void updateConfirmButton() {
        if (selectDatas.size() == 0) {
            confirmText.setEnabled(false);
            confirmText.setText("完成");
        } else {
            confirmText.setEnabled(true);
            if (dataOption.selectMaxSize > 0) {
                confirmText.setText(String.format(Locale.getDefault(), "完成(%d/%d)",
                        selectDatas.size(), dataOption.selectMaxSize));
            } else {
                confirmText.setText("完成");
            }
        }
    }

    /**
     * Hides the prompt now if the view exists, and in any case blocks initViewsAndListeners from
     * showing it later.
     */
    void hideEmptyPrompt(int requestPage) {
        if (emptyPromptLayout != null) {
            emptyPromptLayout.setVisibility(View.GONE);
        }
        emptyPromptDisabled = true;
    }

    /**
     * Returns silently if the adapter, the list or the batch is missing, so a batch that arrives
     * before onCreateView is dropped and never added to datas.
     */
    void appendDatas(ArrayList<BaseData> data, int requestPage, int gotWallpaperCount) {
        if (adapter == null) {
            return;
        }

        if (datas == null) {
            return;
        }

        if (data == null) {
            return;
        }

        // 遍历当前的所有数据，判断每一个数据是否是本fragment所需要显示的数据（有可能是整个recyclerview都只显示其中一个文件夹里面的数据）
        if (folderPath != null) {
            ArrayList<BaseData> folderDatas = new ArrayList<>();
            for (BaseData aData : data) {
                String dataPath = getParentDirectory(aData);
                // getParentDirectory keeps the trailing slash and the match ignores case, so
                // folderPath must end in "/": "/sdcard/DCIM/a.jpg" yields "/sdcard/DCIM/", which
                // matches "/sdcard/dcim/" but not "/sdcard/DCIM".
                if (dataPath != null && dataPath.equalsIgnoreCase(folderPath)) {
                    folderDatas.add(aData);
                }
            }
            data = folderDatas;
        }

        // datas receives every item in the batch (after the folder filter) whatever the view mode,
        // so it can hold more items than the adapter shows, for example 10 before and 13 after
        // gives notifyItemRangeInserted(10, 3).
        datas.addAll(data);
        // The count is read before and after adding, so a list that shows only videos or only
        // pictures is told just the rows it gained.
        int oldCount = adapter.getItemCount();
        // 更新此时要加载的项的数据
        adapter.addData(data);
        adapter.notifyItemRangeInserted(oldCount, adapter.getItemCount() - oldCount);
    }

    /**
     * 重新允许显示空文件夹提示
     */
    void resetEmptyPromptFlag(String tag, int requestPage) {
        emptyPromptDisabled = false;
    }

    /**
     * 更新是否显示读取失败的文本
     */
    void updateEmptyPrompt() {
        if (datas != null) {
            if (emptyPromptLayout != null) {
                emptyPromptLayout.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }
        emptyPromptDisabled = false;
    }

    private class SelectChangedListener implements LocalDataAdapter.OnSelectChangedListener {
        @Override
        public void onSelectChanged(int position) {
            // Also called on every selection change inside the adapter, so the count on the button
            // tracks the selection as items are ticked.
            if ((confirmText != null) && (selectDatas != null)) {
                updateConfirmButton();
            }
        }
    }

    /**
     * The clicked position indexes the list the grid currently shows, so in mode 12 or 13 the
     * adapter's filtered video or picture list is passed on. The code falls back to datas when
     * that list is null.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (datas == null || adapter == null) {
                return;
            }
            switch (dataOption.pageType) {
                case LIST:
                    ArrayList<BaseData> allDatas = datas;
                    if (getJustLookAtOneData() == 12 && adapter.getVideoDatas() != null) {
                        allDatas = adapter.getVideoDatas();
                    } else if (getJustLookAtOneData() == 13 && adapter.getPicDatas() != null) {
                        allDatas = adapter.getPicDatas();
                    }
                    new CommonMediaClickListener().onMediaClick(mActivity, position, allDatas);
                    break;

                case SELECT:
           ArrayList<BaseData> allDatas2 = datas;
           if (getJustLookAtOneData() == 12 && adapter.getVideoDatas() != null) {
               allDatas2 = adapter.getVideoDatas();
           } else if (getJustLookAtOneData() == 13 && adapter.getPicDatas() != null) {
               allDatas2 = adapter.getPicDatas();
           }
           // The viewer gets a copy of the selection, so changes it makes there do not touch
           // selectDatas directly; onActivityResult later replaces the list contents.
           ArrayList<BaseData> selectDatas2 = new ArrayList<>();
           if (selectDatas != null) {
               selectDatas2.addAll(selectDatas);
           }
            new CommonMediaClickListener().setIntoLocalWallpaper(true)
                    .setCurSelectDatas(selectDatas2, dataOption.selectMaxSize).setFragment(LocalListFragment.this)
                    .onMediaClick(mActivity, position, allDatas2);
            break;

                default:
                    break;
            }

        }
    }

    /**
     * Only VideoData.path and WallpaperData.localPath are read; any other type, or a path that is
     * empty or has no "/", gives null, and appendDatas then drops that item from a folder-filtered
     * batch.
     */
    private String getParentDirectory(BaseData data) {
        String localPath = null;
        if (data instanceof VideoData) {
            localPath = ((VideoData) data).path;
        } else if (data instanceof WallpaperData) {
            localPath = ((WallpaperData) data).localPath;
        }

        if (StringUtils.isEmpty(localPath)) {
            return null;
        }

        int index = localPath.lastIndexOf("/");

        if (index < 0) {
            return null;
        }

        return localPath.substring(0, index + 1);
    }
}
