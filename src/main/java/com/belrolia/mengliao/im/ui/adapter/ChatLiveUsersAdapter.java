/*
 * Lists the users present in a live room, reusing the item_friend row layout for each
 * ChatLiveUser. setUserList swaps in a new list and redraws everything. Each bound row shows a
 * gender-based default avatar while Picasso loads the real one, followed by the nickname. A status
 * line appears only for users whose identity is 1.
 */
package com.belrolia.mengliao.im.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.CircleImageView;
import com.belrolia.mengliao.im.model.ChatLiveUser;

import java.util.List;

/**
 * Live用户列表Adapter
 *
 */
public class ChatLiveUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Stored by reference; getUserList returns this same list object.
     */
    private List<ChatLiveUser> userList;

    public List<ChatLiveUser> getUserList() {
        return userList;
    }

    public void setUserList(List<ChatLiveUser> userList) {
        this.userList = userList;
        notifyDataSetChanged();
    }

    public ChatLiveUsersAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatUserListHolder(mLayoutInflater.inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatLiveUser item = userList.get(position);
        ChatUserListHolder chatUserListHolder = (ChatUserListHolder) viewHolder;
        // Gender is compared as the string "0". A null gender or any other value falls through to
        // the photo_nv defaults.
        if ("0".equals(item.getGender())) {
            // All loads are tagged with the adapter instance, so every avatar request in this list
            // can be paused or cancelled together.
            Picasso.with(context)
                    .load(item.getAvatar())
                    .error(R.drawable.photo_nan_default)
                    .placeholder(R.drawable.photo_nan_default)
                    .tag(this)
                    .into(chatUserListHolder.chat_user_photo);
        } else {
            Picasso.with(context)
                    .load(item.getAvatar())
                    .error(R.drawable.photo_nv_default)
                    .placeholder(R.drawable.photo_nv_default)
                    .tag(this)
                    .into(chatUserListHolder.chat_user_photo);
        }
        chatUserListHolder.chat_user_name.setText(item.getNickname());

        // Both branches set the visibility, so a recycled row that last showed the status line
        // does not keep showing it for a user whose identity is not 1.
        if (item.getIdentity() == 1){
            chatUserListHolder.chat_user_state.setText("正在视频中...");
            chatUserListHolder.chat_user_state.setVisibility(View.VISIBLE);
        }else {
            chatUserListHolder.chat_user_state.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the list can stay empty until setUserList is called.
        return userList == null ? 0 : userList.size();
    }


    /**
     * Live用户 Item 的基本ViewHolder
     */
    public static class ChatUserListHolder extends RecyclerView.ViewHolder {
        CircleImageView chat_user_photo;
        TextView chat_user_name;
        TextView chat_user_state;

        public ChatUserListHolder(View itemView) {
            super(itemView);
            chat_user_photo = (CircleImageView) itemView.findViewById(R.id.friends_photo);
            chat_user_name = (TextView) itemView.findViewById(R.id.friends_name);
            // The status text reuses the friends_ID view of the shared item_friend layout.
            chat_user_state = (TextView) itemView.findViewById(R.id.friends_ID);
        }
    }
}
