/*
 * Shows a list of strings in a popup that sits beside an anchor view and slides in from the right,
 * then slides out again. The Builder collects the activity, anchor, list, selected index and
 * listener. show() measures the anchor if needed, inflates the layout, binds a horizontal list,
 * and sizes and places the window from the anchor's measured size. Showing and dismissing share
 * one animation gate, so the two must be at least 400 ms apart.
 */
package com.soldaren.wallpaper.slide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class ItemSelectPopupWindow extends PopupWindow {

	/**
	 * Length of each slide, and also the shortest gap in ms allowed between two accepted
	 * animateSlide calls.
	 */
	private static final int ANIMATION_DURATION = 400;
	/**
	 * Time of the last accepted animation; starting at 0 lets the first call through.
	 */
	private long lastClickTime = 0;
	private View contentView;
	Builder builder;

	public interface OnSelectListener {
		void onSelect(ItemSelectPopupWindow window, int position, String value);
	}


	// Only starts the slide-out animation; the listener closes the window when it ends
	@Override
	public void dismiss() {
		// If show() never ran, contentView is null and the call does nothing.
		if (contentView != null && builder != null && builder.itemView != null) {
			animateSlide(false, contentView, builder.itemView.getMeasuredWidth());
		}
	}

	public void show() {
		// A missing builder field makes show() a silent no-op: nothing is inflated or displayed.
		if (builder == null || builder.activity == null || builder.itemView == null || builder.items == null) {
			return;
		}

		// The window size and offsets below come from the anchor's measured size, so an anchor not
		// yet laid out is measured first; otherwise a zero height would give a zero-sized window.
		if (builder.itemView.getMeasuredHeight() == 0) {
			CommonUtils.measureView(builder.itemView);
		}

		contentView = View.inflate(builder.activity, R.layout.wallpaperdd_item_select_popup_window, null);

		RecyclerView recycleView = contentView.findViewById(R.id.content_rv);
		recycleView.setLayoutManager(new LinearLayoutManager(builder.activity, LinearLayoutManager.HORIZONTAL, false));
		ItemAdapter adapter = new ItemAdapter();
		recycleView.setAdapter(adapter);

		// The content starts shifted right by the full anchor width and moves to 0 over 400 ms,
		// for example from 300 px to 0, so it slides in from the right.
		animateSlide(true, contentView, builder.itemView.getMeasuredWidth());

		setContentView(contentView);
		setWidth(builder.itemView.getMeasuredWidth());
		setHeight(builder.itemView.getMeasuredHeight());
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable lets outside touches reach dismiss(), which here starts the
		// slide-out instead of closing at once.
		setBackgroundDrawable(new ColorDrawable());
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// An x offset of the anchor width and a y offset of minus its height put the window's
		// top-left corner at the anchor's top-right corner, so it lies beside the anchor at the
		// same height.
		showAsDropDown(builder.itemView, builder.itemView.getMeasuredWidth(), -builder.itemView.getMeasuredHeight());
	}


	class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

		@Override
		public void onBindViewHolder(ViewHolder holder, int i) {
			// An item is highlighted when its index equals builder.select, which stays 0 unless
			// setSelect was called.
			holder.setText(R.id.text_tv, builder.items.get(i))
					.setSelected(R.id.text_tv, builder.select == i)
					.setOnClickListener(R.id.text_tv, new ItemClickListener(this, holder));
		}

		@Override
		public int getItemCount() {
			return builder.items.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return ViewHolder.createViewHolder(builder.activity, viewGroup, R.layout.wallpaperdd_item_item_select_popup_window);
		}
	}

	private ItemSelectPopupWindow(Builder builder) {
		this.builder = builder;
	}

	private void animateSlide(boolean toShow, View ele, int width) {
		// A call within 400 ms of the last accepted one is dropped. For example, show at t=1000
		// and dismiss at t=1300 gives 300 < 400, so the dismiss is ignored and the window stays.
		if (System.currentTimeMillis() - lastClickTime < ANIMATION_DURATION) {
			return;
		}

		lastClickTime = System.currentTimeMillis();

		ObjectAnimator animator;
		if (toShow) {
			animator = ObjectAnimator.ofFloat(ele, "translationX", width, 0);
			animator.setDuration(ANIMATION_DURATION);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();
		} else {
			animator = ObjectAnimator.ofFloat(ele, "translationX", 0, width);
			animator.setDuration(ANIMATION_DURATION);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new DismissListener(this));
			animator.start();
		}
	}


	public static class Builder {

		private Activity activity;
		private int select;
		List<String> items;
		private View itemView;
		OnSelectListener selectListener;

		public Builder(@NonNull Activity activity) {
			this.activity = activity;

		}

		public Builder setSelect(int select) {
			this.select = select;
			return this;
		}

		public ItemSelectPopupWindow build() {
			return new ItemSelectPopupWindow(this);
		}

		public Builder setList(List<String> list) {
			items = list;
			return this;
		}

		public void show() {
			// Each call builds a new window, so lastClickTime and contentView start fresh every
			// time.
			build().show();
		}

		public Builder setItemView(View view) {
			itemView = view;

			return this;
		}

		public Builder setOnSelectListener(OnSelectListener selectListener) {
			this.selectListener = selectListener;
			return this;
		}
	}
}
