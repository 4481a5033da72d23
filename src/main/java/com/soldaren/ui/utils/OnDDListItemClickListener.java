/*
 * Combines the platform item click callback with setList, which supplies the list that later
 * clicks index into.
 */
package com.soldaren.ui.utils;

import android.widget.AdapterView;

import com.soldaren.base.bean.DDList;

/**
 * DDListFragment的列表项点击, 点击时操作的是fragment当前显示的列表
 */
public interface OnDDListItemClickListener extends AdapterView.OnItemClickListener {
	void setList(DDList list);
}
