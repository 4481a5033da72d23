/*
 * Supplies emoticon items to a RecyclerView and loads each image from the app's assets by the
 * emoticon's index. The list is given after construction through setmListEmoticon, which triggers
 * a full refresh; until then the count is 0. Each bind decodes the asset again. If a ChatInput
 * listener is set, each bind also wires a click that passes the emoticon and its decoded bitmap
 * back.
 */
package com.belrolia.mengliao.timchat.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belrolia.mengliao.R;
import com.belrolia.mengliao.timchat.model.Emoticon;
import com.belrolia.mengliao.timchat.ui.widgets.ChatInput;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情选择控件的消息适配器
 */
public class EmoticonAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private List<Emoticon> mListEmoticon;
    private ChatInput.OnItemClickListener mOnItemClickListener;
    private Context context;

    public void setOnItemClickListener(ChatInput.OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    public EmoticonAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setmListEmoticon(List<Emoticon> mListEmoticon) {
        this.mListEmoticon = mListEmoticon;
        // notifyDataSetChanged rebinds every visible item, since the whole list reference is
        // replaced.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return new EmoticonListHolder(mLayoutInflater.inflate(R.layout.item_emoticon, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Emoticon emoticon = mListEmoticon.get(position);
        EmoticonListHolder itemHolder = (EmoticonListHolder) holder;
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        Bitmap emoji = null;
        try {
            is = assetManager.open(String.format("emoticon/%d.png", emoticon.getIndex()));
            emoji = BitmapFactory.decodeStream(is);
            itemHolder.icon.setImageBitmap(emoji);
            is.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // A click handler is attached only when a listener was set before this bind; rows bound
        // earlier keep whatever handler they had.
        if (mOnItemClickListener != null){
            // A final copy is needed because the anonymous listener can only capture effectively
            // final locals; it is null if loading failed.
            final Bitmap finalEmoji = emoji;
            itemHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(emoticon, finalEmoji);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as before setmListEmoticon is called, counts as empty, so no item is bound.
        return mListEmoticon == null ? 0 : mListEmoticon.size();
    }

    public static class EmoticonListHolder extends RecyclerView.ViewHolder{
        RelativeLayout layout;
        ImageView icon;
        public EmoticonListHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout)itemView.findViewById(R.id.emoticon_layout);
            icon = (ImageView)itemView.findViewById(R.id.emoticon_icon);
        }
    }
}
