/*
 * Shows a live room's chat messages in a RecyclerView, with one item_chat_message row for each
 * ChatLiveMessage. The owner hands over the list through setMessageList, which redraws every row.
 * onBindViewHolder then fills each holder's avatar, nickname and emoji-processed text. Messages
 * with uid 455 get a fixed local icon and no click handler. Other messages load their avatar with
 * Picasso and, when an OnHeadClickListener was set before binding, report avatar taps with the
 * bound message.
 */
package com.belrolia.mengliao.im.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.commonUtils.CircleImageView;
import com.belrolia.mengliao.im.model.ChatLiveMessage;
import com.belrolia.mengliao.im.ui.fragment.ChatLiveRoomFragment;
import com.belrolia.mengliao.timchat.utils.EmojiParser;

import java.util.List;

public class ChatLiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context context;
    /**
     * Held by reference and not copied, so changes made through getMessageList only show after the
     * caller notifies the adapter.
     */
    private List<ChatLiveMessage> messageList;
    /**
     * Read only while a row is bound, so rows bound before this is set get no avatar click handler
     * until they are bound again.
     */
    private ChatLiveRoomFragment.OnHeadClickListener onHeadClickListener;

    public void setOnHeadClickListener(ChatLiveRoomFragment.OnHeadClickListener onHeadClickListener) {
        this.onHeadClickListener = onHeadClickListener;
    }

    public List<ChatLiveMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<ChatLiveMessage> messageList) {
        this.messageList = messageList;
        // A full refresh is used because the new list may differ in size and order from the old
        // one.
        notifyDataSetChanged();
    }

    public ChatLiveMessageAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every holder is a ChatMessageListHolder and the cast in
        // onBindViewHolder holds.
        return new ChatMessageListHolder(mLayoutInflater.inflate(R.layout.item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ChatLiveMessage item = messageList.get(position);
        ChatMessageListHolder chatMessageListHolder = (ChatMessageListHolder) viewHolder;
        // uid 455 是系统消息
        if (item.getUid()==455){
            // A local drawable replaces the avatar here, so no network request is made for these
            // rows.
            chatMessageListHolder.chat_user_photo.setImageResource(R.drawable.icon_system_message);
            chatMessageListHolder.chat_user_name.setText(item.getNickname());
            // The content is passed through EmojiParser.addEmojiSpans with the context, and the
            // result is cast to SpannableStringBuilder before it is shown.
            SpannableStringBuilder spannableString = (SpannableStringBuilder)EmojiParser.getInstance()
                    .addEmojiSpans(item.getContent(),context);
            chatMessageListHolder.chat_message.setText(spannableString);
        }else {
            // Gender 0 selects the photo_nan placeholder and error image; every other value
            // selects photo_nv.
            if (item.getGender() == 0) {
                // Tagging with the row position groups this request under that index in Picasso,
                // so loads can be paused or cancelled by tag.
                Picasso.with(context)
                        .load(item.getAvatar())
                        .error(R.drawable.photo_nan_default)
                        .placeholder(R.drawable.photo_nan_default)
                        .tag(position)
                        .into(chatMessageListHolder.chat_user_photo);
            } else {
                Picasso.with(context)
                        .load(item.getAvatar())
                        .error(R.drawable.photo_nv_default)
                        .placeholder(R.drawable.photo_nv_default)
                        .tag(position)
                        .into(chatMessageListHolder.chat_user_photo);
            }
            chatMessageListHolder.chat_user_name.setText(item.getNickname());
            SpannableStringBuilder spannableString = (SpannableStringBuilder)EmojiParser.getInstance()
                    .addEmojiSpans(item.getContent(),context);
            chatMessageListHolder.chat_message.setText(spannableString);
            if (onHeadClickListener != null) {
                // The final item is captured, so a tap reports the message that was bound to this
                // holder when the listener was attached.
                chatMessageListHolder.chat_user_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHeadClickListener.onHeadClick(item);
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which lets the adapter be attached before
        // setMessageList is called.
        return messageList == null ? 0 : messageList.size();
    }


    /**
     * 聊天消息 Item 的基本ViewHolder
     */
    public static class ChatMessageListHolder extends RecyclerView.ViewHolder {
        CircleImageView chat_user_photo;
        TextView chat_user_name;
        TextView chat_message;

        public ChatMessageListHolder(View itemView) {
            super(itemView);
            // Views are looked up once when the holder is created, so binding does not repeat
            // findViewById for every recycled row.
            chat_user_photo = (CircleImageView) itemView.findViewById(R.id.chat_user_photo);
            chat_user_name = (TextView) itemView.findViewById(R.id.chat_user_name);
            chat_message = (TextView) itemView.findViewById(R.id.message_text);
        }
    }
}
