/*
 * Shows local media items in a three-column grid, either for browsing (pageType 0) or for
 * selecting (pageType 1), with an optional filter to only videos or only pictures. The arguments
 * carry the types, the selection limit, the mode, the items and the current selection; onCreate
 * restores them and setupViews wires up the adapter, checkboxes and confirm button. selectMode 11
 * shows everything, 12 goes with the video checkbox and 13 with the picture checkbox, and each
 * change is pushed to LocalListAdapter. Tapping an item publishes the chosen list through
 * WallpaperListManager and opens a viewer. In select mode an OK result for request code 1001
 * refreshes the check marks and the confirm label.
 */
package com.soldaren.wallpaper.local;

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
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.LocalWallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.data.BaseData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.view.GridSpacingDecoration;

import java.util.ArrayList;

public class LocalListFragment extends WallpaperBaseFragment {
    private static final int SPAN_COUNT = 3;
    private static final String KEY_PAGE_TYPE = "key_page_type";
    private static final String KEY_DATA_TYPE = "key_data_type";
    private static final String KEY_SELECT_MAX_SIZE = "key_select_max_size";
    private static final String KEY_DATAS = "key_datas";
    private static final String KEY_SELECT_DATAS = "key_select_datas";
    private static final String KEY_JUST_LOOK_AT_ONE_DATA = "key_just_look_at_one_data";

    private RecyclerView listView;
    private View emptyView;
    private TextView emptyPromptText;
    private RelativeLayout bottomLayout;
    private AppCompatCheckBox videoCheckBox;
    private AppCompatCheckBox picCheckBox;
    private TextView confirmText;

    private int pageType;
    private int dataType;
    private int maxSelectSize;
    private int selectMode = 11; // 默认是混合显示模式
    private LocalListAdapter listAdapter;
    private ArrayList<BaseData> datas = null;
    private ArrayList<BaseData> selectedDatas = null;


    /**
     * selectMode is stored under KEY_JUST_LOOK_AT_ONE_DATA, and onCreate reads it back under the
     * same key.
     */
    public static LocalListFragment newInstance(int pageType, int dataType, int maxSelectSize, int selectMode,
                     ArrayList<BaseData> datas, ArrayList<BaseData> selectedDatas) {
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_TYPE, pageType);
        args.putInt(KEY_DATA_TYPE, dataType);
        args.putInt(KEY_SELECT_MAX_SIZE, maxSelectSize);
        args.putInt(KEY_JUST_LOOK_AT_ONE_DATA, selectMode);
        args.putParcelableArrayList(KEY_DATAS, datas);
        args.putParcelableArrayList(KEY_SELECT_DATAS, selectedDatas);
        LocalListFragment fragment = new LocalListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getArguments().getInt(KEY_PAGE_TYPE);
        dataType = getArguments().getInt(KEY_DATA_TYPE);
        maxSelectSize = getArguments().getInt(KEY_SELECT_MAX_SIZE);
        selectMode = getArguments().getInt(KEY_JUST_LOOK_AT_ONE_DATA);

        datas = getArguments().getParcelableArrayList(KEY_DATAS);
        selectedDatas = getArguments().getParcelableArrayList(KEY_SELECT_DATAS);

        // Missing lists are replaced by empty ones, so later code can add to them and take their
        // size without null checks.
        if (datas == null) {
            datas = new ArrayList<>();
        }

