/*
 * Lists incoming and pending friend requests, reusing the item_friend layout with an extra
 * add_friends_state label for each User. setNewFriendsList replaces the data and redraws all rows.
 * The label's text is the user's status string, and three known statuses set its look. "等待验证" and
 * "已添加" make it a disabled plain grey label, while "接受" makes it an enabled button with a
 * background. Taps on the label, not on the row, go to OnItemClickListener.onItemClick with the
 * label and the User.
 */
package com.belrolia.mengliao.im.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.im.interfaces.OnItemClickListener;
import com.belrolia.mengliao.login.model.User;

import java.util.List;

/**
 * 通讯录新的朋友的Adapter
 *
 */
public class NewFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<User> mListNewFriends;
    /**
     * Checked during binding, so the label only gets a click handler if this was set before the
     * row was bound.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public NewFriendsAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 设置底层数据列表
     *
     * @param datas
     */
    public void setNewFriendsList(List<User> datas) {
        mListNewFriends = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewFriendsListHolder(mLayoutInflater.inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Declared final so the click handler below can report this same User.
        final User friend = mListNewFriends.get(position);
        final NewFriendsListHolder friendsListHolder = (NewFriendsListHolder) holder;
        friendsListHolder.friendsName.setText(friend.getNickname());
        if ("0".equals(friend.getGender())){
            // Gender "0" selects the photo_nan defaults and every other value selects photo_nv.
            // These loads carry no Picasso tag, unlike the other adapters.
            Picasso.with(context).load(friend.getFace()).error(R.drawable.photo_nan_default).placeholder(R.drawable.photo_nan_default).into(friendsListHolder.friendsPhoto);
        }else {
            Picasso.with(context).load(friend.getFace()).error(R.drawable.photo_nv_default).placeholder(R.drawable.photo_nv_default).into(friendsListHolder.friendsPhoto);
        }
        // The label is made visible on every bind, because its layout may hide it by default.
        friendsListHolder.friendState.setVisibility(View.VISIBLE);
        friendsListHolder.friendState.setText(friend.getStatus());
        // Waiting-for-verification and already-added rows get no background and are disabled,
        // which stops the label's click handler from firing.
        if ("等待验证".equals(friend.getStatus()) || "已添加".equals(friend.getStatus())) {
            friendsListHolder.friendState.setBackground(null);
            friendsListHolder.friendState.setEnabled(false);
            friendsListHolder.friendState.setTextColor(Color.parseColor("#998B9E"));
        } else if ("接受".equals(friend.getStatus())) {
            friendsListHolder.friendState.setBackgroundResource(R.drawable.im_addfriend_state_bg);
            friendsListHolder.friendState.setEnabled(true);
            friendsListHolder.friendState.setTextColor(Color.parseColor("#FFFFFF"));
        }

        if (null != mOnItemClickListener) {
            // The handler is attached to the state label only, so tapping elsewhere on the row
            // reports nothing.
            friendsListHolder.friendState.setOnClickListener(new View.OnClickListener() {
                @Override  //为Item设置监听
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(friendsListHolder.friendState, friend);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        // A null list reports zero rows until setNewFriendsList is called.
        return mListNewFriends == null ? 0 : mListNewFriends.size();
    }

    /**
     * 新的朋友 Item 的基本ViewHolder
     */
    public static class NewFriendsListHolder extends RecyclerView.ViewHolder {
        ImageView friendsPhoto;
        TextView friendsName;
        TextView friendState;

        public NewFriendsListHolder(View itemView) {
            super(itemView);
            friendsPhoto = (ImageView) itemView.findViewById(R.id.friends_photo);
            friendsName = (TextView) itemView.findViewById(R.id.friends_name);
            // The state label uses its own add_friends_state id, in contrast to the friends_ID
            // view that the other item_friend adapters use.
            friendState = (TextView) itemView.findViewById(R.id.add_friends_state);
        }
    }

}
