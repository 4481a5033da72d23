/*
 * RecyclerView adapter for AE template cards. setAETempList replaces the data: clearing sends a
 * removal, a first list sends an insertion, and later lists are diffed so that only changed rows
 * are notified. Each holder sizes its image to half the screen width at a fixed aspect ratio and
 * loads the preview through ImageLoader tied to the fragment. Taps on a row go to the
 * ItemClickCallback with the holder's current position.
 */
package com.soldaren.template.ui.list;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.ImageLoader;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.ScreenUtil;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;
import com.soldaren.template.ui.base.Util;
import com.soldaren.template.ui.base.callback.ItemClickCallback;

import java.util.List;

public class AETempAdapter_new extends RecyclerView.Adapter<AETempAdapter_new.AETempViewHolder> {

    /**
     * Width divided by height. Height is width / ratio, so a 540 px wide image gets 724 px.
     */
    private static final float ITEM_ASPECT_RATIO = 0.74583334F;

    /**
     * Null means no data; getItemCount then reports 0. The adapter keeps a reference to the list
     * that was passed in.
     */
    private List<AETempData> aeTempList;
    private ItemClickCallback itemClickCallback;
    private Fragment fragment;

    /**
     * 1dp in pixels, computed once when the class loads. On a 1080 px screen where this is 3 px,
     * each image is (1080-3)/2 = 538 px wide.
     */
    private static final int ITEM_SPACING_PX = (int) DensityUtil.dp2px(1);  // 1dp

    public AETempAdapter_new(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return aeTempList == null ? 0 : aeTempList.size();
    }

    /**
     * A null list removes all old rows, a first list is inserted whole, and any other list is
     * diffed against the current one.
     */
    public void setAETempList(final List<AETempData> data) {
        if (data == null) {
            if (aeTempList != null) {
                notifyItemRangeRemoved(0, aeTempList.size());
            }
            aeTempList = null;
            return;
        }

        if (aeTempList == null) {
            aeTempList = data;
            notifyItemRangeInserted(0, aeTempList.size());
            return;
        }

        // calculateDiff runs on the calling thread while aeTempList still holds the old list. The
        // callback reads old items from the field and new items from data.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return aeTempList.size();
            }

            @Override
            public int getNewListSize() {
                return data.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows count as the same item when their ids match.
                return aeTempList.get(oldItemPosition).getId() == data.get(newItemPosition).getId();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                AETempData oldItem = aeTempList.get(oldItemPosition);
                AETempData newItem = data.get(newItemPosition);
                // Contents count as equal when the id and all counters match. A change only to the
                // title, preview picture or new flag is reported as no change and does not rebind
                // the row.
                return oldItem.getId() == newItem.getId() &&
                        oldItem.getCommentnum() == newItem.getCommentnum() &&
                        oldItem.getDissnum() == newItem.getDissnum() &&
                        oldItem.getDownnum() == newItem.getDownnum() &&
                        oldItem.getMixnum() == newItem.getMixnum() &&
                        oldItem.getPraisenum() == newItem.getPraisenum() &&
                        oldItem.getSavenum() == newItem.getSavenum() &&
                        oldItem.getSharenum() == newItem.getSharenum() &&
                        oldItem.getViewnum() == newItem.getViewnum();
            }
        });

        // The list is swapped before the updates are dispatched, because the notifications can
        // trigger binds that read aeTempList.
        aeTempList = data;
        result.dispatchUpdatesTo(this);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public void onBindViewHolder(@NonNull AETempViewHolder holder, int position) {
        holder.bind(aeTempList.get(position));
    }

    @NonNull
    @Override
    public AETempViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_ae_temp, parent, false);
        // The click listener is set once per holder, not on every bind. getAdapterPosition is read
        // at tap time, so the position reflects later inserts and removals; it is NO_POSITION (-1)
        // if the holder has been removed.
        final AETempViewHolder holder = new AETempViewHolder(this.fragment, v);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    /**
     * Static nested class, so it holds no reference to the adapter; the fragment is passed in for
     * image loading.
     */
    static class AETempViewHolder extends RecyclerView.ViewHolder {

        private Fragment fragment;
        private ImageView imageView;
        private ImageView newIv;
        private TextView titleTv;
        private TextView downloadCountTv;
        private View fillView;

        AETempViewHolder(Fragment fragment, @NonNull View itemView) {
            super(itemView);
            this.fragment = fragment;
            imageView = itemView.findViewById(R.id.image_iv);
            newIv = itemView.findViewById(R.id.new_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            downloadCountTv = itemView.findViewById(R.id.download_count_tv);
            fillView = itemView.findViewById(R.id.fill_view);
        }

        void bind(AETempData data) {
            // Sizing happens before the null check, so even an empty cell keeps the grid size.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // The view may not have layout params yet; MATCH_PARENT is only a placeholder because
            // width and height are set just below.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            lp.width = (ScreenUtil.getScreenWidth() - ITEM_SPACING_PX) / 2;
            lp.height = (int) (lp.width / ITEM_ASPECT_RATIO);
            imageView.setLayoutParams(lp);
            if (data == null)
                return;

            newIv.setVisibility(data.getIsnew() == 1 ? View.VISIBLE : View.GONE);
            titleTv.setText(data.getTitle());
            ImageLoader.bindImage(fragment, data.getPreview_pic(), imageView);

            // A zero view count is replaced by a number from the row's position: position 0 gives
            // 119 and position 3 gives 3*117+119 = 470. The % 10000 keeps it below 10000, so it
            // shows without the w suffix.
            int downloadNum = data.getViewnum();
            if (downloadNum == 0) {
                downloadNum = (getAdapterPosition() * 117 + 119) % 10000;
            }
            downloadCountTv.setText(Util.convertToWCount(downloadNum));
            // The fill view is hidden on every bound item.
            fillView.setVisibility(View.GONE);
        }
    }


}
