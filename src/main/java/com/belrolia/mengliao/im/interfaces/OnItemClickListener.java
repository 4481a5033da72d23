/*
 * A generic click callback for list rows that passes the clicked view with the row's data of type
 * T; header clicks carry no data.
 */
package com.belrolia.mengliao.im.interfaces;

import android.view.View;

public interface OnItemClickListener<T> {
    /**
     * item点击
     */
    public void onItemClick(View view, T data);

    public void onHeaderClick(View view);

    /**
     * 更多按钮点击
     */
    public void onOtherButtonClick(View view, T data);
}
