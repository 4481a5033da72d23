/*
 * Shows and edits the stored list of wallpapers used for automatic rotation, in a three-column
 * grid. onCreateView first loads the list from WallpaperListManager and drops entries whose file
 * no longer exists. It then builds the adapter from that list's data. After a deletion or a new
 * selection from the local picker changes the adapter, writeCache is called on the list. Dragging
 * starts only from a long press and not on the last item, which the code treats as the add tile.
 * Between onCreateView and onDestroyView the fragment observes an add-data event and refreshes the
 * grid when it arrives.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.DDAlertDialog;
import com.soldaren.common.ui.view.GridItemDecoration;
import com.soldaren.common.ui.view.SafeGridLayoutManager;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.AutoChangeLiveWallpaperListAdapter;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.OnRecyclerItemClickListener;

import java.util.ArrayList;

public class AutoChangeLiveWallpaperListFragment extends BaseFragment implements Observer {
    // 是否将添加按钮放在最前面，目前是放到最后。
    public static final boolean IS_ADD_BUTTOM_FRONT = false;
    public static final int MAX_AUTO_CHANGE_LIVE_WALLPAPER_SIZE = -1;
    /**
     * Identifies results from LocalDataActivity in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_LOCAL_DATA = 300;
    private AutoChangeLiveWallpaperList wallpaperList;
    private RecyclerView recyclerView;
    private AutoChangeLiveWallpaperListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;


    public static AutoChangeLiveWallpaperListFragment newInstance() {
        Bundle args = new Bundle();
        AutoChangeLiveWallpaperListFragment fragment = new AutoChangeLiveWallpaperListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is applied. The selection replaces the adapter's data wholesale,
        // then writeCache persists the list.
        if (requestCode == REQUEST_CODE_SELECT_LOCAL_DATA && resultCode == Activity.RESULT_OK) {
            ArrayList<BaseData> wallpaperDatas = data.getParcelableArrayListExtra("key_select_datas");
            // A missing extra leaves the current list untouched.
            if (wallpaperDatas == null) {
                return;
            }
            // adapter stays null until onCreateView has run.
            if (adapter != null) {
                adapter.setData(wallpaperDatas);
                wallpaperList.writeCache();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before anything below reads wallpaperList, because this call is what assigns
        // the field.
        filterMissingFiles();
        View view = inflater.inflate(R.layout.wallpaperdd_fragment_autochangelivewallpaperlist, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_rv);
        // The grid is held through its LinearLayoutManager type so it can scroll to the last index
        // (size - 1) and open at the end; with 10 items that is index 9.
        LinearLayoutManager layoutManager = new SafeGridLayoutManager(mActivity, 3);
        layoutManager.scrollToPositionWithOffset(wallpaperList.getData().size() -1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));

        adapter = new AutoChangeLiveWallpaperListAdapter(wallpaperList.getData());
        // An item tap closes the keyboard and passes the whole list and the tapped position to
        // CommonMediaClickListener.onMediaClick.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            CommonUtils.closeSoftKeyboard(mActivity);
            CommonMediaClickListener clickListener = new CommonMediaClickListener();
            clickListener.setLogName("正在使用视频列表").onMediaClick(mActivity, position, wallpaperList.getData());
        });
        adapter.setOnItemChildClickListener((adapter, view1, position) -> {
            CommonUtils.closeSoftKeyboard(mActivity);
            int id = view1.getId();
            // Child clicks are dispatched by view id: the delete icon asks for confirmation first,
            // and the add tile opens the picker.
            if (id == R.id.delete_iv) {
                showDeleteConfirm(position);
            } else if (id == R.id.pic_add_fl) {//添加
                openLocalDataPicker();
            }
        });

        // Long-press dragging is turned off in the callback, so a drag starts only from
        // onItemLongClick below, which can leave out the add tile.
        itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(adapter) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                if (itemTouchHelper == null || adapter == null) {
                    return;
                }
                // With 5 items the add tile is at layout position 4, so only positions 0..3 can
                // start a drag.
                int dataSize = adapter.getItemCount();
                // 最后一项是添加按钮，不可拖动
                if (vh.getLayoutPosition() != dataSize -1) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        // Registered here and unregistered in onDestroyView, so updates stop arriving once the
        // view is gone.
        EventManager.getInstance().registerEvent("event_autochangelivewallpaperlist_adddata", this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_autochangelivewallpaperlist_adddata", this);
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Both handled events just redraw the grid from its current data; the add case also
        // requires wallpaperList to be set.
        String eventName = arg.getEventName();
        switch (eventName) {
           case "event_autochangelivewallpaperlist_adddata":
                if(wallpaperList == null || adapter == null){
                    return;
                }
                adapter.notifyDataSetChanged();
                break;

            case "event_autochangelivewallpaperlist_removedata":
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;

        }
    }

    private void filterMissingFiles() {
        // Besides filtering, this assigns wallpaperList, which the other methods rely on.
        wallpaperList = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
        ArrayList<BaseData> mData = wallpaperList.getData();
        ArrayList<BaseData> newList = new ArrayList<>();
        // 过滤掉列表中不存在的data。
        for (int i = 0; i < mData.size(); i++) {
            BaseData data = mData.get(i);

            String filepath = null;
            // The path comes from localPath for WallpaperData or from path for VideoData; any
            // other type keeps a null path.
            if (data instanceof WallpaperData) {
                filepath = ((WallpaperData) data).localPath;
            } else if (data instanceof VideoData) {
                filepath = ((VideoData) data).path;
            }
            if (FileUtil.fileExists(filepath)) {
                newList.add(data);
            }
        }

        // The list is replaced only when something was removed. For example, 6 entries with 2
        // missing files become a 4-entry list, and 6 present files leave the list untouched.
        if (newList.size() != mData.size()) {
            // 用过滤后的列表替换原始列表。
            wallpaperList.coverData(newList);
        }

    }

    private void openLocalDataPicker() {
        // Opens the picker in SELECT mode, seeded with the current list; its result returns to
        // onActivityResult under REQUEST_CODE_SELECT_LOCAL_DATA.
        LocalDataActivity.startForResult(this, REQUEST_CODE_SELECT_LOCAL_DATA, new LocalDataOption()
                .setPageType(LocalDataOption.EPageType.SELECT)
                .setDataType(254)
                .setSelectExclude(true)
                .setSelectMaxSize(-1)
                .setSelectDatas(wallpaperList.getData()));
    }

    private void showDeleteConfirm(final int deletePosition) {
        // The position is captured when the dialog opens. Confirming removes that item from the
        // adapter and then writes the list cache; cancel has no listener.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确定要移除该视频吗？")
                .setRightButton("取消", null)
                .setLeftButton("确定", dialog -> {
                    if (adapter == null) {
                        return;
                    }
                    adapter.removeData(deletePosition);
                    wallpaperList.writeCache();
                    dialog.dismiss();
                })
                .show();
    }
}
