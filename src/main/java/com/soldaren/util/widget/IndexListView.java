/*
 * A ListView subclass that adds no behaviour; its three constructors pass straight through, so it
 * can be created from code or from XML layouts.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按字母索引的列表, 索引由快速滚动条显示(setFastScrollEnabled), 适配器实现SectionIndexer
 */
public class IndexListView extends ListView {

	public IndexListView(Context context) {
		super(context);
	}

	public IndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
