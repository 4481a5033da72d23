/*
 * Common adapter contract for the list screens. Subclasses take their data through setList and
 * build rows in getView, and they also receive play-state and current-position hooks.
 */
package com.soldaren.ui.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soldaren.base.bean.DDList;

public abstract class BaseListAdapter extends BaseAdapter {
	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	public abstract void setInPlay(boolean b);

	// 用于记录当前控件的位置
	public abstract void setCurPos(int pos);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public abstract void setList(DDList list);
}
