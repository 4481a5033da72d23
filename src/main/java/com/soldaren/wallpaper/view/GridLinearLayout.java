/*
 * Lays out adapter-built views as a grid of equal-width cells, without recycling, using a vertical
 * LinearLayout of horizontal rows. setAdapter hands the column count to the adapter and builds all
 * rows at once. notifyDataSetChanged rebuilds them from scratch. The column count must be set
 * before setAdapter for the adapter to receive it.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GridLinearLayout extends LinearLayout {
	private static final String className = GridLinearLayout.class.getName();

	private GridLinearLayoutAdapter adapter;
	private int numColumn = 1;

	public GridLinearLayout(Context context) {
		super(context);
		init();
	}

	public GridLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}
	
	public int getNumColumn() {
		return numColumn;
	}
	
	/**
	 * Rebuilds every row. It requires an adapter, and each view is created fresh with a null
	 * convert view.
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		List<?> data = adapter.getData();
		LinearLayout row = null;
		for (int i = 0; i < data.size(); i++) {
			View view = adapter.getView(i, null, this);

			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				// The weight sum equals the column count, so each cell, weighted 1, takes
				// 1/numColumn of the width even in a short last row. Example: 5 items in 2 columns
				// give rows of 2, 2 and 1, with the last item filling half its row.
				row.setWeightSum(numColumn);
			}
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			view.setLayoutParams(param);
			row.addView(view);

			if ((i + 1) % numColumn == 0) {
				addView(row);
				row = null;
			}
		}
		
		if (row != null) {
			// 最后一行未满, 仍需添加
			addView(row);
		}
	}
	
	public void setAdapter(GridLinearLayoutAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter == null) {
			throw new RuntimeException(className + "adapter can not null!");
		}
		this.adapter.setNumColumn(this.numColumn);
		notifyDataSetChanged();
	}

	/**
	 * Zero or negative counts are ignored. A new count takes effect on the next
	 * notifyDataSetChanged and is not passed to the adapter.
	 */
	public void setNumColumn(int column) {
		if (column <= 0) {
			return;
		}
		this.numColumn = column;
	}
	
	/**
	 * Adapter that holds the data list and builds one view per item. A null context throws, and a
	 * null list becomes empty.
	 */
	public abstract static class GridLinearLayoutAdapter<T> {
		
		protected Context mContext;
		protected int mNumColumn = 1;
		protected List<T> mData;

		public GridLinearLayoutAdapter(Context context, List<T> data){
			if(context == null){
				throw new RuntimeException(className + "    context不能为null！");
			}
			if(data == null){
				data = new ArrayList<>();
			}
			mContext = context;
			mData = data;
		}
		
		public abstract View getView(int position, View view, ViewGroup viewGroup);

		public List<T> getData(){
			return mData;
		}

		public int getCount() {
			return mData.size();
		}

		public T getItem(int position) {
			return mData.get(position);
		}

		public int getItemId(int position) {
			return position;
		}
		
		public int getNumColumn() {
			return mNumColumn;
		}
		
		public void setNumColumn(int column) {
			mNumColumn = column;
		}
	}
}
