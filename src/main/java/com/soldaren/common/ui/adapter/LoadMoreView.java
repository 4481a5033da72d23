/*
 * Holds the load-more row's status and shows the one child view that matches it: loading, fail or
 * end, or none in the default state. CommonAdapter drives the status, and subclasses supply the
 * layout and the ids of the three children.
 */
package com.soldaren.common.ui.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoadMoreView {
	public static final int STATUS_DEFAULT = 1;
	public static final int STATUS_LOADING = 2;
	public static final int STATUS_FAIL = 3;
	public static final int STATUS_END = 4;
	/**
	 * Kept across createView, so a recreated row shows the last status.
	 */
	private int loadMoreStatus = STATUS_DEFAULT;
	private View loadingView;
	private View failView;
	private View endView;

	public int getLoadMoreStatus() {
		return loadMoreStatus;
	}

	public void setLoadMoreStatus(int loadMoreStatus) {
		this.loadMoreStatus = loadMoreStatus;

		// Any other value is stored but leaves the views as they were.
		switch (loadMoreStatus) {
			case STATUS_DEFAULT:
				setLoadingViewVisible(false);
				setFailViewVisible(false);
				setEndViewVisible(false);
				break;

			case STATUS_LOADING:
				setLoadingViewVisible(true);
				setFailViewVisible(false);
				setEndViewVisible(false);
				break;

			case STATUS_FAIL:
				setLoadingViewVisible(false);
				setFailViewVisible(true);
				setEndViewVisible(false);
				break;

			case STATUS_END:
				setLoadingViewVisible(false);
				setFailViewVisible(false);
				setEndViewVisible(true);
				break;

			default:
				break;
		}
	}

	/**
	 * Children are looked up by id each time a view is created. A missing id leaves that child
	 * null, and its visibility calls are then skipped.
	 */
	public View createView(Context context, ViewGroup parent) {
		final View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
		loadingView = view.findViewById(getLoadingViewId());
		failView = view.findViewById(getLoadFailViewId());
		endView = view.findViewById(getLoadEndViewId());
		setLoadMoreStatus(loadMoreStatus);
		return view;
	}

	@IdRes
	protected abstract int getLoadEndViewId();

	@IdRes
	protected abstract int getLoadFailViewId();

	@IdRes
	protected abstract int getLoadingViewId();

	@LayoutRes
	protected abstract int getLayoutId();

	private void setLoadingViewVisible(boolean visible) {
		if (loadingView != null) {
			// The loading view hides with INVISIBLE and keeps its space, while the fail and end
			// views use GONE.
			loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void setFailViewVisible(boolean visible) {
		if (failView != null) {
			failView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void setEndViewVisible(boolean visible) {
		if (endView != null) {
			endView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
