/*
 * Backs a draggable list of media picked for a comment. Each BaseData item is shown as a thumbnail
 * with its 1-based position, a video badge for VideoData and a delete button. Starting a drag
 * marks the item selected and vibrates briefly. Ending a drag clears the selection and sends
 * PAYLOADS_UPDATE_INDEX to every item, which onBindViewHolder handles by rewriting only the
 * number. setData replaces the list and animates the change through DiffUtil.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SendCommentMediaAdatper extends BaseItemDraggableAdapter<BaseData, BaseViewHolder> {
  public static final String PAYLOADS_UPDATE_ITEMDECORATION = "payloads_update_itemdecoration";
  public static final String PAYLOADS_UPDATE_INDEX = "payloads_update_index";

  public SendCommentMediaAdatper(ArrayList<BaseData> data) {
    super(R.layout.wallpaperdd_item_send_comment_media, data);
  }

  @Override
  public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
    super.onItemDragEnd(viewHolder);
    viewHolder.itemView.setSelected(false);
    // A reorder leaves the numbers of moved items stale, so all items are renumbered; the payload
    // keeps their thumbnails from reloading.
    notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_INDEX);
  }

  @Override
  public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
    super.onItemDragStart(viewHolder);
    viewHolder.itemView.setSelected(true);
    Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator != null) {
      vibrator.vibrate(10);
    }
  }

  public void setData(final ArrayList<BaseData> data) {
    // A null or empty list removes all current items; if the adapter is already empty, nothing is
    // notified.
    if (data == null || data.size() == 0) {
      if (mData.size() == 0) {
        return ;
      }

      notifyItemRangeRemoved(0, mData.size());
      mData.clear();
      return;
    }

    // Items match only when both are non-null and equal, so a null entry always counts as removed
    // and inserted; with detectMoves true, reorders are dispatched as moves.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
      @Override
      public int getOldListSize() {
        return mData.size();
      }

      @Override
      public int getNewListSize() {
        return data.size();
      }

      /**
       * 两个对象相同当且仅当它们equals
       */
      @Override
      public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mData.get(oldItemPosition) != null && data.get(newItemPosition) != null &&
            mData.get(oldItemPosition).equals(data.get(newItemPosition));
      }

      /**
       * 只有两个对象相同时才会调用（即 areItemsTheSame 返回 true）
       */
      @Override
      public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return mData.get(oldItemPosition) != null && data.get(newItemPosition) != null &&
            mData.get(oldItemPosition).equals(data.get(newItemPosition));
      }
    }, true);
    diffResult.dispatchUpdatesTo(this);

    // The diff callback reads mData as the old list, so mData is replaced only after the diff. The
    // items are copied in, so later changes to the caller's list don't reach the adapter.
    mData.clear();
    mData.addAll(data);
  }

  @Override
  protected void convert(BaseViewHolder viewHolder, BaseData item) {
    if (item == null) {
      return;
    }

    // The number comes from the layout position, so it follows where the item currently sits.
    viewHolder.setText(R.id.index_tv, String.valueOf(viewHolder.getLayoutPosition() + 1));
    boolean isVideo = item instanceof VideoData;
    viewHolder.setVisible(R.id.video_tag_iv, isVideo).addOnClickListener(R.id.delete_iv);

    // Videos use thumb_url, and wallpapers use thumblink or url when thumblink is empty. Other
    // types get no URL and load no image.
    String previewUrl = null;
    if (isVideo) {
      previewUrl = ((VideoData)item).thumb_url;
    } else if (item instanceof WallpaperData) {
      WallpaperData wallpaperData = (WallpaperData)item;
      previewUrl = wallpaperData.thumblink;
      if (StringUtils.isEmpty(previewUrl)) {
        previewUrl = wallpaperData.url;
      }
    }

    if (!StringUtils.isEmpty(previewUrl)) {
      ImageLoaderUtil.displayListImage(previewUrl, (ImageView)viewHolder.getView(R.id.media_iv));
    }
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
    // Only the first payload is checked. An item-decoration payload skips binding entirely,
    // leaving the views as they are.
    if (payloads != null && payloads.size() > 0 && payloads.get(0) != null) {
      if (PAYLOADS_UPDATE_ITEMDECORATION.equalsIgnoreCase(payloads.get(0).toString())) {
        return;
      }
    }

    if (payloads != null && payloads.size() > 0 && payloads.get(0) != null) {
      if (PAYLOADS_UPDATE_INDEX.equalsIgnoreCase(payloads.get(0).toString())) {
        holder.setText(R.id.index_tv, String.valueOf(position + 1));
        return ;
      }
    }

    // Any other payload, or none, falls through to a full bind through convert.
    super.onBindViewHolder(holder, position, payloads);
  }
}
