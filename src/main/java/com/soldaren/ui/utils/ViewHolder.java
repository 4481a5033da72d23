/*
 * Finds a child by id once per item view and caches it in a SparseArray kept as that view's tag,
 * so the tag must hold nothing else.
 */
package com.soldaren.ui.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子视图缓存, 保存在列表项的tag中
 */
public class ViewHolder {
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
