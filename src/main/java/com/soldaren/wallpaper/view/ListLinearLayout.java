/*
 * Shows one adapter-built view per item in a vertical LinearLayout, as a list without recycling.
 * notifyDataSetChanged rebuilds all children. The item-change methods instead pass existing
 * children back to the adapter's onItemChanged to update them in place, using the child index as
 * the item position.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ListLinearLayout extends LinearLayout {
	private static final String className = ListLinearLayout.class.getName();

	private ListLinearLayoutAdapter adapter;

	public ListLinearLayout(Context context) {
		super(context);
		init();
	}

	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	public ListLinearLayoutAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Requires an adapter to be set, and each view is built with a null convert view.
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}

	public void notifyItemChanged(int pos) {
		View view = getChildAt(pos);
		// Positions with no child, such as those out of range, are skipped without error.
		if (view == null) {
			return;
		}
		adapter.onItemChanged(pos, view);
	}

	/**
	 * end is exclusive, so start 2 and end 5 update positions 2, 3 and 4.
	 */
	public void notifyItemRangeChanged(int start, int end) {
		for (int i = start; i < end; i++) {
			View view = getChildAt(i);
			if (view != null) {
				adapter.onItemChanged(i, view);
			}
		}
	}

	/**
	 * Stores the adapter, throws if it is null, then builds all children at once.
	 */
	public void setAdapter(ListLinearLayoutAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter == null) {
			throw new RuntimeException(className + "adapter can not null!");
		}
		notifyDataSetChanged();
	}

	/**
	 * A null context throws and a null list becomes empty. onItemChanged does nothing unless
	 * overridden.
	 */
	public abstract static class ListLinearLayoutAdapter<T> {
		
		/** 
		 * 从layout的xml中生成一个view.
		 * 需要在继承类中重新定义这个函数，同时需要在继承类中指定生成view的项目
		 */
		public abstract View getView(int position, View view, ViewGroup parent);


		public ListLinearLayoutAdapter(Context context, List<T> data){
			if(context == null){
				throw new RuntimeException(className + " context can not null!");
			}
			if(data == null){
				data = new ArrayList<>();
			}
			mContext = context;
			mData = data;
		}

		/**
		 * 当某个view的数据发生改变时，需要更新该view
		 * 被notifyItemChanged() 或者 notifyItemRangeChanged() 调用
		 */
		public void onItemChanged(int position, View view) {}

		protected Context mContext;
		protected List<T> mData;

		public int getCount() {
			return mData.size();
		}

		public T getItem(int position) {
			return mData.get(position);
		}

		public int getItemId(int position) {
			return position;
		}
	}
}
