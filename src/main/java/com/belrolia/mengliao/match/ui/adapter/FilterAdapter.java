/*
 * Lists beauty levels and filters in one RecyclerView. Items whose type is not "filters" are drawn
 * as fixed-width beauty buttons, with a background chosen by their position. "filters" items show
 * a bundled or remote icon with a title. Every tap is passed unchanged to
 * onFilterItemDownloadSuccess with the bind position and the item. Selection state is read from
 * each item, and nothing is downloaded here.
 */
package com.belrolia.mengliao.match.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.UiUtils;
import com.belrolia.mengliao.match.interfaces.OnFilterItemClickListener;
import com.belrolia.mengliao.match.model.FilterZip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<FilterZip> mListFilterZip;
    private OnFilterItemClickListener onFilterItemClickListener;

    private ArrayList<File> downloadedFilters;

    public void setDownloadedFilters(ArrayList<File> downloadedFilters) {
        this.downloadedFilters = downloadedFilters;
    }

    /**
     * Replacing the list redraws every row. A null list shows nothing.
     */
    public void setmListFilterZip(List<FilterZip> mListFilterZip) {
        this.mListFilterZip = mListFilterZip;
        notifyDataSetChanged();
    }

    public void setOnFilterItemClickListener(OnFilterItemClickListener onFilterItemClickListener) {
        this.onFilterItemClickListener = onFilterItemClickListener;
    }

    public FilterAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterListHolder(mLayoutInflater.inflate(R.layout.match_sliding_drawer_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final FilterZip filter = mListFilterZip.get(position);
        FilterListHolder filterListHolder = (FilterListHolder) viewHolder;

        // The literal comes first, so an item with a null type takes the beauty branch.
        if (!"filters".equals(filter.getType())) {
            // Each button is one sixth of the screen wide; for example, a 1080 px screen gives 180
            // px per button, so six buttons fill one row.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UiUtils.getScreenWidthPixels()/6, ViewGroup.LayoutParams.WRAP_CONTENT);
            filterListHolder.itemView.setLayoutParams(lp);
            // The drawables are picked by absolute position 0 to 5, so beauty items must sit in
            // the first six slots in that order.
            if (position == 0) {
                filterListHolder.filterIcon.setBackgroundResource(R.drawable.match_beautys_null_selector);
            }
            if (position == 1) {
                filterListHolder.filterIcon.setBackgroundResource(R.drawable.match_beautys_one_selector);
            }
            if (position == 2) {
                filterListHolder.filterIcon.setBackgroundResource(R.drawable.match_beautys_two_selector);
            }
            if (position == 3) {
                filterListHolder.filterIcon.setBackgroundResource(R.drawable.match_beautys_three_selector);
            }
            if (position == 4) {
                filterListHolder.filterIcon.setBackgroundResource(R.drawable.match_beautys_fore_selector);
            }
            if (position == 5) {
                filterListHolder.filterIcon.setBackgroundResource(R.drawable.match_beautys_five_selector);
            }

            // Beauty buttons show selection on the icon itself, while filter rows show it on
            // selectBg.
            filterListHolder.filterIcon.setSelected(filter.isSelect());
        } else {
            // isLocal selects the packaged drawable mLocalIcon; otherwise the icon URL is loaded
            // with Picasso.
            if (filter.isLocal) {
                filterListHolder.filterIcon.setImageResource(filter.mLocalIcon);
            } else {
                Picasso.with(context).load(filter.getIcon()).tag(this).into(filterListHolder.filterIcon);
            }
            filterListHolder.selectBg.setSelected(filter.isSelect());
            filterListHolder.filterTitle.setText(filter.getName());
        }

        // The position passed on is the one captured at bind time.
        filterListHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFilterItemClickListener != null) {
                    // Called on every tap for every item, whatever the listener's name suggests.
                    onFilterItemClickListener.onFilterItemDownloadSuccess(position, filter);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mListFilterZip == null ? 0 : mListFilterZip.size();
    }


    /**
     * Holds the row views, which are looked up once for each created row.
     */
    public static class FilterListHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView filterIcon;
        ImageView selectBg;
        TextView filterTitle;

        public FilterListHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            filterIcon = (ImageView) itemView.findViewById(R.id.filter_item_icon);
            selectBg = (ImageView) itemView.findViewById(R.id.iv_select_bg);
            filterTitle = (TextView) itemView.findViewById(R.id.filter_item_title);
        }
    }
}
