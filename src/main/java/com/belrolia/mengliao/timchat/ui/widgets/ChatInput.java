/*
 * Holds the callback for a tap in the emoticon panel, which receives the chosen Emoticon and its
 * bitmap.
 */
package com.belrolia.mengliao.timchat.ui.widgets;

import android.graphics.Bitmap;

import com.belrolia.mengliao.timchat.model.Emoticon;

/**
 * 聊天输入相关的回调
 */
public class ChatInput {

    /*点击表情面板中的一个表情*/
    public interface OnItemClickListener {
        void onItemClick(Emoticon emoticon, Bitmap bm);
    }
}
