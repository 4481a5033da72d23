/*
 * Shows the templates for one label in a two-column scrolling grid that can refresh and load more
 * pages. The label, image ratio and spacing travel in the arguments bundle and are read into
 * fields by getList. getAdapter passes those fields on, so it relies on getList having run first;
 * before that they hold 0. A tap logs the click and opens the preview screen for the chosen item.
 */
package com.soldaren.template.ui.aetemp;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.componentbase.video_template.config.AETempFragmentConfig;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.CommonAdapterGridItemDecoration;
import com.soldaren.common.utils.ClickUtil;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;

@StatisticsPage("DIY小视频_${mLabel}")
public class AETempFragment extends BaseListFragment<AETempList, AETempAdapter> {
	private static final String TAG = "AETempFragment_new";

	private static final String KEY_LABEL = "key_label";
	private static final String KEY_IMAGE_RATIO = "key_image_ratio";
	private static final String KEY_IMAGE_SPACING = "key_image_spacing";
	/**
	 * List id shared by the list, the view log and the preview screen.
	 */
	public static final int LID_AE_TEMP_LIST = 111;

	private String mLabel;

	private float imageRatio;

	private float imageSpacing;

	public static AETempFragment newInstance(String label) {
		// Uses a config built with the builder's defaults for ratio and spacing.
		return newInstance(label, new AETempFragmentConfig.Builder().build());
	}

	public static AETempFragment newInstance(String label, AETempFragmentConfig config) {
		Bundle args = new Bundle();
		args.putString(KEY_LABEL, label);
		args.putFloat(KEY_IMAGE_RATIO, config.imageRatio());
		args.putFloat(KEY_IMAGE_SPACING, config.imageSpacing());

		AETempFragment fragment = new AETempFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return App.getConfig().config().getTempAdapterNativeAd(mLabel);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.template_fragment_ae_temp;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Two columns, which matches the adapter's halving of the screen width.
		setLayoutManager(new GridLayoutManager(mActivity, 2));
		addItemDecoration(new CommonAdapterGridItemDecoration(3, 3));
	}

	@Override
	protected AETempAdapter getAdapter() {
		return new AETempAdapter(this, mActivity, mList, imageRatio, imageSpacing);
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected AETempList getList() {
		// Without arguments no list is made, and the fields keep their default values.
		if (getArguments() == null) {
			return null;
		}

		mLabel = getArguments().getString(KEY_LABEL);
		imageRatio = getArguments().getFloat(KEY_IMAGE_RATIO);
		imageSpacing = getArguments().getFloat(KEY_IMAGE_SPACING);
		return new AETempList(LID_AE_TEMP_LIST, mLabel);
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
		super.onItemClick(view, vh, position);
		// Rapid repeat taps are ignored after the base class has handled the click.
		if (ClickUtil.isFastClick()) {
			return;
		}

		AETempData data = mList.getListData(position);
		if (mList == null || data == null) {
			return;
		}

		BaseUmengEvent.logClickListItem("定制模板");
		// Both log calls are queued with no callback, so their results are not checked.
		App.getConfig().config().logClickListItem("定制模板").enqueue(null);
		App.getConfig().config().logAETempView(data.getId(), LID_AE_TEMP_LIST, mLabel).enqueue(null);
		AETempPreviewActivity.start(mActivity, LID_AE_TEMP_LIST, data);
	}
}
