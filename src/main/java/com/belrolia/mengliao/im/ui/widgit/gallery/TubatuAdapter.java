/*
 * A pager adapter that shows HistoryTopic entries as cards, where the first card can be edited and
 * the others only display. On card 0, typing reports each change through the listener's
 * onEditChange and writes the text back into that item's topic name. Tapping card 0's image calls
 * onItemClick. The other cards show the name in a TextView. Images load through Picasso, tagged
 * with this adapter, and fall back to a built-in icon when an item has no image. The page count
 * follows the list, and setmList swaps the list and refreshes the pages.
 */
package com.belrolia.mengliao.im.ui.widgit.gallery;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.entities.HistoryTopic;
import com.belrolia.mengliao.im.ui.CreateRoomActivity;

import java.util.ArrayList;
import java.util.List;

public class TubatuAdapter extends RecyclingPagerAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so there are no pages until setmList is called. setmList keeps the caller's
     * list itself, so edits made on card 0 change the caller's HistoryTopic objects.
     */
    private List<HistoryTopic> mList;

    private CreateRoomActivity.OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public List<HistoryTopic> getmList() {
        return mList;
    }

    public void setmList(List<HistoryTopic> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(CreateRoomActivity.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public TubatuAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
        this.mContext = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        // 这里可以使用 ViewHolder 提升效率
        RelativeLayout itemView = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_topic_card, null, false);

        ImageView image =  (ImageView)itemView.findViewById(R.id.topic_card_iamge);
        EditText editText =  (EditText)itemView.findViewById(R.id.topic_card_edit);
        TextView textView =  (TextView)itemView.findViewById(R.id.topic_card_name);
        View line = itemView.findViewById(R.id.line);

        if (position == 0){
            itemView.setTag(Integer.valueOf(position));
            if (mList.get(0).getTopicImage()!=null){
                Picasso.with(mContext).load(mList.get(0).getTopicImage()).
                        tag(this).into(image);
            }else {
                image.setImageResource(R.drawable.icon_create_topic);
            }

            // The text is set before the watcher is attached, so filling the field with the
            // trimmed name triggers neither onEditChange nor a write-back.
            if (mList.get(position).getTopicName()!=null)
                editText.setText(mList.get(position).getTopicName().trim());

            //设置字符输入监听，输入内容写回列表
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (TubatuAdapter.this.mOnItemClickListener!=null){
                        TubatuAdapter.this.mOnItemClickListener.onEditChange(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable etName) {
                    // After every edit, the whole current text replaces the topic name of the item
                    // at this position, which is always 0 in this branch.
                    mList.get(position).setTopicName(etName.toString());
                }
            });
            // The image click handler is attached only if a listener was already set when this
            // card was built; setting one later leaves an existing card 0 without it.
            if(TubatuAdapter.this.mOnItemClickListener!=null){
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick();
                    }
                });
            }
            // Card 0 shows the edit field and divider line and hides the label, and the other
            // cards do the reverse.
            editText.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        }else {
            itemView.setTag(Integer.valueOf(position));
            if (mList.get(position).getTopicImage()!=null){
                Picasso.with(mContext).load(mList.get(position).getTopicImage())
                        .tag(this).into(image);
            }else {
                image.setImageResource(R.drawable.icon_create_topic);
            }
            // Unlike card 0, the name is shown here without trimming.
            textView.setText(mList.get(position).getTopicName());

            editText.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        }

        return itemView;
    }

    @Override
    public int getCount() {
        // The page count is the list size, so an empty list yields no pages and getView is never
        // asked for card 0.
        return mList.size();
    }
}
