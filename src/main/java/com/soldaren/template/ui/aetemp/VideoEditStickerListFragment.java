/*
 * Shows one horizontal sticker list whose category comes from the stickerType argument, and turns
 * a tap into a download. The adapter reports a tap on an idle row to StickerSelectListener. That
 * listener starts a StickerDownloadTask and marks the row as downloading. Once the archive is
 * unpacked, it hands the StickerDetailInfo to the IVideoEditSticker callback if that row is still
 * selected. onToolChanged works the other way: it highlights the sticker picked in the sticker
 * view when it belongs to this list's category and clears the highlight otherwise.
 */
package com.soldaren.template.ui.aetemp;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerConifgInfo;
import com.soldaren.template.model.StickerDetailInfo;
import com.soldaren.template.model.StickerInfo;

public class VideoEditStickerListFragment extends BaseListFragment<StickerList, VideoEditStickerListAdapter> implements StickerView.OnStickerToolChangedListener {
    private static final String logTag = "VideoEditStickerListFragment";

    /**
     * Set from outside and not restored from the arguments; while it is null, taps still select
     * rows but start no download.
     */
    private VideoEditStickerFragment.IVideoEditSticker sticker = null;
    private static final int listId = 112;

    private static final String stickerTypeKey = "key_sticker_type";

