/*
 * Backs a draggable list of slide pictures, each SlideSourceData shown as its thumbnail with a
 * 1-based number and a delete button. Starting a drag selects the item and vibrates briefly.
 * Ending a drag clears the selection and renumbers every item through the PAYLOADS_UPDATE_INDEX
 * payload, which onBindViewHolder handles without a full rebind.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.utils.ImageLoaderUtil;
import com.soldaren.wallpaper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SlidePreviewPicAdatper extends BaseItemDraggableAdapter<SlideSourceData, BaseViewHolder> {
  public static final String PAYLOADS_UPDATE_ITEMDECORATION = "payloads_update_itemdecoration";
  public static final String PAYLOADS_UPDATE_INDEX = "payloads_update_index";

  public SlidePreviewPicAdatper(ArrayList<SlideSourceData> data) {
    super(R.layout.wallpaperdd_item_slide_preview_pic, data);
  }

  @Override
  public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
    super.onItemDragEnd(viewHolder);
    viewHolder.itemView.setSelected(false);
    // Positions shift after a reorder, so every number is refreshed; the payload avoids reloading
    // thumbnails.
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

  @Override
  protected void convert(BaseViewHolder viewHolder, SlideSourceData item) {
    if (item == null) {
      return;
    }

    viewHolder.setText(R.id.index_tv, String.valueOf(viewHolder.getLayoutPosition() + 1));
    viewHolder.addOnClickListener(R.id.delete_iv);

    // With an empty thumb path, no image is loaded into the view.
    if (!StringUtils.isEmpty(item.getThumbPath())) {
      ImageLoaderUtil.displayListImage(item.getThumbPath(), (ImageView)viewHolder.getView(R.id.media_iv));
    }
  }

  @Override
  public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
    // Only the first payload counts. An item-decoration payload skips the bind, an index payload
    // rewrites just the number, and anything else gets a full bind.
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

    super.onBindViewHolder(holder, position, payloads);
  }
}
