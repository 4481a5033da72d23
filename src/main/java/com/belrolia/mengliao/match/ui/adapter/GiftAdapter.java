/*
 * Shows the gift list. Each row loads the gift image with Picasso and shows the name, the price
 * with a "豆" suffix and the selection state. Taps are forwarded to OnItemClickListener with the
 * row layout and the gift. Selection is read from GiftBean.is_select, and the adapter never
 * changes it itself, so a changed bean is shown only after the rows are bound again.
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
import com.belrolia.mengliao.entities.GiftBean;
import com.belrolia.mengliao.im.interfaces.OnItemClickListener;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<GiftBean> mListGift;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Must be set before rows are bound. A row bound while this is null gets no click handler
     * until it is bound again.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {

        this.mOnItemClickListener = clickListener;
    }

    public GiftAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the list and redraws every row. A null list shows zero rows.
     */
    public void setGiftsList(List<GiftBean> mListGift) {
        this.mListGift = mListGift;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftListHolder(mLayoutInflater.inflate(R.layout.match_sliding_drawer_gift_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final GiftBean gift = mListGift.get(position);
        final GiftListHolder giftListHolder = (GiftListHolder) viewHolder;
        // The tag groups these image requests, so they can be paused or cancelled together through
        // Picasso.
        Picasso.with(context).load(gift.getImage()).tag(this).into(giftListHolder.icon);
        giftListHolder.title.setText(gift.getName());
        // The unit is appended to the price, for example 10 becomes "10豆".
        giftListHolder.price.setText(gift.getPrice() + "豆");
        giftListHolder.selectIcon.setSelected(gift.is_select());
        if (mOnItemClickListener != null) {
            giftListHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the tapped row's layout together with the gift bound
                    // to it.
                    mOnItemClickListener.onItemClick(giftListHolder.layout, gift);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mListGift == null ? 0 : mListGift.size();
    }


    /**
     * Holds the row views, which are looked up once for each created row. Both selectIcon and the
     * filter rows use the id iv_select_bg, each in its own layout.
     */
    public static class GiftListHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView icon;
        TextView title;
        TextView price;
        ImageView selectIcon;

        public GiftListHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            icon = (ImageView) itemView.findViewById(R.id.gift_item_icon);
            title = (TextView) itemView.findViewById(R.id.gift_item_title);
            price = (TextView) itemView.findViewById(R.id.gift_item_price);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select_bg);
        }
    }
}
