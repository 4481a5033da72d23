/*
 * Binds StickerInfo items for one sticker list, showing each cover, a progress bar for each
 * position and a single selected row. Full binds go through the three-argument convert. Download
 * and selection changes arrive as payload-only updates that touch just the progress bar or the
 * selected flag. A click marks the row selected at once and, if the row is idle, asks the
 * OnStickerSelectListener to act on it; the fragment later reports download states back through
 * setDownloadStatus.
 */
package com.soldaren.template.ui.aetemp;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.template.R;
import com.soldaren.template.model.StickerInfo;

import java.util.List;

public class VideoEditStickerListAdapter extends CommonAdapter<StickerInfo> {

    private static final String logTag = "VideoEditStickerListAdapter";
    /**
     * Passed to ImageLoader.bindImage along with each cover.
     */
    private VideoEditStickerListFragment fragment;
    private OnStickerSelectListener selectListener;
    private int selectIndex = -1; // 默认没有选中任何项
    /**
     * The view last marked selected, kept so a click or a clear can unset it without rebinding the
     * list.
     */
    private View selectedView;


    // StickerInfo的下载状态
    public static final int DOWNLOAD_STATUS_IDLE = 1;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 2;
    /**
     * Keyed by adapter position; a position with no entry reads as DOWNLOAD_STATUS_IDLE.
     */
    private SparseIntArray downloadStatuses = new SparseIntArray();

    /**
     * Only payloads.get(0) is compared against these markers; any other payload leads to a full
     * bind.
     */
    private static final String selectStatusPayload = "payloads_select_status";      // 选中状态变化的白名单
    public static final String PAYLOADS_DOWNLOAD_STATUS = "payloads_download_status"; // 下载状态变化的白名单

    public VideoEditStickerListAdapter(VideoEditStickerListFragment fragment, Activity activity, StickerList data) {
        super(activity, data, R.layout.template_item_video_edit_sticker_list);

        this.fragment = fragment;
    }

    @Override
    protected void convert(ViewHolder holder, StickerInfo data, int position, List<Object> payloads) {
        // A download payload only toggles the progress bar and leaves the image and click listener
        // as they were.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && PAYLOADS_DOWNLOAD_STATUS.equals(payloads.get(0)) ) {
            // 更新下载状态
            boolean visible = (downloadStatuses.get(position, DOWNLOAD_STATUS_IDLE) == DOWNLOAD_STATUS_DOWNLOADING);
            holder.setVisible(R.id.progress_pb, visible);
            return;
        }
        else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && selectStatusPayload.equals(payloads.get(0)) ) {
            // 更新选中状态
            View view = holder.getConvertView();
            if (selectIndex == position) {
                view.setSelected(true);
                selectedView = view;
            }
            else {
                view.setSelected(false);
            }

            return;
        }

        super.convert(holder, data, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, StickerInfo data, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.image_iv);

        ImageLoader.bindImage(fragment, data.getCover_url(), imageView);

        boolean visible = (downloadStatuses.get(position, DOWNLOAD_STATUS_IDLE) == DOWNLOAD_STATUS_DOWNLOADING);
        holder.setVisible(R.id.progress_pb, visible);

        View view = holder.getConvertView();
        if (selectIndex == position) {
            view.setSelected(true);
            selectedView = view;
        }
        else {
            view.setSelected(false);
        }

        // The new index comes from getAdapterPosition() at click time, so it stays correct if rows
        // have moved since binding.
        view.setOnClickListener(view1 -> {
            if (selectIndex == holder.getAdapterPosition()) {
                return;
            }

            // 选中变化
            selectIndex = holder.getAdapterPosition();
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            view1.setSelected(true);
            selectedView = view1;

            // The listener fires only when this row is idle, so clicking a row that is already
            // downloading selects it again without starting a second download.
            if (selectListener != null && downloadStatuses.get(position, DOWNLOAD_STATUS_IDLE) == DOWNLOAD_STATUS_IDLE) {
                selectListener.onStickerSelect(selectIndex, data);
            }
        });
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setDownloadStatus(int position, int status) {
        downloadStatuses.put(position, status);
    }

    public void setOnStickerSelectListener(OnStickerSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * A value of -1 only clears the tracked view. Any other index rebinds every row with the
     * selection payload; for example, 3 makes row 3 selected and unsets all the others.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;

        if (this.selectIndex == -1) {
            // 取消选中
            if (selectedView != null) {
                selectedView.setSelected(false);
                selectedView = null;
            }
        }
        else {
            // 更新选中状态
            notifyDataItemRangeChanged(0, getItemCount(),  selectStatusPayload);
        }
    }

    /**
     * Selects the first row whose sticker id matches. An id that is not in the list leaves the
     * selection as it was, and a negative id clears it.
     */
    public void setSelectItem(int stickerId) {
        // 无效id，取消选中
        if (stickerId < 0) {
            this.setSelectIndex(-1);
            return;
        }

        // 查表
        for (int i = 0; i < mData.getListSize(); ++i) {
            if (mData.getListData(i) != null && mData.getListData(i).getId() == stickerId) {
                setSelectIndex(i);
                return;
            }
        }
    }

    public interface OnStickerSelectListener {
        void onStickerSelect(int position, StickerInfo stickerInfo);
    }
}
