/*
 * Shows the local friends list, optionally preceded by a single header view that holds the
 * friend-request and add-friend entries. Once setHeaderView supplies a header, position 0 becomes
 * the header, and every friend row sits one index lower in mListFriends than its layout position,
 * which getRealPosition corrects. Header taps go to OnItemClickListener.onHeaderClick with the
 * tapped view. Friend row taps go to onItemClick with the row layout and the User. The header's
 * new-friend dot follows the static ImConstants.unRead flag each time the header is bound.
 */
package com.belrolia.mengliao.im.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.im.constants.ImConstants;
import com.belrolia.mengliao.im.interfaces.OnItemClickListener;
import com.belrolia.mengliao.login.model.User;

import java.util.List;

/**
 * 本地好友使用的Adapter
 *
 */
public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned only for position 0, and only while a header view is set.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1;

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The header is a single View instance that the owner supplies, and the one header holder
     * wraps it directly.
     */
    private View mHeaderView;
    /**
     * getItemCount reads this list's size without a null check, so setFriendsList has to run
     * before the RecyclerView asks for the item count.
     */
    private List<User> mListFriends;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public FriendsAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 设置底层数据列表
     *
     * @param datas
     */
    public void setFriendsList(List<User> datas) {
        mListFriends = datas;
        notifyDataSetChanged();
    }

    /**
     * 设置头部
     *
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        // Reports one row inserted at index 0, so the RecyclerView shifts the existing friend rows
        // down by one rather than redrawing them all.
        notifyItemInserted(0);  //通知数据改变
    }

    @Override
    public int getItemViewType(int position) {     //可以通过getItemViewType()的返回来给item分类
        // Example: with a header and three friends, position 0 is TYPE_HEADER and positions 1 to 3
        // are TYPE_NORMAL.
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder friendViewHolder;
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            friendViewHolder = new FriendsHeaderHolder(mHeaderView);
        } else {
            // Friend rows are inflated fresh from item_friend, unlike the header, which reuses the
            // supplied view.
            friendViewHolder = new FriendsListHolder(mLayoutInflater.inflate(R.layout.item_friend, parent, false));
        }
        return friendViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            /** 处理Header */
            FriendsHeaderHolder friendsHeaderHolder = (FriendsHeaderHolder) viewHolder;
            // The flag is read only while the header is bound, so a change to it shows only after
            // the header row is bound again.
            if (ImConstants.unRead){
                friendsHeaderHolder.newFriendRemind.setVisibility(View.VISIBLE);
            }else {
                friendsHeaderHolder.newFriendRemind.setVisibility(View.GONE);
            }
            // Both header entries call the same onHeaderClick and pass the tapped view, which is
            // the only thing the listener receives to tell them apart.
            friendsHeaderHolder.applyFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onHeaderClick(v);
                }
            });
            friendsHeaderHolder.addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onHeaderClick(v);
                }
            });
            return;
        } else {  /** 处理普通好友Item */
            // Example: with a header set, a holder at layout position 3 maps to mListFriends index
            // 2.
            final int pos = getRealPosition(viewHolder);  //避免参数返回0，而此时有headerView
            final User item = mListFriends.get(pos);
            final FriendsListHolder friendsListHolder = (FriendsListHolder) viewHolder;
            // Gender is compared as the string "0"; any other value, including null, uses the
            // photo_nv defaults.
            if ("0".equals(item.getGender()))
            {
                Picasso.with(context)
                        .load(item.getFace())
                        .error(R.drawable.photo_nan_default)
                        .placeholder(R.drawable.photo_nan_default)
                        .tag(this)
                        .into(friendsListHolder.friendsPhoto);
            }else {
                Picasso.with(context)
                        .load(item.getFace())
                        .error(R.drawable.photo_nv_default)
                        .placeholder(R.drawable.photo_nv_default)
                        .tag(this)
                        .into(friendsListHolder.friendsPhoto);
            }
            friendsListHolder.friendsName.setText(item.getNickname());


            //将点击事件传递出去
            if (mOnItemClickListener != null) {
                friendsListHolder.friendsItem.setOnClickListener(new View.OnClickListener() {
                    @Override  //为Item设置监听
                    public void onClick(View v) {
                        // The list is read again when the tap happens, using the index captured
                        // during binding.
                        mOnItemClickListener.onItemClick(friendsListHolder.friendsItem, mListFriends.get(pos));
                    }
                });
            }
        }
    }


    /**
     * 计算真实的position，如果没有头部则返回原position，有头部的话就需要-1
     *
     * @param holder
     * @return
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // The holder's layout position is used instead of the bind argument, and one is subtracted
        // when a header is present.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // Example: five friends plus a header gives six rows, and five friends without a header
        // gives five.
        return mHeaderView == null ?
                mListFriends.size() :
                mListFriends.size() + 1;
    }


    /**
     * localFriendsList Item 的基本ViewHolder
     */
    public static class FriendsListHolder extends RecyclerView.ViewHolder {
        LinearLayout friendsItem;
        ImageView friendsPhoto;
        TextView friendsName;
        TextView friendsID;

        public FriendsListHolder(View itemView) {
            super(itemView);
            friendsItem = (LinearLayout) itemView.findViewById(R.id.friends_item_layout);
            friendsPhoto = (ImageView) itemView.findViewById(R.id.friends_photo);
            friendsName = (TextView) itemView.findViewById(R.id.friends_name);
            friendsID = (TextView) itemView.findViewById(R.id.friends_ID);
        }
    }

    /**
     * localFriendsList Header的基本ViewHolder
     */
    public static class FriendsHeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout applyFriend;
        LinearLayout addFriend;
        ImageView newFriendRemind;
        public FriendsHeaderHolder(View headerView) {
            super(headerView);
            // The header view has to contain the apply_friend, add_fiend and new_friend_remind ids
            // for these lookups to find views.
            applyFriend = (LinearLayout) headerView.findViewById(R.id.apply_friend);
            addFriend = (LinearLayout) headerView.findViewById(R.id.add_fiend);
            newFriendRemind = (ImageView) headerView.findViewById(R.id.new_friend_remind);
        }
    }
}