    public static VideoEditStickerListFragment newInstance(VideoEditStickerFragment.IVideoEditSticker onAddStickListener, int stickerType) {
        Bundle args = new Bundle();
        VideoEditStickerListFragment fragment = new VideoEditStickerListFragment();
        // Only the type goes into the arguments; getList reads it back to choose the category.
        args.putInt(stickerTypeKey, stickerType);

        fragment.setArguments(args);
        fragment.setVideoEditSticker(onAddStickListener);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.template_fragment_video_edit_sticker_list;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The list scrolls sideways as a single strip.
        setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));

        // Spacing is derived from 5dp; at density 2 that is 10px, which gives the decoration 10,
        // 30 and 30.
        int radius = (int) DensityUtil.dp2px(5);
        addItemDecoration(new LinearItemDecoration(radius, radius * 3, radius * 3));

        // Connects taps on idle rows to the download flow in StickerSelectListener.
        mAdapter.setOnStickerSelectListener(new StickerSelectListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the adapter makes download callbacks that arrive late skip their UI updates,
        // because each one checks mAdapter first.
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    protected VideoEditStickerListAdapter getAdapter() {
        return new VideoEditStickerListAdapter(this, mActivity, mList);
    }

    @Override
    protected StickerList getList() {
        // Without arguments, no list is built.
        if (getArguments() == null) {
            return null;
        }

        // getInt returns 0 when the key is missing, and 0 selects the image category.
        int type = getArguments().getInt(stickerTypeKey);
        // An unknown type leaves mList as it was.
        switch (type) {
            case VideoEditStickerFragment.FRAGMENT_IMAGE:
                mList = new StickerList(listId, StickerInfo.CATE_IMAGE);
                break;
            case VideoEditStickerFragment.FRAGMENT_GIF:
                mList = new StickerList(listId, StickerInfo.CATE_GIF);
                break;
            case VideoEditStickerFragment.FRAGMENT_TEXT:
                mList = new StickerList(listId, StickerInfo.CATE_TEXT);
                break;
        }

        return mList;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    /**
     * Native ads, paging and pull-to-refresh are all turned off for this list.
     */
    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    /**
     * StickerView：onToolChanged的回调
     */
    @Override
    public void onToolChanged( StickerItem item) {
        // Events can arrive before the list is built or after onDestroy has cleared the adapter;
        // both cases are ignored.
        if (mAdapter == null || mList == null) {
            return;
        }

        if (item == null) {
            // 取消所有的类型
            mAdapter.setSelectItem(-1);
            return;
        }

        // 选中的item和当前Fragment类型对应的情况
        if (item.getStickerDetailInfo() == null || !item.getStickerDetailInfo().isAvailable()) {
            return;
        }

        // The config type must match this list's category. For example, a GIF sticker selected in
        // the view is highlighted in the GIF list, while the image and text lists clear their
        // highlight.
        StickerConifgInfo configInfo = item.getStickerDetailInfo().getConfig();
        if ((configInfo.getType() == StickerDetailInfo.TYPE_GIF && mList.getCate() == StickerInfo.CATE_GIF)
                || (configInfo.getType() == StickerDetailInfo.TYPE_IMAGE && mList.getCate() == StickerInfo.CATE_IMAGE)
                || (configInfo.getType() == StickerDetailInfo.TYPE_TEXT && mList.getCate() == StickerInfo.CATE_TEXT)) {

            // Selection is by sticker id and not by position, so the row is found wherever it sits
            // in the list.
            mAdapter.setSelectItem(item.getStickerId());
        } else {
            // 该类型不一致的情况，取消选中项
            mAdapter.setSelectItem(-1);
        }
    }

    public void setVideoEditSticker(VideoEditStickerFragment.IVideoEditSticker sticker) {
        this.sticker = sticker;
    }

    // 点击sticker的回调
    private class StickerSelectListener implements VideoEditStickerListAdapter.OnStickerSelectListener {

        @Override
        public void onStickerSelect(int position, StickerInfo stickerInfo) {
            // 对贴纸进行下载，并且回调给界面
            if (sticker == null) return;

            String stickerUrl = stickerInfo.getUrl();
            // Each sticker gets its own folder under the template dir; for example, id 42 gives
            // the template dir followed by sticker_42.
            String stickerSavePath = App.getConfig().config().getAETemplateDir() + "sticker_" + stickerInfo.getId();

            StickerDownloadTask stickerDownloadTask = new StickerDownloadTask(stickerUrl, stickerSavePath);

            // 下载完成之后进行一些处理
            stickerDownloadTask.setDownloadListener(new StickerDownloadTask.IStickerDownloadListener() {

                // Cancel, download failure and unzip failure all return the row to idle; the two
                // failures also show a toast.
                @Override
                public void onDownloadCancel() {
                    super.onDownloadCancel();

                    // 展示 Idle状态
                    if (mAdapter != null) {
                        mAdapter.setDownloadStatus(position, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(position, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
                    }
                }

                @Override
                public void onDownloadFailed(int errorCode) {
                    super.onDownloadFailed(errorCode);

                    // 展示 Idle状态
                    if (mAdapter != null) {
                        mAdapter.setDownloadStatus(position, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(position, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
                    }

                    ToastUtil.showLong("下载失败");
                }

                @Override
                public void onUnZipFailed(int errorCode) {
                    super.onUnZipFailed(errorCode);

                    // 展示 Idle状态
                    if (mAdapter != null) {
                        mAdapter.setDownloadStatus(position, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(position, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
                    }

                    ToastUtil.showLong("解压失败");
                }

                @Override
                public void onUnZipFinish(StickerDetailInfo stickerDetailInfo) {
                    super.onUnZipFinish(stickerDetailInfo);

                    // 展示 Idle状态
                    if (mAdapter != null) {
                        // Idle is restored before the sticker is added. The add happens only if
                        // the row at this position is still selected, so a user who has moved on
                        // to another sticker does not also get this one.
                        mAdapter.setDownloadStatus(position, VideoEditStickerListAdapter.DOWNLOAD_STATUS_IDLE);
                        mAdapter.notifyDataItemChanged(position, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);

                        // 显示在预览界面的贴纸
                        if (sticker != null && mAdapter.getSelectIndex() == position) {
                            sticker.addStick(stickerInfo.getId(), stickerDetailInfo);
                        }
                    }
                }
            });

            // The row switches to its progress bar right after the task starts, through a payload
            // update that touches only that bar.
            stickerDownloadTask.start();

            // 展示 Loading状态
            mAdapter.setDownloadStatus(position, VideoEditStickerListAdapter.DOWNLOAD_STATUS_DOWNLOADING);
            mAdapter.notifyDataItemChanged(position, VideoEditStickerListAdapter.PAYLOADS_DOWNLOAD_STATUS);
        }
    }
}
