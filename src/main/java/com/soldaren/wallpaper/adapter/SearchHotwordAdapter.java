/*
 * Shows search hot words in a RecyclerView as one header item followed by a ranked row per
 * keyword. Position 0 is the header, which fillTopView builds by flowing keyword views into
 * horizontal rows, using isLineFull to wrap against the RecyclerView's width. Every later position
 * maps to list index (position − 1 + SEARCH_HOTWORD_TOP_MAX_COUNT). The RecyclerView reference is
 * stored in onAttachedToRecyclerView and must exist before the header is bound; on a
 * GridLayoutManager the header spans the full width. Clicks from both kinds of item go to the one
 * OnHotwordClickListener with the list index and keyword.
 */
package com.soldaren.wallpaper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchHotwordList;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 搜索热词的adapter
 */
public class SearchHotwordAdapter extends RecyclerView.Adapter<ViewHolder> {
	private static final String TAG = "SearchHotwordAdapter";
	public static final int ITEM_VIEW_TYPE_TOP = 1;
	public static final int ITEM_VIEW_TYPE_BOTTOM = 2;
	private static final String TOP_TAG = "top";
	/**
	 * Number of keywords placed in the header instead of as ranked rows; at 0 the header gets no
	 * keyword views and every keyword gets its own row.
	 */
	public static final int SEARCH_HOTWORD_TOP_MAX_COUNT = 0;

	/**
	 * Set in onAttachedToRecyclerView and null before that; isLineFull reads its measured width.
	 */
	private RecyclerView recyclerView;
	private Context context;
	private SearchHotwordList hotwordList;
	private OnHotwordClickListener hotwordClickListener;

	public interface OnHotwordClickListener {
		void onHotwordClick(int position, String keyword);
	}

	public SearchHotwordAdapter(@NonNull Context context, @NonNull SearchHotwordList hotwordList) {
		this.context = context;
		this.hotwordList = hotwordList;
	}


	/**
	 * 填充top view的热词
	 */
	private void fillTopView(ViewHolder viewHolder, int position) {
		LinearLayout topLayout = viewHolder.getView(R.id.top_ll);
		// The tag marks a header that was already built, so a rebind returns here and keeps the
		// existing rows; list changes after the first bind don't rebuild it.
		if (topLayout.getTag() != null && topLayout.getTag().toString().equalsIgnoreCase(TOP_TAG)) {
			return;
		}
		topLayout.setTag(TOP_TAG);  //已经创建过，不用创建了
		topLayout.removeAllViews();
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(linearLayoutParams);
		topLayout.addView(linearLayout);

		// True while the current row holds no keyword yet; the first item of a row is neither
		// checked for overflow nor given a left margin.
		boolean isFistLine = true;
		int verMargin = CommonUtils.dip2px(9);
		int horMargin = CommonUtils.dip2px(9);
		// Capped by SEARCH_HOTWORD_TOP_MAX_COUNT, so with a cap of 0 the loop adds nothing.
		int count = Math.min(hotwordList.getListSize(), SEARCH_HOTWORD_TOP_MAX_COUNT);
		for (int i = 0; i < count; i++) {
			View itemView = createKeywordView(i, linearLayout);
			if (!isFistLine) {
				// Example: row 300px wide, item 90px, margin 27px, RecyclerView 400px gives 417 >
				// 400, so a new row with a top margin starts and the item becomes its first entry.
				if (isLineFull(linearLayout, itemView, horMargin)) {
					linearLayout = new LinearLayout(context);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout.LayoutParams ll =
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					ll.topMargin = verMargin;
					linearLayout.setLayoutParams(ll);
					topLayout.addView(linearLayout);
					isFistLine = true;
				}
			}

			if (!isFistLine) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();

				if (layoutParams == null) {
					layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Only items after the first in a row get this gap from their left neighbour.
				layoutParams.leftMargin = horMargin;
			}
			linearLayout.addView(itemView);
			isFistLine = false;
		}
	}

	@Override
	public int getItemCount() {
		// An empty list gives no items, not even the header. Otherwise, for example, 5 keywords
		// with a cap of 0 give 5 − 0 + 1 = 6 items: the header plus 5 rows.
		if (hotwordList.getListSize() == 0) {
			return 0;
		} else if (hotwordList.getListSize() < SEARCH_HOTWORD_TOP_MAX_COUNT) {
			return 1;
		} else {
			return (hotwordList.getListSize() - SEARCH_HOTWORD_TOP_MAX_COUNT) + 1;
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// On a grid the header takes every column and each ranked row takes one.
		if (layoutManager instanceof GridLayoutManager) {
			((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					int itemViewType = getItemViewType(position);
					if (itemViewType != ITEM_VIEW_TYPE_TOP) {
						return 1;
					} else {
						return ((GridLayoutManager)layoutManager).getSpanCount();
					}
				}
			});
		}
	}

	public void setOnHotwordClickListener(OnHotwordClickListener l) {
		hotwordClickListener = l;
	}

	/**
	 * 判断当前容器是否已经满了
	 */
	private boolean isLineFull(LinearLayout linearLayout, View appView, int space) {
		// Both views are measured first because views not yet laid out have no measured width; the
		// sum also includes the left margin the item would get.
		CommonUtils.advanceMeasureView(linearLayout);
		CommonUtils.advanceMeasureView(appView);
		return linearLayout.getMeasuredWidth() + appView.getMeasuredWidth() + space > recyclerView.getMeasuredWidth();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (getItemViewType(position) == ITEM_VIEW_TYPE_TOP) {
			fillTopView(holder, position);
		} else if (getItemViewType(position) == ITEM_VIEW_TYPE_BOTTOM) {
			// Example: with a cap of 0, position 1 binds list index 0, shown as rank 1.
			bindBottomItem(holder, (position - 1) + SEARCH_HOTWORD_TOP_MAX_COUNT);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case ITEM_VIEW_TYPE_TOP:
				return ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_searchhotword_top);

			case ITEM_VIEW_TYPE_BOTTOM:
				return ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_searchhotword_bottom);

			default:
				break;
		}

		// Unknown view types fall back to the ranked-row layout.
		return ViewHolder.createViewHolder(context, parent, R.layout.wallpaperdd_item_searchhotword_bottom);
	}

	private View createKeywordView(final int position, ViewGroup parent) {
		final String keyword = hotwordList.getKeyword(position);

		// Inflated against the row but not attached, so the view gets LinearLayout params that
		// fillTopView can put a margin on.
		View view = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_item_searchhotword_top_item, parent, false);
		TextView keywordTv = view.findViewById(R.id.keyword_tv);
		keywordTv.setText(keyword);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list index is captured at creation; a null keyword is never reported.
				if (hotwordClickListener != null && keyword != null) {
					hotwordClickListener.onHotwordClick(position, keyword);
				}
			}
		});

		return view;
	}

	private void bindBottomItem(ViewHolder holder, final int position) {
		final String keyword = hotwordList.getKeyword(position);
		// The listener is set again on every bind, so a recycled row reports the keyword it
		// currently shows.
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (hotwordClickListener != null && keyword != null) {
					hotwordClickListener.onHotwordClick(position, keyword);
				}
			}
		});

		holder.setText(R.id.keyword_tv, keyword);
		// The rank shown is one more than the list index.
		holder.setText(R.id.position_tv, String.valueOf(position + 1));
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header.
		if (position == 0) {
			return ITEM_VIEW_TYPE_TOP;
		} else {
			return ITEM_VIEW_TYPE_BOTTOM;
		}
	}
}
