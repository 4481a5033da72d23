/*
 * Adapts a list of TopicBean entries to a RecyclerView, with an optional single header view at
 * position 0. getItemViewType, getItemCount and getRealPosition each shift by one while
 * mHeaderView is set, which keeps adapter positions and list indexes aligned. Each topic row shows
 * a cover loaded with Picasso, a title and an audience count, and passes clicks to the listener
 * set by the fragment. Under a GridLayoutManager, the header is made to span the full row.
 */
package com.belrolia.mengliao.im.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.entities.TopicBean;
import com.belrolia.mengliao.im.ui.fragment.TopicFragment;
import com.belrolia.mengliao.im.ui.widgit.banner.BGABanner;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * The one header row; while it is null, every position maps straight onto topicBeans.
     */
    private View mHeaderView;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<TopicBean> topicBeans;
    private TopicFragment.OnItemClickListener mOnItemClickListener;

    public List<TopicBean> getTopicBeans() {
        return topicBeans;
    }

    /**
     * Replaces the whole list by reference and redraws every row.
     */
    public void setTopicBeans(List<TopicBean> topicBeans) {
        this.topicBeans = topicBeans;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(TopicFragment.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public TopicAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Reports a row inserted at position 0, which moves every topic row down by one.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;
        // With a header, only position 0 is the header; for example, position 3 is a normal row
        // showing topicBeans index 2.
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // The header holder wraps the same mHeaderView instance given to setHeaderView, not a
            // newly inflated view.
            return new TopicHeaderHolder(mHeaderView);
        }
        return new TopicListHolder(mLayoutInflater.inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_HEADER) {
            // The list index comes from the holder's layout position rather than the position
            // argument, corrected for the header.
            final int realPosition = getRealPosition(holder);
            final TopicBean topicBean = topicBeans.get(realPosition);
            final TopicListHolder topicListHolder = (TopicListHolder) holder;
            if (topicBean.getRoom_owner().getAvatar() != null) {
                Picasso.with(context).load(topicBean.getTopic().getCover())
                        .tag(this).into(topicListHolder.topicImage);
            }
            topicListHolder.topicTitle.setText(topicBean.getTopic().getTitle());
            topicListHolder.topicAudienceCount.setText(topicBean.getCount());
            // Rows bound while mOnItemClickListener is null get no click handler from this call.
            if (null != mOnItemClickListener) {
                topicListHolder.topicitem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(topicBean, topicListHolder.topicitem);
                    }
                });
            }
        }
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // With a header, layout position 1 gives index 0; without one, positions and indexes
        // match.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so 5 topics give 6 rows.
        return mHeaderView == null ? topicBeans.size() : topicBeans.size() + 1;
    }

    public static class TopicListHolder extends RecyclerView.ViewHolder {
        ImageView topicImage;
        TextView topicTitle, topicAudienceCount;
        RelativeLayout topicitem;

        public TopicListHolder(View itemView) {
            super(itemView);
            topicitem = (RelativeLayout) itemView.findViewById(R.id.topic_layout);
            topicImage = (ImageView) itemView.findViewById(R.id.topic_image);
            topicTitle = (TextView) itemView.findViewById(R.id.topic_title);
            topicAudienceCount = (TextView) itemView.findViewById(R.id.topic_audience_count);
        }
    }

    public static class TopicHeaderHolder extends RecyclerView.ViewHolder {
        BGABanner banner;

        public TopicHeaderHolder(View itemView) {
            super(itemView);
            banner = (BGABanner) itemView.findViewById(R.id.banner);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header takes every span and each topic takes one, so with a span count
                    // of 3 the header fills its own row and topics sit three to a row.
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
