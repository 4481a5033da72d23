/*
 * Lists rooms that friends are currently in, with one item_friends_room row for each FriendsRoom.
 * setFriendsRooms replaces the data and redraws all rows. Each row shows the topic cover loaded by
 * Picasso, a nickname, a status line made from the topic title, and the room count. When an item
 * click listener has been set before binding, tapping a row reports its FriendsRoom to
 * FriendsFragment.OnItemClickListener.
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
import com.belrolia.mengliao.im.model.FriendsRoom;
import com.belrolia.mengliao.im.ui.fragment.FriendsFragment;

import java.util.List;

/**
 * 好友房间列表Adapter
 */

public class FriendsRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Stored by reference; getFriendsRooms returns this same list.
     */
    private List<FriendsRoom> friendsRooms;
    /**
     * Read only during binding, so it has to be set before rows are bound for their click handlers
     * to be attached.
     */
    private FriendsFragment.OnItemClickListener mOnItemClickListener;

    public List<FriendsRoom> getFriendsRooms() {
        return friendsRooms;
    }

    public void setFriendsRooms(List<FriendsRoom> friendsRooms) {
        this.friendsRooms = friendsRooms;
        notifyDataSetChanged();
    }

    public void setmOnItemClickListener(FriendsFragment.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public FriendsRoomAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendsRoomHolder(mLayoutInflater.inflate(R.layout.item_friends_room, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FriendsRoom friendsRoom = friendsRooms.get(position);
        FriendsRoomHolder friendHolder = (FriendsRoomHolder) holder;
        // The cover has no placeholder or error image, and the request is tagged with the adapter
        // so all cover loads can be managed together.
        Picasso.with(context).load(friendsRoom.getTopic().getCover()).tag(this).into(friendHolder.friends_room_photo);
        // When the room has no user, the nickname comes from the room owner instead.
        if (friendsRoom.getUser() == null){
            friendHolder.friends_room_name.setText(friendsRoom.getRoom_owner().getNickname());
        }else {
            friendHolder.friends_room_name.setText(friendsRoom.getUser().getNickname());
        }
        // The status line is the fixed prefix followed by the topic title.
        friendHolder.friends_room_status.setText("正在聊:"+friendsRoom.getTopic().getTitle());
        friendHolder.friends_room_count.setText(friendsRoom.getCount());

        if (mOnItemClickListener != null) {
            // The whole row layout takes the tap, and the final friendsRoom captured here is the
            // room reported.
            friendHolder.friends_room_item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(friendsRoom);
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        // A null list reports zero rows until setFriendsRooms is called.
        return friendsRooms == null ? 0 : friendsRooms.size();
    }

    /**
     * bind view的基本holder
     */
    public static class FriendsRoomHolder extends RecyclerView.ViewHolder {
        LinearLayout friends_room_item_layout;
        ImageView friends_room_photo;
        TextView friends_room_name;
        TextView friends_room_status;
        TextView friends_room_count;

        public FriendsRoomHolder(View itemView) {
            super(itemView);
            // All five views are found once per holder from the item_friends_room layout.
            friends_room_item_layout = (LinearLayout) itemView.findViewById(R.id.friends_room_item_layout);
            friends_room_photo = (ImageView) itemView.findViewById(R.id.friends_room_photo);
            friends_room_name = (TextView) itemView.findViewById(R.id.friends_room_name);
            friends_room_status = (TextView) itemView.findViewById(R.id.friends_room_status);
            friends_room_count = (TextView) itemView.findViewById(R.id.friends_room_count);
        }
    }
}
