/*
 * Binds SlideSourceData items to draggable thumbnail rows. Each row shows its 1-based position, a
 * delete button whose clicks go to the base adapter's child-click handling, and the thumbnail
 * image. Dragging highlights the held row and gives a short vibration. On release, every row is
 * refreshed with an index-only payload, so the numbers follow the new order without the images
 * being reloaded.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.R;

import java.util.ArrayList;
import java.util.List;

public class SlidePreviewPicAdatper extends BaseItemDraggableAdapter<SlideSourceData, BaseViewHolder> {
    /**
     * Payload keys understood by onBindViewHolder; any other payload, or none, falls back to a
     * full bind.
     */
    public static final String PAYLOADS_UPDATE_INDEX = "payloads_update_index";
    public static final String PAYLOADS_UPDATE_ITEMDECORATION = "payloads_update_itemdecoration";

    public SlidePreviewPicAdatper(ArrayList<SlideSourceData> data) {
        super(R.layout.slidevideo_item_slide_preview_pic, data);
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragEnd(viewHolder);
        viewHolder.itemView.setSelected(false);
        // Refreshes every row, because a move shifts the numbers of all rows between the old and
        // new positions.
        notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_INDEX);
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragStart(viewHolder);
        viewHolder.itemView.setSelected(true);
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            vibrator.vibrate(10);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, SlideSourceData item) {
        if(item == null) {
            return;
        }
        int position = helper.getLayoutPosition();
        helper.setText(R.id.index_tv, String.valueOf(position + 1))
                .addOnClickListener(R.id.delete_iv);

        if(!TextUtils.isEmpty(item.getThumbPath())) {
            ImageView mediaIv = helper.getView(R.id.media_iv);
            App.getConfig().config().displayImage(item.getThumbPath(), mediaIv);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked; the item-decoration key skips binding entirely, so a
        // change notified with it leaves the row content untouched.
        if(payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && PAYLOADS_UPDATE_ITEMDECORATION.equalsIgnoreCase(payloads.get(0).toString())) {
            return;
        }
        if(payloads != null && payloads.size() > 0 && payloads.get(0) != null
                && PAYLOADS_UPDATE_INDEX.equalsIgnoreCase(payloads.get(0).toString())) {
            // Recomputes the number from the adapter position; for example, position 0 shows 1.
            holder.setText(R.id.index_tv, String.valueOf(position + 1));
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }
}