        if (selectedDatas == null) {
            selectedDatas = new ArrayList<>();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaperdd_fragment_local_list, container, false);
        listView = (RecyclerView) view.findViewById(R.id.list_rv);
        emptyView = view.findViewById(R.id.empty_prompt_rl);
        emptyPromptText = (TextView) view.findViewById(R.id.empty_prompt_tv);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_rl);
        videoCheckBox = (AppCompatCheckBox) view.findViewById(R.id.just_look_at_video_rb);
        picCheckBox = (AppCompatCheckBox) view.findViewById(R.id.just_look_at_pic_rb);
        confirmText = (TextView) view.findViewById(R.id.confirm_tv);

        setupViews();

        return view;
    }

    /**
     * Uses the views found in onCreateView. The bottom bar starts hidden; select mode or data type
     * 252 shows it.
     */
    private void setupViews() {
        bottomLayout.setVisibility(View.GONE);

        // Only pageType 0 and 1 create listAdapter, which the rest of this method uses.
        switch (pageType) {
            case 0:
                // 仅浏览
                listAdapter = new LocalListAdapter(activity, false, selectedDatas, maxSelectSize);
                confirmText.setVisibility(View.GONE); // 去掉底部“完成”按钮
                break;
            case 1:
                // 可选择
                listAdapter = new LocalListAdapter(activity, true, selectedDatas, maxSelectSize);
                updateConfirmButton();
                confirmText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Type 252 shows both filter checkboxes and the bottom bar that holds them, even when
        // browsing; types 253 and 254 hide the checkboxes.
        switch (dataType) {
            case 252:
                emptyPromptText.setText("没有找到图片和视频");
                videoCheckBox.setVisibility(View.VISIBLE);
                picCheckBox.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            case 253:
                emptyPromptText.setText("没有找到本地图片");
                videoCheckBox.setVisibility(View.GONE);
                picCheckBox.setVisibility(View.GONE);
                break;
            case 254:
                emptyPromptText.setText("没有找到本地视频");
                videoCheckBox.setVisibility(View.GONE);
                picCheckBox.setVisibility(View.GONE);
                break;
        }

        // The checkbox states are set before their listeners are attached below, so restoring them
        // here does not fire any mode change.
        videoCheckBox.setChecked(selectMode == 12);
        picCheckBox.setChecked(selectMode == 13);
        listAdapter.setSelectMode(selectMode);
        listAdapter.setDatas(datas);
        listAdapter.setOnItemClickListener(new ItemClickHandler());
        listAdapter.setSelectionListener(new SelectionChangeListener());
        GridLayoutManager layoutManager = new GridLayoutManager(activity, SPAN_COUNT);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new GridSpacingDecoration(AppUtils.dip2px(1.0f), AppUtils.dip2px(1.0f)));
        listView.setAdapter(listAdapter);

        // Checking video unchecks pictures. That fires the picture listener with false, but video
        // is already checked, so it does not fall back to 11, and this listener then sets 12.
        // Unchecking video while pictures are unchecked returns to 11.
        videoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (videoCheckBox == null || picCheckBox == null) {
                    return;
                }

                if (b) {
                    if (picCheckBox != null) {
                        picCheckBox.setChecked(false);
                    }
                    selectMode = 12;
                    listAdapter.setSelectMode(selectMode);
                }

                if (!b && !picCheckBox.isChecked()) {
                    selectMode = 11;
                    listAdapter.setSelectMode(selectMode);
                }
            }
        });

        // Mirrors the video listener: checking pictures unchecks video and sets 13, and clearing
        // both returns to 11.
        picCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (videoCheckBox == null || picCheckBox == null) {
                    return;
                }

                if (b) {
                    if (videoCheckBox != null ) {
                        videoCheckBox.setChecked(false);
                    }
                    selectMode = 13;
                    listAdapter.setSelectMode(selectMode);
                }

                if (!b && !videoCheckBox.isChecked()) {
                    selectMode = 11;
                    listAdapter.setSelectMode(selectMode);
                }
            }
        });

        // Finishing is handed to the host when it is a LocalDataActivity; with any other host the
        // tap does nothing.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof LocalDataActivity) {
                    ((LocalDataActivity)activity).completeSelect();
                }
            }
        });
    }

    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Before onCreateView the adapter and checkboxes are null, so only the field is stored and
     * setupViews applies it later. Checking a box here fires its listener, which sets the same
     * mode again.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;

        if (listAdapter != null) {
            listAdapter.setSelectMode(this.selectMode);
        }

        if (videoCheckBox != null) {
            videoCheckBox.setChecked(this.selectMode == 12);
        }

        if (picCheckBox != null) {
            picCheckBox.setChecked(this.selectMode == 13);
        }
    }

    /**
     * Rebinds every item with the payload "check" and then updates the confirm label.
     */
    public void refreshCheckState() {
        if (listAdapter != null) {
            listAdapter.notifyItemRangeChanged(0, listAdapter.getItemCount(), "check");
        }
        updateConfirmButton();
    }

    private class SelectionChangeListener implements LocalListAdapter.SelectionListener {
        @Override
        public void onSelectionChanged(int size) {
            if (confirmText == null || selectedDatas == null) {
                return;
            }

            updateConfirmButton();
        }
    }

    /**
     * The button is disabled while nothing is selected. Example: with 2 selected and a maximum of
     * 9, the label reads "完成(2/9)"; a maximum of 0 or less shows no counter.
     */
    private void updateConfirmButton() {
        if (selectedDatas.size() == 0) {
            confirmText.setEnabled(false);
            confirmText.setText("完成");
        } else {
            confirmText.setEnabled(true);
            if (maxSelectSize > 0) {
                confirmText.setText("完成(" + selectedDatas.size() + "/" + maxSelectSize + ")");
            } else {
                confirmText.setText("完成");
            }
        }
    }

    /**
     * Chooses the list to show that matches the filter mode. Modes 12 and 13 fall back to all
     * datas when the adapter's filtered list is null, and so does mode 11.
     */
    private class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (datas == null || listAdapter == null) {
                return;
            }

            switch (pageType) {
                case 0:
                    LocalDataList localDataList = null;
                    if (getSelectMode() == 12
                        && listAdapter.getVideoDatas() != null) {
                        localDataList = new LocalDataList(listAdapter.getVideoDatas());
                    } else if (getSelectMode() == 13
                        && listAdapter.getPicDatas() != null) {
                        localDataList = new LocalDataList(listAdapter.getPicDatas());
                    } else {
                        localDataList = new LocalDataList(datas);
                    }

                    // The list is handed over through WallpaperListManager, not the intent; the
                    // viewer starts with LID_LOCAL_LIST at the tapped position.
                    WallpaperListManager.getInstance().setCurrentLocalList(localDataList);
                    WallpaperActivity.start2(activity, WallpaperListManager.LID_LOCAL_LIST, position, null, null, null);
                    break;
                case 1:
                    if (getSelectMode() == 12
                            && listAdapter.getVideoDatas() != null) {
                        localDataList = new LocalDataList(listAdapter.getVideoDatas());
                    } else if (getSelectMode() == 13
                            && listAdapter.getPicDatas() != null) {
                        localDataList = new LocalDataList(listAdapter.getPicDatas());
                    } else {
                        localDataList = new LocalDataList(datas);
                    }
                    // Select mode also passes the current selection and its limit, and starts the
                    // viewer through the fragment so that onActivityResult here receives the
                    // result.
                    localDataList.setSelectData(selectedDatas, maxSelectSize);
                    WallpaperListManager.getInstance().setCurrentLocalList(localDataList);
                    LocalWallpaperActivity.startFromFragment(LocalListFragment.this, WallpaperListManager.LID_LOCAL_LIST, position, null, null, null);
                    break;
            }
        }
    }

    /**
     * Shown only when no items were given or added.
     */
    void showEmptyPrompt() {
        if (datas != null && datas.size() == 0 && emptyView!=null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    void hideEmptyPrompt(int nextPageIndex) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The item is added both to datas and to the adapter; the notify runs after adapter.addData,
     * so its position is the new last index.
     */
    void addData(BaseData baseData, int dataType, int pageIndex) {
        // Items that arrive before the view exists are dropped, because listAdapter is still null.
        if (listAdapter != null && datas != null) {
            datas.add(baseData);
            listAdapter.addData(baseData);
            listAdapter.notifyItemInserted(listAdapter.getItemCount() - 1);
        }
    }

    void onPathChanged(String s, int dataType) {
        // do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1001 refreshes, because the selection may have changed in
        // the viewer.
        if (requestCode == 1001
                && resultCode == Activity.RESULT_OK) {
            refreshCheckState();
        }
    }
}
